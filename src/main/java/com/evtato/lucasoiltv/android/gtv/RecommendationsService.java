/*
 * Turns the service's spotlight list into Android TV home-screen recommendation notifications.
 * postRecommendation starts this IntentService with REQUEST_GET_RECOMMENDATION, and onHandleIntent
 * fetches the spotlight set. It loads the full clip for each of the first items and hands each one
 * to publishRecommendation. That method finishes the work on a shared thread pool: it downloads
 * and letterboxes the thumbnail, builds a ContentRecommendation, adds extra metadata on Fire TV
 * and posts it. purgeRecommendation removes what was posted.
 */
package com.evtato.lucasoiltv.android.gtv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import androidx.recommendation.app.ContentRecommendation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.detail.DetailActivity;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class RecommendationsService extends IntentService {
    private static final String TAG = RecommendationsService.class.getName();

    /**
     * Intent action sent by postRecommendation; onHandleIntent ignores intents carrying any other
     * action.
     */
    public static final String REQUEST_GET_RECOMMENDATION = "com.evtato.lucasoiltv.android.request_recommendation";
    /**
     * Notification tag; together with the clip id it keys each posted recommendation, so posting
     * the same clip again replaces its earlier notification.
     */
    public static final String RECOMMENDATION_TAG = "oms-recommend";

    /**
     * Extras key under which buildIntent stores the parcelable clip for the opened activity.
     */
    public static final String DETAILS_MOVIE_ARGUMENT_KEY = "com.evtato.lucasoiltv.android.MovieClip";

    /**
     * Upper bound on recommendations per request; for example, a 35-item spotlight yields only 20.
     */
    private static final int MAX_RECOMMENDABLE = 20;

    /**
     * Thumbnail sizes in dp; getLargeIcon derives a height from a width and factor, then converts
     * both to pixels.
     */
    private static final double HEIGHT_FACTOR_4_3 = 1.5;
    private static final double HEIGHT_FACTOR_16_9 = 0.5625;
    private static final int IMAGE_WIDTH_4_3 = 117;
    private static final int IMAGE_WIDTH_16_9 = 234;
    private static final int IMAGE_WIDTH_FIRE_TV_16_9 = 307;
    private static final int IMAGE_HEIGHT = 176;

    /**
     * Action codes placed as a list under SET_AMZN_PMR_ACTIONS by addAmazonMetadata.
     */
    private static final int AMAZON_PMR_ACTION_WATCH = 101;

    private static final int AMAZON_PMR_ACTION_RESUME = 102;

    /**
     * Keys written into the notification's extras bundle by addAmazonMetadata.
     */
    public static final String SET_AMZN_PMR_DISPLAY_NAME = "com.amazon.extra.DISPLAY_NAME";
    public static final String SET_AMZN_PMR_MATURITY_RATING = "com.amazon.extra.MATURITY_RATING";
    public static final String SET_AMZN_PMR_CONTENT_ID = "com.amazon.extra.CONTENT_ID";

    public static final String SET_AMZN_PMR_WATCHED_DATETIME = "com.amazon.extra.LAST_WATCHED_DATETIME";

    public static final String SET_AMZN_PMR_ACTIONS = "com.amazon.extra.ACTIONS";

    public static final String SET_AMZN_PMR_LIVE_CONTENT = "com.amazon.extra.LIVE_CONTENT";

    public static final String SET_AMZN_PMR_CONTENT_RELEASE_DATE = "com.amazon.extra.CONTENT_RELEASE_DATE";

    public static final String SET_AMZN_PMR_CONTENT_START_TIME = "com.amazon.extra.CONTENT_START_TIME";
    public static final String SET_AMZN_PMR_CONTENT_END_TIME = "com.amazon.extra.CONTENT_END_TIME";

    public static final String SET_AMZN_PMR_CONTENT_CAPTION_AVAILABILITY = "com.amazon.extra.CONTENT_CAPTION_AVAILABILITY";

    public RecommendationsService() {
        super("RecommendationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        NotificationManager notiMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        if (action.equals(REQUEST_GET_RECOMMENDATION)) {
            Log.d(TAG, "onHandleIntent(): " + "REQUEST_GET_RECOMMENDATION");
            // Runs synchronously on the IntentService worker thread; a null or empty result ends
            // the request without posting anything.
            ContentSet cs = new HttpQueryHelper().getSpotlight(getApplicationContext());
            if (cs == null || cs.count() == 0) {
                return;
            }

            final int count = Math.min(cs.count(), MAX_RECOMMENDABLE);
            for (int i = 0; i < count; i++) {
                // Each clip gets its own try, so a failed lookup or a spotlight item that is not a
                // MovieClip (ClassCastException) is logged and the loop continues with the next
                // one.
                try {
                    // Load the full clip for each spotlight item
                    final MovieClip mClip = new HttpQueryHelper()
                            .findMovie(getApplicationContext(), ((MovieClip) cs.item(i)).getId());
                    if (mClip != null) {
                        // Returns at once, because the image download and posting happen on the
                        // thread pool.
                        publishRecommendation(mClip, notiMgr);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onHandleIntent()", e);
                }
            }
        }
    }

    public static void purgeRecommendation(Context context) {
        Log.d(TAG, "purging recommendations");
        final NotificationManager notiMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notiMgr != null) {
            // Cancels every notification this app has shown, not only those posted with
            // RECOMMENDATION_TAG.
            notiMgr.cancelAll();
        }
    }

    public static void postRecommendation(Context context) {
        Log.d(TAG, "Init post recommendation service");

        Intent intent = new Intent(context, RecommendationsService.class);
        // Lets the intent reach the app even while it is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(RecommendationsService.REQUEST_GET_RECOMMENDATION);
        context.startService(intent);
    }

    private void publishRecommendation(final MovieClip video, final NotificationManager notiMgr) {
        // The work runs on the shared pool, and onHandleIntent does not wait for it to finish.
        ThreadPoolHelper.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Create a builder for generating content recommendations.
                ContentRecommendation.Builder builder = new ContentRecommendation.Builder()
                        .setBadgeIcon(R.drawable.icon);

                builder.setIdTag(video.getSourceId())
                        .setTitle(video.getTitle())
                        .setText(video.getDescription())
                        .setContentIntentData(1, buildIntent(video), 0, null);

                // A clip whose thumbnail cannot be loaded gets no recommendation at all.
                final Bitmap thumb = getLargeIcon(video);
                if (thumb != null) {
                    builder.setContentImage(thumb);

                    ContentRecommendation rec = builder.build();

                    Notification notice = rec.getNotificationObject(getApplicationContext());
                    // Extras are added before notify so they are part of the posted notification.
                    if (App.isFireTV(getApplicationContext())) {
                        addAmazonMetadata(notice, video);
                    }
                    if (notice != null) {
                        // Posting with the same tag and clip id replaces the existing entry
                        // instead of adding a duplicate.
                        notiMgr.notify(RECOMMENDATION_TAG, video.getId(), notice);
                    }
                } else {
                    Log.d(TAG, "Skipping video id :" + video.getId() + " Because of missing thumbnnail");
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private Intent buildIntent(final MovieClip video) {
        Log.d(TAG, "Build intents for MovieClips");
        Class<?> c;
        // The target activity depends on which TV layout the app uses.
        if (App.useNewTvLayout(null)) {
            c = TVContentActivity.class;
        } else {
            c = DetailActivity.class;
        }
        final Intent i = new Intent(this, c);
        TaskStackBuilder s = TaskStackBuilder.create(this);
        s.addParentStack(c);
        s.addNextIntent(i);
        final int vid = video.getId();
        // Using the clip id as the action makes the intents for different clips compare unequal,
        // while otherwise they differ only in extras.
        i.setAction(Long.toString(vid));

        Bundle bundle = new Bundle();
        bundle.putParcelable(DETAILS_MOVIE_ARGUMENT_KEY, video);

        i.putExtras(bundle);

        return i;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addAmazonMetadata(Notification notification, final MovieClip video) {
        Log.d(TAG, "Adding amazon PMR metadata for video");
        // Each call copies clip fields into the notification extras under the PMR keys.
        notification.extras.putString(SET_AMZN_PMR_DISPLAY_NAME, AppConsts.APP_TITLE);

        notification.extras.putString(SET_AMZN_PMR_MATURITY_RATING, video.getRating());

        notification.extras.putString(SET_AMZN_PMR_CONTENT_ID, String.valueOf(video.getId()));

        notification.extras.putLong(SET_AMZN_PMR_WATCHED_DATETIME, video.getLastPosition());

        // Both watch and resume are always offered, whatever the clip's playback state.
        ArrayList<Integer> actions = new ArrayList<Integer>(Arrays.asList(AMAZON_PMR_ACTION_WATCH, AMAZON_PMR_ACTION_RESUME));
        notification.extras.putIntegerArrayList(SET_AMZN_PMR_ACTIONS, actions);

        notification.extras.putInt(SET_AMZN_PMR_LIVE_CONTENT, video.isLive() ? 1 : 0);

        notification.extras.putString(SET_AMZN_PMR_CONTENT_RELEASE_DATE, video.getPublishDateString());

        // Caption availability becomes 0 only for the none caption type and 1 for any other type.
        if (video.getMovieDetail().getClosedCaptionType() == MovieClip.MovieDetail.eClosedCaptionType.none) {
            notification.extras.putInt(SET_AMZN_PMR_CONTENT_CAPTION_AVAILABILITY, 0);
        } else {
            notification.extras.putInt(SET_AMZN_PMR_CONTENT_CAPTION_AVAILABILITY, 1);
        }
    }

    /**
     * Returns null when the thumbnail download fails; otherwise it returns a bitmap that is always
     * IMAGE_HEIGHT dp tall, with the scaled thumbnail centred vertically on black.
     */
    private Bitmap getLargeIcon(final MovieClip clip) {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        final Bitmap img = AsyncImageView.loadImageFromUrl(clip.getThumbnailUrl());

        Bitmap result_image = null;

        if (img != null) {
            // aspect ratio 2 is a 4:3 thumbnail
            int src_width;
            // Fire TV uses a wider 16:9 slot (307 dp instead of 234 dp), and 4:3 thumbnails are
            // 117 dp wide on every device.
            if (App.isFireTV(getApplicationContext())) {
                if (clip.getThumbnailAspectRatio()
                        == 2) {
                    src_width = IMAGE_WIDTH_4_3;
                } else {
                    src_width = IMAGE_WIDTH_FIRE_TV_16_9;
                }
            } else {
                if (clip.getThumbnailAspectRatio()== 2) {
                    src_width = IMAGE_WIDTH_4_3;
                } else
                    src_width = IMAGE_WIDTH_16_9;
            }

            // For example, 234 dp × 0.5625 = 131.6, which truncates to 131 dp, while 117 dp × 1.5
            // = 175 dp.
            int src_height;
            if (clip.getThumbnailAspectRatio()== 2) {
                src_height = (int) (src_width * HEIGHT_FACTOR_4_3);
            } else
                src_height = (int) (src_width * HEIGHT_FACTOR_16_9);

            // convert dp to px
            src_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, src_width, dm);
            src_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, src_height, dm);
            // Every image uses the fixed 176 dp height, so all recommendations share one height
            // whatever their width.
            int dst_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_HEIGHT, dm);

            // The thumbnail is stretched to the computed size, and the canvas keeps that width but
            // takes the fixed height.
            final Bitmap resized = Bitmap.createScaledBitmap(img, src_width, src_height, true);
            result_image = Bitmap.createBitmap(src_width, dst_height, Bitmap.Config.ARGB_8888);

            // Centring offset: at density 1 a 16:9 image gives (176 − 131) / 2 = 22 px, and on
            // Fire TV 172 px tall gives 2 px.
            int y = (dst_height - src_height)/2;

            Canvas cv = new Canvas(result_image);
            // An opaque black fill forms the bands above and below the thumbnail.
            cv.drawColor(0xff000000);
            cv.drawBitmap(resized, 0, y , null);

        }

        return result_image;
    }
}
