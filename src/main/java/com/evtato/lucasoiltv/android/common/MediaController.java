/*
 * Plays the clip the app playlist currently points at. start calls loadStream, which requests the
 * clip's stream URL; the result handler then starts sign-in, starts purchase, shows an error, or
 * calls createPlayer to build a fresh MediaPlayerManager. The manager reports to one private
 * callback, which passes most events on to the registered monitors and records errors in
 * lastError. On completion the callback moves the playlist to the next or previous clip and loads
 * that clip's stream. Only the newest stream request counts: streamListener holds it, and results
 * of replaced or cancelled requests are dropped.
 */
package com.evtato.lucasoiltv.android.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.Provider;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.cisco.infinitevideo.commonlib.players.VideoAnalyticsMetadata;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the current clip of the app's playlist in a player view: checks the clip's stream with the server
 * (sign-in or purchase needed), runs the MediaPlayerManager, passes its events on to the monitors
 * and moves through the playlist when a clip completes.
 */
public abstract class MediaController {
    private static final String TAG = MediaController.class.getName();

    /**
     * These are values of getMovieDetail().isValid() that send the user to sign-in or to purchase.
     * 0 means playable, and any other value is shown as an error.
     */
    private static final int STATUS_NOT_AUTHENTICATED = 401;
    private static final int STATUS_NOT_ENTITLED = 402;

    protected AbstractInfiniteVideoActivity activity;
    protected View mRoot;
    protected MediaPlayerManager mPlayer;
    /**
     * Copy-on-write, so a monitor can add or remove itself while the callback is iterating over
     * the list.
     */
    protected List<IPlayerFactory.PlayerCallback> monitors = new CopyOnWriteArrayList<>();

    /**
     * Kept here so every player later built by createPlayer also receives the latest metadata, not
     * only the player that exists now.
     */
    private VideoAnalyticsMetadata analyticsMetadata;
    /**
     * Marks the one stream request whose result still counts. Each loadStream replaces it; onStop
     * and the handled result clear it.
     */
    private Channel.OnRemoteResultListener streamListener;
    private String lastError;
    /**
     * Set by playNext(false) and read once by the completion callback, which resets it, so a skip
     * backwards affects only the next completion.
     */
    private boolean skipToPrevious;

    protected MediaController(AbstractInfiniteVideoActivity activity, View playerRoot) {
        this.activity = activity;
        mRoot = playerRoot;
    }

    /**
     * The user has to buy or subscribe to play the current clip
     */
    public abstract void doInApp();

    /**
     * The user has to sign in to play the clip
     */
    public abstract void startLoginFlow(MovieClip clip);

    protected abstract void onAdStartEvent();

    protected abstract void onAdStopEvent();

    /**
     * Plays the current clip of the app's playlist
     */
    public void start() {
        loadStream(null);
    }

    public void onPause() {
        if (mPlayer != null) {
            IPlayerFactory.IPlayer player = mPlayer.getPlayer();
            Playlist playlist = App.getPlaylist();
            if (player != null && playlist != null && playlist.getCurrentClip() != null) {
                // Stores the position in whole seconds by truncating milliseconds: 95 400 ms is
                // saved as 95. The clip is then marked resumable, so createPlayer restarts from
                // that point.
                playlist.getCurrentClip().setLastPosition(player.getCurrentPosition() / 1000);
                playlist.setCurrentClipIsResumable(true);
            }
            mPlayer.pause();
        }
    }

    public void onResume() {
        // after a pause the player is set up again, from the position reached
        if (mPlayer != null && !mPlayer.isPlaying() && (mPlayer.getPlayer() == null || !mPlayer.getPlayer().isPaused())) {
            stopPlayer();
            createPlayer(mRoot);
        } else if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    public void onStop() {
        // With streamListener cleared, a stream result that arrives after stopping fails its own
        // identity check and is ignored.
        streamListener = null;
        stopPlayer();
    }

    public void onDestroyView() {
        onStop();
    }

    public boolean contentKeyEventHandler(KeyEvent event) {
        if (mPlayer == null)
            return false;
        // Both down and up events go to the manager. Without a player, false leaves every key to
        // the caller.
        return event.getAction() == KeyEvent.ACTION_DOWN ? mPlayer.onKeyDown(event.getKeyCode(), event) : mPlayer.onKeyUp(event.getKeyCode(), event);
    }

    public MediaPlayerManager getPlayerManager() {
        return mPlayer;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addMonitor(IPlayerFactory.PlayerCallback monitor) {
        // A monitor already in the list is not added a second time.
        if (!monitors.contains(monitor))
            monitors.add(monitor);
    }

    public void removeMonitor(IPlayerFactory.PlayerCallback monitor) {
        monitors.remove(monitor);
    }

    public void updateVideoAnalyticsMetadata(VideoAnalyticsMetadata metadata) {
        analyticsMetadata = metadata;
        if (mPlayer != null)
            mPlayer.updateAnalyticsMetadata(metadata);
    }

    /**
     * Shows the last playback error
     */
    public void showPlaybackError() {
        showPlaybackError(lastError);
    }

    protected void showPlaybackError(String error) {
        displayPlayBackError(error, false);
    }

    protected void displayPlayBackError(String error, boolean userSeek) {
        // Nothing is shown once the activity is gone. Otherwise a null error falls back to the
        // general error text, and the dialog's button finishes the activity. userSeek is not read.
        if (activity == null || activity.isActivityDestroyed())
            return;
        activity.dismissProgress();
        ErrorUtils.displayError(activity, null, error != null ? error : activity.getString(R.string.general_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    /**
     * Plays the current clip from the saved position when the playlist marks it resumable, on the Chromecast
     * when a cast session is connected
     */
    protected void createPlayer(View root) {
        Playlist playlist = App.getPlaylist();
        MovieClip clip = playlist.getCurrentClip();
        boolean isNewTvLayout = App.useNewTvLayout(activity);
        // The legacy TV GUI means the leanback-like theme without the new TV layout; that one
        // value sets both MediaPlayerManager constructor flags.
        boolean isTVGui = AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike && !isNewTvLayout;

        // Picks HDR when both the display and the clip support it, then 4K when both do, else
        // 1080p. For example, a 4K screen without HDR playing a clip with a 4K URL gets RES_4k.
        MovieClip.URL_PREFERENCE preference = MovieClip.URL_PREFERENCE.RES_1080p;
        if (App.isHdrTv(activity) && clip.hasPreferredUrl(MovieClip.URL_PREFERENCE.RES_HDR))
            preference = MovieClip.URL_PREFERENCE.RES_HDR;
        else if (App.is4kTv(activity) && clip.hasPreferredUrl(MovieClip.URL_PREFERENCE.RES_4k))
            preference = MovieClip.URL_PREFERENCE.RES_4k;
        // Turns the stored seconds into milliseconds, so 95 s becomes 95 000 ms. Live playlists
        // and clips not marked resumable start at 0.
        long offset = playlist.isCurrentClipResumable() && !playlist.isLive() ? clip.getLastPosition() * 1000L : 0;
        Log.d(TAG, "createPlayer(): " + clip + " from " + offset + " ms, " + preference);

        // Any previous player is stopped and detached before the new one is built, so only one
        // manager reports to the callback.
        stopPlayer();
        mPlayer = new MediaPlayerManager(isTVGui, isTVGui);
        mPlayer.setPlaybackCallback(callback);
        if (analyticsMetadata != null)
            mPlayer.updateAnalyticsMetadata(analyticsMetadata);
        // A connected cast session sends playback to the cast device; otherwise the native player
        // is used.
        IPlayerFactory.ePlayerType type = ChromeCastSessionManagerHelper.isCastConnected(activity)
                ? IPlayerFactory.ePlayerType.eChromecast : IPlayerFactory.ePlayerType.eNative;
        mPlayer.play(root, playlist, offset, preference, type, null, isNewTvLayout);
    }

    /**
     * The current clip has completed (or the user skipped it): plays the next clip of the playlist,
     * or the previous one, and returns it; null at the end of the playlist.
     */
    protected MovieClip onCompleted(boolean previous) {
        Playlist playlist = App.getPlaylist();
        // With no playlist, or at either end of it, clip is null and the current player is left as
        // it is.
        MovieClip clip = playlist == null ? null : previous ? playlist.getPrevClip() : playlist.getNextClip();
        if (clip != null) {
            Log.d(TAG, "onCompleted(): playing " + clip);
            // The next clip starts from the beginning rather than from a saved position.
            playlist.setCurrentClipIsResumable(false);
            stopPlayer();
            loadStream(null);
        }
        return clip;
    }

    /**
     * Authorizes the clip with the TV provider (Adobe Pass), then plays it with the provider's token
     */
    protected void doAuthZFlow(final MovieClip clip) {
        AccessEnablerManager manager = new AccessEnablerManager(activity);
        manager.setOnAccessEventListener(new AccessEnablerManager.OnAccessEventListener() {
            @Override
            public void onAccessEvent(boolean passed, int opCode, Exception warn, String... opData) {
                // Only a successful event with op code 2 and at least one data value starts the
                // stream, with opData[0] as the token. Other successful events are ignored, and
                // failures show the warning's message.
                if (passed && opCode == 2 && opData.length > 0) {
                    loadStream(opData[0]);
                } else if (!passed) {
                    showPlaybackError(warn != null ? warn.getMessage() : null);
                }
            }

            @Override
            public void displayProviderList(ArrayList<Provider> list, AdapterView.OnItemClickListener listener, DialogInterface.OnCancelListener cancelListener) {
            }
        });
        manager.getAuthZ(clip.getSourceId());
    }

    private void loadStream(String authToken) {
        // The app playlist must be set before this runs. The clip is captured here, so the result
        // is judged for the clip that was requested even if the playlist moves on.
        final MovieClip clip = App.getPlaylist().getCurrentClip();
        streamListener = new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
                // Drops stale results, meaning a newer request replaced this listener or onStop
                // cleared it, as well as results that arrive after the activity is destroyed.
                if (streamListener != this || activity.isActivityDestroyed())
                    return;
                streamListener = null;
                activity.dismissProgress();

                int status = clip.getMovieDetail().isValid();
                Log.d(TAG, "loadStream(): " + clip + " status " + status);
                // A network failure takes priority over any status. After that, 401 starts
                // sign-in, 402 starts purchase, and any other non-zero status or unsuccessful API
                // result shows the movie detail's error.
                if (fatal != null) {
                    lastError = activity.getString(R.string.network_error);
                    showPlaybackError(lastError);
                } else if (status == STATUS_NOT_AUTHENTICATED) {
                    startLoginFlow(clip);
                } else if (status == STATUS_NOT_ENTITLED) {
                    doInApp();
                } else if (status != 0 || !OmsObj.isApiSuccess(result)) {
                    lastError = clip.getMovieDetail().getError();
                    showPlaybackError(lastError);
                } else {
                    createPlayer(mRoot);
                }
            }
        };
        clip.loadStreamUrl(streamListener, authToken);
    }

    private void stopPlayer() {
        if (mPlayer != null) {
            // The field is cleared before stop is called, so anything reached from stop finds
            // mPlayer null. The callback is then detached, so the old manager no longer reports
            // here.
            MediaPlayerManager player = mPlayer;
            mPlayer = null;
            player.stop();
            player.setPlaybackCallback(null);
        }
    }

    // events of the player, passed on to the monitors
    private final IPlayerFactory.PlayerCallback callback = new IPlayerFactory.PlayerCallback() {
        @Override
        public void onLoad() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onLoad();
        }

        @Override
        public void onCompleted() {
            // The flag is reset before the move, so it applies to exactly one transition.
            boolean previous = skipToPrevious;
            skipToPrevious = false;
            MediaController.this.onCompleted(previous);
        }

        @Override
        public void onText(String text, boolean bClosedCaption) {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onText(text, bClosedCaption);
        }

        @Override
        public void onSendBitrateInfo(int activeBitRate) {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onSendBitrateInfo(activeBitRate);
        }

        @Override
        public void onPause() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onPause();
        }

        @Override
        public void onResume() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onResume();
        }

        @Override
        public void onPlay() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onPlay();
        }

        @Override
        public void onStop(int lastPosition) {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onStop(lastPosition);
        }

        @Override
        public void onBufferingStart() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onBufferingStart();
        }

        @Override
        public void onBufferingEnd() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onBufferingEnd();
        }

        @Override
        public void onSeek(int last, int current) {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onSeek(last, current);
        }

        @Override
        public void onError(int errorCode, int errorType, String message) {
            Log.d(TAG, "onError(): " + errorCode + ", " + errorType + " " + message);
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onError(errorCode, errorType, message);
            // Kept so that showPlaybackError() with no argument can show this message again later.
            lastError = message;
            showPlaybackError(message);
        }

        @Override
        public void playNext(boolean next) {
            // This only records the direction; the actual move happens when onCompleted arrives.
            skipToPrevious = !next;
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.playNext(next);
        }

        @Override
        public void onAdStart() {
            onAdStartEvent();
        }

        @Override
        public void onAdStop() {
            onAdStopEvent();
        }
    };

    /**
     * A MediaController whose hooks do the plain thing: sign in through the activity's account screen,
     * purchase through the same screen, ad events passed on to the monitors
     */
    public static class MobileControllerAdapter extends MediaController {

        public MobileControllerAdapter(AbstractInfiniteVideoActivity activity, View playerRoot) {
            super(activity, playerRoot);
        }

        @Override
        public void doInApp() {
            // doInApp takes no clip, so the current clip of the playlist is passed instead.
            activity.focusOnUserAccount(App.getPlaylist().getCurrentClip());
        }

        @Override
        public void startLoginFlow(MovieClip clip) {
            activity.focusOnUserAccount(clip);
        }

        @Override
        protected void onAdStartEvent() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onAdStart();
        }

        @Override
        protected void onAdStopEvent() {
            for (IPlayerFactory.PlayerCallback monitor : monitors)
                monitor.onAdStop();
        }
    }
}
