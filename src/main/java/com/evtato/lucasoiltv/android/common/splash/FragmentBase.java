/*
 * Drives the splash screen from app start to the first real screen. onCreateView either jumps to
 * onChannelInitialized when App reports the app is already initialized, or runs initChannel.
 * initChannel starts the remote channel init; on success it preloads the first category's images
 * and goes through the optional pass-SDK login before launchHomeScreen. launchHomeScreen holds the
 * splash until five seconds after construction, then onChannelInitialized does one-time setup and
 * calls launchNextActivity, which chooses the next screen. Init failures are routed by status code
 * to login, a quitting error dialog or a fatal error, and several callbacks check getActivity() or
 * isAdded() because results can arrive after the fragment is detached.
 */
package com.evtato.lucasoiltv.android.common.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.commonlib.AppHeartbeat;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassSDK;
import com.cisco.infinitevideo.commonlib.adobepass.Provider;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.evtato.lucasoiltv.android.ADMMessageHandler;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.amazon.AmazonLauncherBroadcaster;
import com.evtato.lucasoiltv.android.gtv.RecommendationsService;
import com.evtato.lucasoiltv.android.gtv.epg.AndroidEPGSyncService;
import com.evtato.lucasoiltv.android.tv.content.TvContinueWatchingCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Base splash flow; subclasses inflate mRoot before calling onCreateView and may override
 * launchNextActivity, as FragmentSplashTV does to insert an ad.
 */
public class FragmentBase extends AbstractLegacyFragment {

    private static final String TAG = FragmentBase.class.getName();

    /**
     * Shared with subclasses: ads are preloaded in initChannel only when App.isNfl(), and a
     * subclass later asks the loader for the ad view and its state.
     */
    protected SplashAdLoader splashAdLoader = new SplashAdLoader();

    /**
     * Captured when the fragment object is constructed, not when its view is created;
     * launchHomeScreen measures the minimum splash time from this value.
     */
    protected long mInitialTimeStamp = System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's own logo is hidden so only the splash layout is visible.
        View logo = getActivity().findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // Only the tablet theme outside the new mobile layout shows a progress dialog;
        // onChannelInitialized and onStop dismiss it.
        if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet && !App.useNewMobileLayout(getActivity())) {
            showProgress("", getString(R.string.retrieving));
        }

        // When the app was already initialized earlier in this process, channel init and login are
        // skipped and the flow goes straight to choosing the next screen.
        if (App.isIsAppInitalized()) {
            onChannelInitialized();
        } else {
            initChannel();
        }

        return mRoot;
    }

    /**
     * Does platform-specific registration first, then starts the asynchronous channel init, whose
     * listener continues through preloadRootCategory on success or handleInitializationFailure
     * otherwise. The application and device info posts run right after initInstance returns,
     * without waiting for the init result.
     */
    void initChannel() {
        final Context ctx = getActivity().getApplicationContext();
        if (App.isFireTV(ctx)) {
            ADMMessageHandler.admRegister(ctx);
        }

        if (App.isNfl()) {
            splashAdLoader.preloadAdsHtml(getActivity());
        }

        if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
            // for GTV, always purge the launcher recommendation
            RecommendationsService.purgeRecommendation(getActivity());

            RecommendationsService.postRecommendation(ctx);
        }

        Channel.initInstance(AppConsts.getAppContext(), AppConsts.CHANNEL_CODE, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                // Success only proceeds while the fragment is still attached, because the later
                // steps use the activity.
                if (OmsObj.isApiSuccess(obj) && getActivity() != null) {

                    if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
                        // Schedule a sync once /channel/init/ is finished
                        // Only if GTV
                        if (App.isGoogleTV(ctx)) {
                            AndroidEPGSyncService.scheduleEpgSynchronization(getActivity().getApplicationContext(), true);
                        }
                    }

                    // Continue-watching data is loaded only for a logged-in user on the new TV
                    // layout.
                    if (Channel.getInstance().hasLoggedIn() && App.useNewTvLayout(null)) {
                        TvContinueWatchingCache.getInstance().load();
                    }

                    // preloadRootCategory also continues the startup flow through initAdobePass,
                    // so this call is what eventually reaches the home screen; locale setup runs
                    // right after it on the same thread.
                    preloadRootCategory();

                    App.setupLocale(ctx);
                } else {
                    handleInitializationFailure(obj, fatal);
                }
            }
        });
        Channel.getInstance().postApplicationInfo(AppConsts.APP_TITLE, "3.1.224");
        // Device info is posted only for the eAmzFireTV device type.
        if (AppConsts.getDeviceType(AppConsts.getAppContext()) == AppConsts.eDeviceType.eAmzFireTV) {
            Channel.getInstance().postDeviceInfo(AppConsts.getAmznDeviceType(), AppConsts.getOSVersion());
        }
    }

    /**
     * Starts loading the first category in the background and warms Picasso's cache with its
     * thumbnails and spotlight images, then, without waiting for that load, moves on to
     * initAdobePass. A null or empty category set skips the preload but still continues the flow.
     */
    private void preloadRootCategory() {
        final ContentSet categories = Channel.getInstance().getCategorySet(false);
        if (categories != null && categories.count() > 0) {
            // Only item 0 is used as the root category; the cast assumes the set holds Category
            // objects.
            final Category category = (Category) categories.item(0);
            category.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // The category load can finish after the fragment is detached, so image
                    // fetches only run while isAdded() holds, since Picasso is given the activity
                    // as context.
                    if (isAdded()) {
                        if (category.getContentSet() != null) {
                            ContentSet movieClips = category.getContentSet();
                            for (int j = 0; j < movieClips.count(); j++) {
                                String imageUrl = ((MovieClip) movieClips.item(j)).getThumbnailUrl();
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    // fetch() downloads into Picasso's cache without binding to a
                                    // view, so later screens can show the image from the cache.
                                    Picasso.with(getActivity()).load(imageUrl).fetch();
                                }
                            }
                        }
                        if (category.getSpotlightSet() != null) {
                            ContentSet spotlights = category.getSpotlightSet();
                            for (int i = 0; i < spotlights.count(); i++) {
                                String imageUrl = ((MovieClip) spotlights.item(i)).getSpotlightUrl();
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    Picasso.with(getActivity()).load(imageUrl).fetch();
                                }
                            }
                        }
                    }
                }
            });
        }

        initAdobePass();
    }

    /**
     * Turns the server response into a status code and picks the recovery path. A null obj or a
     * non-numeric status leaves the code at -1, which falls to the default fatal-error branch. For
     * example, status "426" with data "Please update" shows that text and quits without logging
     * out, while status "abc" ends in ErrorUtils.fatalError with the exception from the init
     * callback.
     */
    private void handleInitializationFailure(OmsObj obj, Exception fatal) {
        int sStatusCodeInt = -1;
        String errMsg = null;
        if (obj != null) {
            String sStatusCode = obj.getString("status");
            Log.w(TAG, "handleInitializationFailure(): sStatusCode:" + sStatusCode);
            try {
                sStatusCodeInt = Integer.valueOf(obj.getString("status"));
                // errMsg is read only after the status parses, so an unparsable status also drops
                // any message text.
                errMsg = obj.getString("data");
            } catch (NumberFormatException e) {
                Log.e(TAG, "Failed to parse sStatusCode:" + sStatusCode);
            }
        }

        switch (sStatusCodeInt) {
            case 401:
            case 402:
            case 405:  // Login_required
            case 410: // Force re-login
                showLoginScreen();
                break;
            case 403: // Cannot be validated
                // this is a fatal error that should also log the user out
                showInitializationError(errMsg, true);
                break;
            case 426: // Version expired
            case 451: // Screened out by region
                showInitializationError(errMsg, false);
                break;
            default:
                // Any other code, including the -1 left by a missing or unparsable status, reports
                // the exception passed to the init callback.
                ErrorUtils.fatalError(getActivity(), fatal);
                break;
        }
    }

    /**
     * Shows an error indicating an issue that prevents the user from proceeding within the application.
     * The application will quit once the user continues in the context of the dialog.
     *
     * @param errMessage The error message to display
     * @param logUserOut If true, the user will be logged out prior to the application closing
     */
    private void showInitializationError(String errMessage, final boolean logUserOut) {
        // A null or empty message falls back to the generic fatal-error string.
        if (errMessage == null || errMessage.isEmpty()) {
            errMessage = getResources().getString(R.string.general_error_fatal);
        }

        // The button closes the activity; when logUserOut is set and a user is logged in, finish
        // waits for the logout callback so the logout request completes first.
        ErrorUtils.displayError(App.getsCurrentActivity(), getResources().getString(R.string.str_ErrPlay_Title), errMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (Channel.getInstance().hasLoggedIn() && logUserOut) {
                            Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
                                @Override
                                public void onResult(OmsObj obj, Exception fatal) {
                                    getActivity().finish(); // close the app
                                }
                            });
                        } else {
                            getActivity().finish(); // close the app
                        }
                    }
                });
    }

    /**
     * A logged-in user is logged out first and the account screen is focused once logout
     * completes; otherwise the account screen is focused at once. Both paths cast the host
     * activity to AbstractLegacyActivity.
     */
    private void showLoginScreen() {
        if (Channel.getInstance().hasLoggedIn()) {
            Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // user must be logginin, run activity code to open
                    // account
                    AbstractLegacyActivity activity = (AbstractLegacyActivity) getActivity();
                    if (activity != null) {
                        activity.focusOnUserAccount();
                    }
                }
            });
        } else {
            // user must be logginin, run activity code to open account
            AbstractLegacyActivity activity = (AbstractLegacyActivity) getActivity();
            activity.focusOnUserAccount();
        }
    }

    /**
     * Only the non-clientless SDK auth mode with the SDK available goes through startUpFlow; every
     * other combination, including clientless auth, goes straight to launchHomeScreen. A start-up
     * event with opCode 0 and result true continues into loginAdobePrimetime, and one with result
     * false is fatal; events with other opCodes are ignored here.
     */
    protected void initAdobePass() {
        Log.d(TAG, "initAdobePass() :"
                + "\n\t isAdobePassAuth() = " + AdobePassClientless.isAdobePassAuth()
                + "\n\t isAdobepassClientless() = " + AdobePassClientless.isAdobepassClientless()
                + "\n\t AdobePassSDK.isAvailable() " + AdobePassSDK.isAvailable());

        if (AdobePassClientless.isAdobePassAuth() &&
                !AdobePassClientless.isAdobepassClientless() &&
                AdobePassSDK.isAvailable()) {
            App.getsAdobePassSdk().startUpFlow(getActivity().getApplicationContext(), new AccessEnablerManager.OnAccessEventListener() {
                @Override
                public void onAccessEvent(boolean result, int opCode, Exception warn, String... arguments) {
                    if (opCode == 0) {
                        if (result)
                            loginAdobePrimetime();
                        else
                            ErrorUtils.fatalError(getActivity(), new Exception(getActivity().getResources().getString(R.string.adobe_pass_initial_failed)));
                    }
                }

                @Override
                public void displayProviderList(ArrayList<Provider> providers, AdapterView.OnItemClickListener listener, DialogInterface.OnCancelListener cancelListener) {
                    // do nothing
                }
            });
        } else {
            launchHomeScreen();
        }
    }

    /**
     * Checks authorization, and every outcome ends in launchHomeScreen after at most one remote
     * call. Authorized but not linked first posts the auth token with the requestor id from the
     * JSON config; not authorized but linked first logs the user out; the other two cases launch
     * immediately.
     */
    private void loginAdobePrimetime() {
        App.getsAdobePassSdk().checkAuthorizationAndLogin(getActivity(), new AccessEnablerManager.OnAccessEventListener() {
            @Override
            public void onAccessEvent(boolean result, int opCode, Exception warn, String... arguments) {
                Log.d(TAG, "loginAdobePrimetime(): result: " + result);

                if (result) {
                    if (AppConsts.isLinked()) {
                        launchHomeScreen();
                    } else {
                        String reqId = JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id");
                        Channel.getInstance().postAdobePassAuthNToken(AppConsts.getExternalId(), reqId, new Channel.OnRemoteResultListener() {
                            @Override
                            public void onResult(OmsObj obj, Exception fatal) {
                                Log.d(TAG, "loginAdobePrimetime(): AuthN Posted: ");
                                launchHomeScreen();
                            }
                        });
                    }
                } else {
                    // authZ lost.  Subscription is no longer valid.
                    // Log user out and launch the home screen
                    if (AppConsts.isLinked()) {
                        Log.d(TAG, "User is no  longer authenticated.  log them out()" + result);

                        Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
                            @Override
                            public void onResult(OmsObj obj, Exception fatal) {
                                launchHomeScreen();
                            }
                        });

                    } else {
                        launchHomeScreen();
                    }
                }
            }

            @Override
            public void displayProviderList(ArrayList<Provider> providers, AdapterView.OnItemClickListener listener, DialogInterface.OnCancelListener cancelListener) {
                // should never get here.. do nothing
            }
        });
    }


    /**
     * Keeps the splash visible for at least five seconds counted from mInitialTimeStamp. For
     * example, if this runs 1800 ms after construction, delay is 5000 - 1800 = 3200 ms; at 5000 ms
     * or later onChannelInitialized runs immediately.
     */
    protected void launchHomeScreen() {

        long t1 = System.currentTimeMillis();
        // keep the splash screen visible for at least 5 seconds
        if ((t1 - mInitialTimeStamp) < 5000L) {
            long delay = 5000L - (t1 - mInitialTimeStamp);

            // new Handler() binds to the calling thread's looper, so this expects to be called on
            // a thread with a looper, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onChannelInitialized();
                }
            }, delay);
        } else {
            onChannelInitialized();
        }
    }

    /**
     * Runs once startup work is done, or directly from onCreateView on re-entry, and does nothing
     * while detached. Its order is: dismiss progress, start EPG pre-cache, an optional login
     * roadblock that can stop the flow, capability broadcast, the one-time initialized flag and
     * heartbeat, event-logger setup, then launchNextActivity.
     */
    protected void onChannelInitialized() {
        if (getActivity() != null) {
            dismissProgress();

            // trigger EpgObtainer to preload EPG
            EpgObtainer.getInstance(getActivity().getApplicationContext()).preCache(Channel.getInstance().getOptionInt("epg_cache_mem_mins", 0));

            if (Channel.getInstance().getOptionInt("show_roadblock", 0) == 1) {
                AbstractLegacyActivity activity = (AbstractLegacyActivity) getActivity();
                // With show_roadblock set to 1, a false checkDoLogin result stops here, so this
                // fragment launches no next screen.
                if (!activity.checkDoLogin()) return;// cancelled. do not proceed.
            }
            AmazonLauncherBroadcaster.broadcastCapabilities(getActivity());

            // The flag keeps a later splash run in the same process from starting the heartbeat
            // again or adding a second listener.
            if (!App.isIsAppInitalized()) {
                App.setIsAppInitalized(true);

                if (App.isNfl()) {
                    AppHeartbeat.getInstance().start();
                    AppHeartbeat.getInstance().addListener(new AppHeartbeatListener());
                }
            }

            // The logger is initialized only for a non-empty app id that is not the literal string
            // "null", and never in the eLeanbackLike theme; otherwise the static enable flag is
            // cleared.
            if ((AppConsts.getFbAppId() != null && !AppConsts.getFbAppId().isEmpty() && !"null".equals(AppConsts.getFbAppId())) && AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike) {
                FacebookEventLogger.init(getActivity());

            } else {
                FacebookEventLogger.IS_FB_INSTANCE_ENABLED = false;
            }

            launchNextActivity();
        }
    }

    @Override
    public void onStop() {
        // Dismissed here so the progress dialog does not outlive the visible fragment if the user
        // leaves before init finishes.
        dismissProgress();
        super.onStop();
    }

    /**
     * Accepting stores the current message epoch, so the epoch check in launchNextActivity no
     * longer matches, then re-runs launchNextActivity to move on to the next screen.
     */
    private void showGDPRScreen() {
        GDPRDialog dialog = new GDPRDialog();
        dialog.show(getFragmentManager(), "GDPR");
        dialog.addListener(new GDPRDialog.OnClickListener() {

            @Override
            public void onAccept() {
                PrefStore.setAppMessageEpoch(AppConsts.getAppMessageEpoch(), AppConsts.getAppContext());
                launchNextActivity();
            }

        });
    }

    /**
     * Picks the first screen in priority order: an unseen app message, a LOGIN or PLAY intent with
     * its data URI, a details content URI, the launch_to_play video, and otherwise the category
     * screen.
     */
    protected void launchNextActivity() {
        Intent intent = getActivity().getIntent();
        Log.d(TAG, "launchNextActivity() : intent.getAction() = " + intent.getAction());

        // The message shows only while its epoch in seconds is still in the future, is newer than
        // the last accepted epoch, and has text. For example, with now at 1000 s, an epoch of 1500
        // and a stored epoch of 1200 shows the dialog, while a stored 1500 does not.
        if (AppConsts.getAppMessageEpoch() > (System.currentTimeMillis() / 1000)
                && AppConsts.getAppMessageEpoch() > (PrefStore.getAppMessageEpoch(getActivity()))
                && !AppConsts.getAppMessage().isEmpty()) {
            showGDPRScreen();
        } else if ("com.evtato.lucasoiltv.android.LOGIN".equals(intent.getAction())
                || "com.evtato.lucasoiltv.android.PLAY".equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.d(TAG, "launchNextActivity() : intent.getData() = " + uri);
            // A LOGIN or PLAY action without data is treated as a deep-link failure, which ends on
            // the category screen after the error dialog.
            if (uri != null) {
                launchToDeepLinkedVideo(uri);
            } else {
                handleDeepLinkFailure();
            }
        } else if (getActivity().getIntent().getDataString() != null &&
                (getActivity().getIntent().getDataString().startsWith("content://com.evtato.lucasoiltv.android/details/video_id/"))) {
            Log.d(TAG, "launchNextActivity() found uri for details deep link:" + getActivity().getIntent().getDataString());
            App.startDetail(getActivity(), getActivity().getIntent().getData(), false);
        } else {
            // launch_to_play defaults to 0, so the category screen is the usual path.
            if (Channel.getInstance().getOptionInt("launch_to_play", 0) == 1) {
                launchToVideo();
            } else {
                startCategoryActivity(getActivity());
            }
        }
    }

    /**
     * Asks the channel for the configured launch clip and opens it with error display off, so any
     * failure falls back to the category screen. Results arriving after detach are dropped.
     */
    private void launchToVideo() {
        Channel.getInstance().getLaunchMoveClip(new Channel.OnRemoteResultListener() {

            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                if (isAdded()) {
                    if (OmsObj.isApiSuccess(obj)) {
                        launchToDeepLinkedVideo(String.valueOf(((MovieClip) obj).getId()), null, false);
                    } else {
                        Log.e(TAG, "[launchToVideo]" + fatal);
                        startCategoryActivity(getActivity());
                    }
                }

            }
        });
    }

    /**
     * Find the video and launch its content activity
     *
     * @param uri which was used to launch the Channel
     */
    private void launchToDeepLinkedVideo(Uri uri) {
        Log.d(TAG, "launchToDeepLinkedVideo(): uri = " + uri);
        // Both ids are parsed, and the lookup runs with error display on, so an unresolved link
        // shows the deep-link error dialog.
        String video_id = AmazonLauncherBroadcaster.parseVideoId(uri);
        String source_id = AmazonLauncherBroadcaster.parseSourceId(uri);
        launchToDeepLinkedVideo(video_id, source_id, true);
    }

    /**
     * Returns true only when parseInt accepts the string; null and values outside int range give
     * false. For example, "42" is true, while "4x" and "3000000000" are false.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
            Integer.parseInt(s);

            // s is a valid integer
            isValidInteger = true;
        } catch (NumberFormatException | NullPointerException ex) {
            // s is not an integer
        }

        return isValidInteger;
    }

    /**
     * Resolves a video by numeric record id first, otherwise by source id, which needs two
     * lookups: the source id maps to a clip whose id is then passed to findMovie. The shared
     * listener opens the found clip, and on failure either shows the deep-link error when
     * displayError is set or goes straight to the category screen. A failed source-id lookup shows
     * the error while attached, whatever displayError is.
     */
    private void launchToDeepLinkedVideo(String video_id, String source_id, final boolean displayError) {
        Log.d(TAG, "launchToDeepLinkedVideo(): video_id = " + video_id + " source_id = " + source_id);

        final Channel.OnRemoteResultListener listener = new Channel.OnRemoteResultListener() {
            public void onResult(OmsObj obj, Exception fatal) {
                if (OmsObj.isApiSuccess(obj)) {
                    // open the found video
                    launchVideoActivity((MovieClip) obj);
                } else if (displayError) {
                    handleDeepLinkFailure();
                } else {
                    startCategoryActivity(getActivity());
                }

            }
        };

        // we support both record ID and source ID
        if (video_id != null && isInteger(video_id)) {
            // For example, video_id "123" calls findMovie(123), while video_id "abc" with
            // source_id "s1" falls to the source-id lookup.
            Channel.getInstance().findMovie(Integer.parseInt(video_id), listener);
        } else if (source_id != null) {
            Channel.getInstance().findMovieBySourceId(source_id, new Channel.OnRemoteResultListener() {
                public void onResult(OmsObj obj, Exception fatal) {
                    if (isAdded()) {
                        if (OmsObj.isApiSuccess(obj)) {
                            Channel.getInstance().findMovie(((MovieClip) obj).getId(), listener);
                        } else {
                            handleDeepLinkFailure();
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "launchToDeepLinkedVideo(): video_id & source_id = null: URI was not parsed correctly");
            handleDeepLinkFailure();
        }
    }

    /**
     * Launches the category activity.
     *
     * @param ctx The context used to start the Activity
     */
    public void startCategoryActivity(Activity ctx) {
        App.startCategoryActivity(ctx);
    }

    /**
     * Opens the details for episodic movies, otherwise starts playback of the movie
     */
    private void launchVideoActivity(MovieClip video) {
        if (video.isEpisodic()) {
            App.startDetail(getActivity(), video, false);
        } else {
            App.startVideo(getActivity(), video, false, false);
        }
    }

    /**
     * Shows the deep-link error without a title; its button continues to the category screen so
     * the user leaves the splash.
     */
    private void handleDeepLinkFailure() {
        String msg = getString(R.string.deep_link_error);
        ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCategoryActivity(getActivity());
            }
        });
    }

    /**
     * Registered once in onChannelInitialized. On a heartbeat error it shows a dialog on whichever
     * activity is current, offering sign-out through the fragment tagged "Frgmt" or ending the
     * process through SystemUtils.suicide().
     */
    private class AppHeartbeatListener implements AppHeartbeat.OnAppHeartbeatListner {

        @Override
        public void onRefresh() {
            // Do nothing here for now
        }

        @Override
        public void onError(Exception fatal) {
            AlertDialog.Builder builder = new AlertDialog.Builder(App.getsCurrentActivity());
            builder.setTitle(App.getsCurrentActivity().getResources().getString(R.string.str_ErrPlay_Title))
                    .setMessage(fatal.getMessage())
                    .setPositiveButton(App.getsCurrentActivity().getResources().getString(R.string.signed_out_prompt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AbstractLegacyFragment fb = (AbstractLegacyFragment) App.getsCurrentActivity().getFragmentManager()
                                    .findFragmentByTag("Frgmt");
                            fb.signOut();
                        }
                    })
                    .setNegativeButton(App.getsCurrentActivity().getResources().getString(R.string.quit_app), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.suicide();
                        }
                    })
                    .show();
        }
    }
}
