package com.evtato.lucasoiltv.android.amazon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.common.splash.SplashActivity;

/**
 * Tells the Amazon launcher which intent to fire when content from this app is launched: play or
 * sign-in.
 */
public class AmazonLauncherBroadcaster extends BroadcastReceiver {
    private static final String TAG = AmazonLauncherBroadcaster.class.getSimpleName();

    private static final String INTENT_EXTRA_PARTNER_ID = "amazon.intent.extra.PARTNER_ID";
    private static final String INTENT_EXTRA_DISPLAY_NAME = "amazon.intent.extra.DISPLAY_NAME";

    public static final String INTENT_ACTION_LOGIN = "com.evtato.lucasoiltv.android.LOGIN";
    public static final String INTENT_ACTION_PLAY = "com.evtato.lucasoiltv.android.PLAY";

    private static final String VIDEO_ID_URI = AppConsts.CHANNEL_CODE + "://video_id/";
    private static final String SOURCE_ID_URI = AppConsts.CHANNEL_CODE + "://source_id/";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive(): Application is running: " + (Channel.getInstance() != null));
        // Initialize the channel

        if (Channel.getInstance() == null) {
            // Initialization is asynchronous, so capabilities are broadcast only from the callback
            // and only on success; if it fails, nothing is broadcast.
            Channel.initInstance(context, AppConsts.CHANNEL_CODE, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception fatalException) {
                    if (OmsObj.isApiSuccess(result)) {
                        broadcastCapabilities(context);
                    } else {
                        Log.e(TAG, "Failed to initilize channel");
                    }
                }
            });

        } else {
            broadcastCapabilities(context);
        }
    }

    /**
     * Does nothing unless the device is a Fire TV. Requires Channel.getInstance() to be non-null,
     * which onReceive ensures before calling.
     */
    public static void broadcastCapabilities(Context context) {
        if (App.isFireTV(context)) {
            boolean isLoggedIn = PrefStore.getExtID(context) != null;
            // A missing option defaults to 0, which counts as no in-app billing.
            boolean hasInAppBilling = Channel.getInstance().getOptionInt("add_app_billing", 0) != 0;
            boolean hasPurchases = !Channel.getInstance().getApplicationSkus(false, true, false).isEmpty();
            // Differs from the call above only in its last argument.
            boolean appHasSkus = !Channel.getInstance().getApplicationSkus(false, true, true).isEmpty();

            Log.d(TAG, "broadcastCapabilities(): isLoggedIn: " + isLoggedIn + " hasInAppBilling : " + hasInAppBilling + " hasPurchases: " + hasPurchases + " appHasSkus:" + appHasSkus);

            Log.d(TAG, "broadcastCapabilities(): INTENT_ACTION_LOGIN = " + INTENT_ACTION_LOGIN);
            Log.d(TAG, "broadcastCapabilities(): INTENT_ACTION_PLAY = " + INTENT_ACTION_PLAY);

            //App has no premium video sources - Play button intent
            if (!appHasSkus) {
                broadcastPlaybackIntent(context);
            }
            //Store supports in-app billing
            else if (hasInAppBilling) {
                //User has purchased premium videos - Play video from deep link
                if (hasPurchases) {
                    broadcastPlaybackIntent(context);
                }
                //User has NOT purchased premium video - Send user to login activity
                else {
                    broadcastLoginNeeded(context);
                }
            }
            //Store does not support in-app billing
            else {
                //User has external account id - Play video from deep link
                if (isLoggedIn) {
                    broadcastPlaybackIntent(context);

                }
                //User does NOT have external account id. Send user to login activity
                else {
                    broadcastLoginNeeded(context);
                }
            }
        }
    }

    /**
     * Broadcasts the login intent using the capabilities intent.
     *
     * @param context The context to broadcast from.
     */
    private static void broadcastLoginNeeded(Context context) {
        Log.d(TAG, "broadcastLoginNeeded()");

        Intent intent = new Intent();
        // The explicit package limits delivery to the launcher.
        intent.setPackage("com.amazon.tv.launcher");
        intent.setAction("com.amazon.device.CAPABILITIES");
        intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_ACTION", INTENT_ACTION_LOGIN);
        intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_PACKAGE", context.getPackageName());
        // Sign-in and play both open SplashActivity. Only the action (LOGIN or PLAY) tells them
        // apart.
        intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS", SplashActivity.class.getName());
        // The launcher starts the activity from outside this app's task, which requires a new
        // task.
        intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_PARTNER_ID, AppConsts.getAmazonPartnerId());
        intent.putExtra(INTENT_EXTRA_DISPLAY_NAME, AppConsts.APP_TITLE);

        logIntent(intent, "SIGNIN_INTENT");

        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the playback intent using the capabilities intent.
     *
     * @param context The context to broadcast from.
     */
    private static void broadcastPlaybackIntent(Context context) {
        Log.d(TAG, "broadcastPlaybackIntent()");

        Intent intent = new Intent();
        intent.setPackage("com.amazon.tv.launcher");
        intent.setAction("com.amazon.device.CAPABILITIES");
        intent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", INTENT_ACTION_PLAY);
        intent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", context.getPackageName());
        intent.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", SplashActivity.class.getName());
        intent.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_PARTNER_ID, AppConsts.getAmazonPartnerId());
        intent.putExtra(INTENT_EXTRA_DISPLAY_NAME, AppConsts.APP_TITLE);

        logIntent(intent, "PLAY_INTENT");

        context.sendBroadcast(intent);
    }

    /**
     * Parses a video ID from an intent Uri of the form
     * [channel code]://video_id/[video_id] (prefix matched case-insensitively).
     *
     * @param uri Intent Uri which passed from a deep link to the app.
     * @return Unique ID of a video, or null if the intent Uri cannot be parsed.
     */
    public static String parseVideoId(Uri uri) {
        String videoId = null;

        if (uri != null) {
            String uriStr = uri.toString();
            // The prefix match ignores case, and the remainder is kept exactly as given. For
            // example, "<code>://VIDEO_ID/42" yields "42". A URI equal to the bare prefix yields
            // "" rather than null.
            if (uriStr.toUpperCase().startsWith(VIDEO_ID_URI.toUpperCase())) {
                videoId = uriStr.substring(VIDEO_ID_URI.length());
            }
        }

        return videoId;
    }

    /**
     * Parses a video source ID from an intent Uri of the form
     * [channel code]://source_id/[source_id] (prefix matched case-insensitively).
     *
     * @param uri Intent Uri from a deep link.
     * @return Unique ID of a video source, or null if the intent Uri cannot be parsed.
     */
    public static String parseSourceId(Uri uri) {
        String sourceId = null;

        if (uri != null) {
            String uriStr = uri.toString();
            // Uses the same matching as parseVideoId. A video_id URI yields null here.
            if (uriStr.toUpperCase().startsWith(SOURCE_ID_URI.toUpperCase())) {
                sourceId = uriStr.substring(SOURCE_ID_URI.length());
            }
        }

        return sourceId;
    }

    /**
     * Log intent.
     *
     * @param intent intent
     * @param whichIntent play or signin
     */
    private static void logIntent(final Intent intent, final String whichIntent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Key names are built from whichIntent, so it must match the prefix used when the
            // extras were put ("SIGNIN" or "PLAY"). Keys that are not present log as null.
            Log.d(TAG, "amazon.intent.extra." + whichIntent + "_ACTION" + "= " + bundle.get("amazon.intent.extra." + whichIntent + "_ACTION"));
            Log.d(TAG, "amazon.intent.extra." + whichIntent + "_PACKAGE" + " = " + bundle.get("amazon.intent.extra." + whichIntent + "_PACKAGE"));
            Log.d(TAG, "amazon.intent.extra." + whichIntent + "_CLASS" + " = " + bundle.get("amazon.intent.extra." + whichIntent + "_CLASS"));
            Log.d(TAG, "amazon.intent.extra." + whichIntent + "_FLAGS" + " = " + bundle.get("amazon.intent.extra." + whichIntent + "_FLAGS"));

            Log.d(TAG, INTENT_EXTRA_PARTNER_ID + " = " + bundle.get(INTENT_EXTRA_PARTNER_ID));
            Log.d(TAG, INTENT_EXTRA_DISPLAY_NAME + " = " + bundle.get(INTENT_EXTRA_DISPLAY_NAME));
        }
    }
}
