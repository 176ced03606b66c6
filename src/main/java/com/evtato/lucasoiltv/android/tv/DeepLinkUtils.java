/*
 * Turns an incoming Intent into a details screen for one video on a TV content activity.
 * handleDeepLink first tries a content URI carrying a numeric video id and looks that clip up
 * remotely through the Channel singleton. Failing that, it falls back to a MovieClip parcelable in
 * the intent extras. Both paths need Channel.getInstance() to be non-null. When it is null,
 * restartAndDeepLink relaunches the splash screen with a details URI that
 * checkForDeepLinkedDetailsVideoId can parse again once the app has started.
 */
package com.evtato.lucasoiltv.android.tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.splash.SplashActivity;

public class DeepLinkUtils {

    private static final String TAG = DeepLinkUtils.class.getSimpleName();

    /**
     * Returns true as soon as a deep link is recognised, even though the remote lookup only
     * finishes later in its callback. False means the intent carried neither a usable details URI
     * nor a clip extra.
     */
    public static boolean handleDeepLink(final TVContentActivity activity, Intent intent) {
        final int videoId = checkForDeepLinkedDetailsVideoId(intent);
        // -1 is the "no usable id" sentinel, so a URI whose id fails to parse is treated as no
        // link and falls through to the extras check below.
        if (videoId != -1) {

            Log.d(TAG, "Detected deep linked video : " + videoId);

            /**
             * Redirect back to splash screen if the channel doesn't exist
             */
            if (Channel.getInstance() != null) {
                // Check to see if the video exists
                Channel.getInstance().findMovie(videoId, new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception ex) {
                        // On success the menu is rebuilt from the channel's categories without
                        // taking focus before the details open. The view is then reported with the
                        // clip's source id, id and title.
                        if (OmsObj.isApiSuccess(obj)) {
                            activity.getMenu().init(Channel.getInstance().getCategorySet(true), false);
                            MovieClip movieClip = (MovieClip) obj;
                            activity.showDetails(movieClip, false);
                            Channel.getInstance().postDeeplinkedVideoInfo(movieClip.getSourceId(), movieClip.getId(), movieClip.getTitle());
                        } else {
                            // Any failed lookup, whether an API error or an exception, shows the
                            // deep link error dialog, and pressing its button finishes the
                            // activity.
                            ErrorUtils.displayError(activity, null, activity.getString(R.string.deep_link_error), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                        }
                    }
                });

            } else {
                Log.d(TAG, "Channel was not initialized will restart application and deep link back to details");

                restartAndDeepLink(activity, videoId);
            }

            return true;
        }

        // Passing null saved state means only the intent extras are examined here.
        MovieClip movieClip = checkForDeepLinkedVideo(intent, null);
        if (movieClip != null) {
            /**
             * Redirect back to splash screen if the channel doesn't exist
             */
            if (Channel.getInstance() != null) {
                activity.getMenu().init(Channel.getInstance().getCategorySet(true), false);
                activity.showDetails(movieClip, false);
            } else {

                // Only the clip's id survives the restart, so afterwards the clip is fetched again
                // through the URI path above.
                restartAndDeepLink(activity, movieClip.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * The new-task and clear-task flags make the splash screen the root of a fresh task. The URI
     * uses the same prefix that checkForDeepLinkedDetailsVideoId strips, so id 42 becomes
     * ".../details/video_id/42" and parses back to 42.
     */
    public static void restartAndDeepLink(Context context, int video_id) {
        Log.d(TAG, "Channel was not initialized will restart application and deep link back to details");
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("content://com.evtato.lucasoiltv.android/details/video_id/" + video_id));

        App.restartApp(intent);
    }

    /**
     * Needs at least one character after the prefix, and that whole remainder must parse as an
     * int. For example ".../video_id/42" gives 42, while ".../video_id/abc" or
     * ".../video_id/42?x=1" log a warning and return -1.
     */
    public static int checkForDeepLinkedDetailsVideoId(Intent intent) {
        int video_id = -1;
        String deepLink = intent != null ? intent.getDataString() : null;
        if (deepLink != null && deepLink.startsWith("content://com.evtato.lucasoiltv.android/details/video_id/") && deepLink.length() > "content://com.evtato.lucasoiltv.android/details/video_id/".length()) {
            try {
                video_id = Integer.parseInt(deepLink.substring("content://com.evtato.lucasoiltv.android/details/video_id/".length()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Parsing failure with deep linked id");
            }
        }
        return video_id;
    }

    /**
     * Saved instance state wins over the intent extras. Both are read under the same key, and null
     * comes back when neither holds a clip.
     */
    public static MovieClip checkForDeepLinkedVideo(Intent intent, Bundle savedInstanceState) {
        MovieClip movieClip = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("com.evtato.lucasoiltv.android.MovieClip")) {
            movieClip = (MovieClip) savedInstanceState.getParcelable("com.evtato.lucasoiltv.android.MovieClip");
        }

        if (movieClip == null && intent.getExtras() != null && intent.getExtras().containsKey("com.evtato.lucasoiltv.android.MovieClip")) {
            movieClip = (MovieClip) intent.getExtras().getParcelable("com.evtato.lucasoiltv.android.MovieClip");
        }
        return movieClip;
    }

}
