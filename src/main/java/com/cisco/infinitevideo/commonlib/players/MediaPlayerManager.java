/*
 * Drives one video playback at a time. play() builds a MainStreamPlayer2 for the playlist's
 * current clip and attaches subtitle, audio, TV control, EPG and rating helpers to the given view.
 * It then either starts the video at once or waits for the DRM service to report success before
 * startVideo() adds quartile, ads and QOS tracking. Player events come back through the cbContent
 * callback, which moves the shared PlaybackState, posts tracking events on the clip, forwards most
 * events to the caller's callback, and closes DRM and QOS sessions on error, completion or stop.
 * Ad events arrive here as the ads listener and toggle the rating badge and subtitles.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.drm.IDrmMonitor;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.audio.AudioController;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;
import com.cisco.infinitevideo.commonlib.players.subtitles.CastSubtitleController;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.cisco.infinitevideo.commonlib.qos.AbstractQOSTracker;
import com.cisco.infinitevideo.commonlib.qos.conviva.QOSTrackerConviva;
import com.cisco.infinitevideo.commonlib.ui.widgets.LiveEpgNow;
import com.cisco.infinitevideo.commonlib.ui.widgets.LiveEpgNowNextLater;
import com.cisco.infinitevideo.internal.AppConsts;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerManager implements AdsController.AdsEngine.OnAdsEventListener {
    /**
     * Used as the what argument of onError for errors raised by this class, paired with one of the
     * extra codes below. onError swaps in a localized network message when extra is
     * ERROR_INTERNAL_EXTRA_NETWORK.
     */
    public static final int ERROR_INTERNAL_WHAT = -70000;
    public static final int ERROR_INTERNAL_EXTRA_INTERNAL = 0;
    public static final int ERROR_INTERNAL_EXTRA_JSON = 1;
    public static final int ERROR_INTERNAL_EXTRA_ACCESS = 2;
    public static final int ERROR_INTERNAL_EXTRA_PURCHASE = 3; //purchase failure
    public static final int ERROR_INTERNAL_EXTRA_NOPERMISSION = 4; //no permission
    public static final int ERROR_INTERNAL_EXTRA_HEARTBEAT_REVOKED = 5; //heartbeat revoked
    public static final int ERROR_INTERNAL_EXTRA_MISSING = 6;    //missing media fields
    public static final int ERROR_INTERNAL_DRM_FAILIURE = 7;    //DRM failure
    public static final int ERROR_INTERNAL_EXTRA_NETWORK = 8;    //Network error
    private static final String TAG = "1msplayer";
    /**
     * Static, so all instances share it. play() replaces it and stop() clears it, and the static
     * EPG helpers below act on whichever controller was set last.
     */
    private static EpgController epgController;
    /**
     * When false, onStop skips posting the last position; onPause and onCompleted post it
     * regardless of this flag.
     */
    public static boolean RECORD_LAST_POSITION = true;
    /**
     * Together with the window below, postBufferingStart lets at most 10 buffering-start events be
     * posted per 60000 ms window. A window begins at the first event after the previous window
     * expired.
     */
    private static final int BUFFERING_EVENT_LIMIT_MAX = 10;// Limit number of buffering events posted to every 60 seconds
    private static final int BUFFERING_EVENT_LIMIT_WINDOW = 60000;// 60 seconds in ms

    private MovieClip.URL_PREFERENCE url_preference;
    private MovieClip theVideo;
    private MovieClip.MovieDetail theVideoDetail;
    private DRMMonitor drmMonitor;
    private View viewRoot;
    /**
     * Caller's listener; each cbContent event checks it for null before forwarding, and onStop
     * drops it for the cast implementation.
     */
    private IPlayerFactory.PlayerCallback playbackCallback;
    private boolean isLive;
    private EpgController.EpgControllerListener epgControllerListener;
    private VideoAnalyticsMetadata analyticsMetadata = new VideoAnalyticsMetadata(VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);
    /**
     * Time in ms of the last posted buffering start, or -1 when no buffering end is pending;
     * postBufferingEnd only posts while it is set.
     */
    private long lastBufferStartTime = -1;
    private MainStreamPlayer2 thePlayer;
    private int bufferingEventLimitCount;
    private long bufferingEventLimitStartTime;
    /**
     * Written by play() and by the callback's setPlaybackState, and read by the public state
     * queries. The callback uses it to drop duplicate or out-of-order events.
     */
    private PlaybackState playbackState = PlaybackState.INIT;
    /**
     * callback for content player
     */
    private IPlayerFactory.PlayerCallback cbContent = new IPlayerFactory.PlayerCallback() {
        // streamDuration holds the milliseconds actually played, excluding pauses and buffering.
        // playStartTimeStamp marks when the current playing stretch began, or is -1 while that
        // clock is stopped.
        private long streamDuration;
        private long playStartTimeStamp = -1;

        {
            streamDuration = 0;
        }

        void setPlaybackState(PlaybackState ns) {
            Log.d(TAG, "NativePlayer::setPlaybackState " + playbackState.name() + "->" + ns.name());
            playbackState = ns;
        }

        // Progress as a whole percent of the duration, or 0 when the duration is 0; for example
        // position 50000 of duration 200000 gives 25.
        int getPercentage() {
            int dur = thePlayer.getPlayerImpl().getDuration();
            return (int) (dur == 0 ? 0 : (thePlayer.getPlayerImpl().getCurrentPosition() * 100.0f / dur));
        }

        // Current position in whole seconds, truncated, so 59999 ms gives 59.
        int getVpos() {
            int vpos = thePlayer.getPlayerImpl().getCurrentPosition() / 1000;
            return vpos;
        }

        // Acts only on the first load after play() reset the state to INIT. A saved resume point
        // is applied by seeking only for the native implementation, then zeroed so it is not
        // reused. Loading counts as buffering, so a buffering-start event is posted here, and
        // onPlay later closes it.
        @Override
        public void onLoad() {
            if (playbackState == PlaybackState.INIT) {
                setPlaybackState(PlaybackState.LOADED);
                Log.d(TAG, "NativePlayer::onLoad");
                if (subtitleController != null)
                    subtitleController.startTickle(thePlayer.getPlayerImpl());

                // On TV the controls track the player position; without the TV GUI the control
                // holder is kept hidden.
                if (isTVGui) {
                    playerController.startTickle(thePlayer.getPlayerImpl());
                    playerController.showMediaController(!isLive);
                } else {
                    View view = viewRoot.findViewById(R.id.playerControlHolder);
                    view.setVisibility(View.GONE);
                }
                if ((thePlayer.lastWatchedMs > 0) && (thePlayer.getPlayerImpl() instanceof ImplNativePlayer)) {
                    thePlayer.getPlayerImpl().seekTo(thePlayer.lastWatchedMs);
                }
                thePlayer.lastWatchedMs = 0;
                if (playbackCallback != null) {
                    playbackCallback.onLoad();
                }
                postBufferingStart();
            }
        }

        // A play event while PAUSED is handled as a resume. From LOADED or INIT it marks the start
        // of playback: it ends the load buffering period, posts the play event with the
        // full-screen flag, starts heartbeat and quartile tracking, and starts the play-time
        // clock. In PLAYING, STOPPED or COMPLETED it only hides the loading bar.
        @Override
        public void onPlay() {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            switch (playbackState) {
                case PAUSED:
                    onResume();
                    break;
                case LOADED:
                case INIT:
                    if (isTVGui) {
                        playerController.showMediaController(true);
                        if (isEpgAvailable()) {
                            showEpg();
                        }
                    } else {
                        View view = viewRoot.findViewById(R.id.playerControlHolder);
                        view.setVisibility(View.GONE);
                    }
                    postBufferingEnd();
                    setPlaybackState(PlaybackState.PLAYING);
                    Log.d(TAG, "NativePlayer::onPlay");
                    boolean isFullScreen = (analyticsMetadata.getScaledVideoState() == VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);
                    theVideo.postPlayTrackPlay(getPercentage(), isFullScreen);
                    heartbeatController.startTickle(thePlayer.getPlayerImpl(), this, theVideo);
                    if (playbackCallback != null) {
                        playbackCallback.onPlay();
                    }
                    quartileTracker.start();
                    playStartTimeStamp = System.currentTimeMillis();
                    break;
            }
        }

        // Rate-limited. When more than 60000 ms have passed since the window began, a new window
        // starts with a count of 0. Within a window only the first 10 calls post and record a
        // start time. For example, an 11th call 30 s into the window posts nothing and leaves
        // lastBufferStartTime unchanged, so a matching end is posted only if an earlier start is
        // still pending.
        private void postBufferingStart() {
            long currentTime = System.currentTimeMillis();

            //Limit buffering events handled in a time window
            if (currentTime > (bufferingEventLimitStartTime + BUFFERING_EVENT_LIMIT_WINDOW)) {
                //Time limit passed, reset count and startTime
                bufferingEventLimitStartTime = currentTime;
                bufferingEventLimitCount = 0;
            }

            if (bufferingEventLimitCount < BUFFERING_EVENT_LIMIT_MAX) {
                bufferingEventLimitCount++;
                lastBufferStartTime = currentTime;
                theVideo.postPlayTrackBufferStart(getPercentage(), getVpos());
            }
        }

        // Posts the buffering length in whole seconds and clears the start marker, so a second end
        // without a new start posts nothing; a start 2500 ms ago reports 2. Tracking failures are
        // logged and not rethrown.
        private void postBufferingEnd() {
            if (lastBufferStartTime != -1) {
                try {
                    long millis = (System.currentTimeMillis() - lastBufferStartTime);
                    lastBufferStartTime = -1;
                    theVideo.postPlayTrackBufferEnd((int) (millis / 1000), getVpos());
                } catch (Exception e) {
                    Log.e(TAG, "Error trying to post buffering end event", e);
                }
            }
        }

        // Only a pause from PLAYING is acted on. It posts pause tracking, saves the current
        // position, pauses heartbeat and quartile tracking, and adds the elapsed stretch to
        // streamDuration.
        @Override
        public void onPause() {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            if (playbackState == PlaybackState.PLAYING) {
                setPlaybackState(PlaybackState.PAUSED);
                Log.d(TAG, "NativePlayer::onPause");
                if (thePlayer != null) {
                    theVideo.postPlayTrackPause(getPercentage(), getVpos());
                    thePlayer.postLastPosition(thePlayer.getPlayerImpl().getCurrentPosition());
                }
                heartbeatController.pause(true);
                if (playbackCallback != null) {
                    playbackCallback.onPause();
                }
                quartileTracker.stop();
                if (playStartTimeStamp > 0) {
                    streamDuration += (System.currentTimeMillis() - playStartTimeStamp);
                    playStartTimeStamp = -1;
                }
            }
        }

        // Runs in any state, including when onPlay calls it from PAUSED. The clock restarts only
        // if it is not already running, so a repeated resume keeps the current stretch.
        @Override
        public void onResume() {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            setPlaybackState(PlaybackState.PLAYING);
            Log.d(TAG, "NativePlayer::onResume");
            if (thePlayer != null) {
                theVideo.postPlayTrackResume(getPercentage(), getVpos());
            }
            if (heartbeatController != null) heartbeatController.pause(false);
            if (playbackCallback != null) {
                playbackCallback.onResume();
            }
            quartileTracker.start();
            if (playStartTimeStamp < 0) playStartTimeStamp = System.currentTimeMillis();
        }

        // Always hides the loading bar and stops any DRM session. The state moves to STOPPED, so
        // the caller's callback hears of the error only once, and a later onStop finds needToStop
        // false. The QOS tracker gets a default resource message when none was given.
        @Override
        @SuppressLint("DefaultLocale")
        public void onError(int what, int extra, String message) {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            String rep = String.format("%d, %d", what, extra);
            stopDrmSession();
            Log.d(TAG, "NativePlayer::onError " + rep);
            if (extra == ERROR_INTERNAL_EXTRA_NETWORK) {
                Log.d(TAG, "NativePlayer::onError Network");
                message = viewRoot.getResources().getString(R.string.network_error);
            }
            if ((playbackCallback != null) && (playbackState != PlaybackState.STOPPED)) {
                setPlaybackState(PlaybackState.STOPPED);
                playbackCallback.onError(what, extra, message);
            }
            if (mQosTracker != null) {
                if (message == null) {
                    message = viewRoot.getResources().getString(R.string.default_conviva_playback_error_message);
                }
                mQosTracker.reportError(message);
            }
        }

        // Runs once per playback and is ignored while already COMPLETED. Played seconds include
        // the running stretch when the clock is active; for example, streamDuration 30000 plus
        // 12000 ms since playStartTimeStamp gives 42. The last position is saved as the full
        // duration, and the ads controller and QOS session are released here.
        @Override
        public void onCompleted() {
            if (playbackState != PlaybackState.COMPLETED) {
                setPlaybackState(PlaybackState.COMPLETED);
                stopDrmSession();
                Log.d(TAG, "NativePlayer::onCompleted playbackCallback =" + playbackCallback);

                final int streamSeconds = (int) ((playStartTimeStamp > 0) ? (streamDuration + (System.currentTimeMillis() - playStartTimeStamp)) / 1000 : streamDuration / 1000);

                if (thePlayer != null) {
                    theVideo.postPlayTrackStop(streamSeconds, getPercentage(), getVpos());
                    thePlayer.postLastPosition(thePlayer.getPlayerImpl().getDuration());
                }
                if (playbackCallback != null) {
                    playbackCallback.onCompleted();
                }
                if (adsController != null) {
                    adsController.exit(playbackCallback);
                    adsController = null;
                }
                quartileTracker.stop();
                if (mQosTracker != null) {
                    mQosTracker.closeSession();
                    mQosTracker = null;
                }
            }
        }

        // needToStop is true only when playback got past INIT and was not already stopped or
        // completed, so stop tracking and the caller's onStop are sent once. For the cast
        // implementation, stop() also releases every helper and the caller's callback is dropped.
        // thePlayer is cleared in every case, so later buffering callbacks that check it do
        // nothing.
        @Override
        public void onStop(int lastPosition) {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            boolean needToStop = !((playbackState == PlaybackState.INIT) || (playbackState == PlaybackState.STOPPED) || (playbackState == PlaybackState.COMPLETED));
            setPlaybackState(PlaybackState.STOPPED);
            Log.d(TAG, "NativePlayer::onStop needToStop = " + needToStop);
            stopDrmSession();
            if (needToStop) {
                Log.d(TAG, "NativePlayer::onStop");

                final int streamSeconds = (int) ((playStartTimeStamp > 0) ? (streamDuration + (System.currentTimeMillis() - playStartTimeStamp)) / 1000 : streamDuration / 1000);

                theVideo.postPlayTrackStop(streamSeconds, getPercentage(), getVpos());

                if (RECORD_LAST_POSITION) {
                    thePlayer.postLastPosition(lastPosition);
                }

                if (playbackCallback != null) {
                    playbackCallback.onStop(lastPosition);
                }

                if (thePlayer.getPlayerImpl() instanceof ImplChromecastPlayer) {
                    stop(); // clear any other sessions and data left
                    playbackCallback = null;
                }
            }

            thePlayer = null;
            quartileTracker.stop();
            if (mQosTracker != null) {
                mQosTracker.closeSession();
                mQosTracker = null;
            }
        }

        // A from greater than to is reported as a rewind, anything else as forward.
        @Override
        @SuppressLint("DefaultLocale")
        public void onSeek(int from, int to) {
            String rep = String.format("%s (%d->%d)", from > to ? "rewind" : "forward", from, to);
            Log.d(TAG, "NativePlayer::onSeek " + rep);
            if (thePlayer != null) {
                theVideo.postPlayTrackSeek(from > to, getPercentage(), getVpos());
            }
            if (playbackCallback != null) {
                playbackCallback.onSeek(from, to);
            }
        }

        // Only honored while PLAYING or PAUSED. After the caller is asked for the next or previous
        // item, onCompleted moves this playback to COMPLETED and posts its stop tracking.
        @Override
        public void playNext(boolean prev) {
            if ((playbackCallback != null) && ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.PAUSED))) {
                playbackCallback.playNext(prev);
                onCompleted(); // force to update the status
            }
        }

        @Override
        public void onSendBitrateInfo(int kbps) {
            //Ignore, not used
        }

        // Buffering pauses the play-time clock and shows the loading bar when controls are
        // enabled. It is ignored once onStop has cleared thePlayer.
        @Override
        public void onBufferingStart() {
            if (thePlayer != null) {
                if (playbackCallback != null) {
                    playbackCallback.onBufferingStart();
                }
                postBufferingStart();
                if (useControls) {
                    viewRoot.findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
                }
                if (playStartTimeStamp > 0) {
                    streamDuration += (System.currentTimeMillis() - playStartTimeStamp);
                    playStartTimeStamp = -1;
                }
            }
        }

        // Restarts the play-time clock only if a buffering start had stopped it.
        @Override
        public void onBufferingEnd() {
            if (thePlayer != null) {
                if (playbackCallback != null) {
                    playbackCallback.onBufferingEnd();
                }
                postBufferingEnd();
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);

                if (playStartTimeStamp < 0) playStartTimeStamp = System.currentTimeMillis();
            }
        }

        @Override
        public void onText(String text, boolean setSubtitle) {
        }

        @Override
        public void onAdStop() {
        }

        @Override
        public void onAdStart() {
        }


    };
    /**
     * These helpers are created by play() or startVideo() and released by stop() or the callback;
     * null means none exists for the current playback.
     */
    private MediaControllerTV playerController = null;
    private SubtitleController subtitleController = null;
    private AudioController audioController = null;
    private AdsController adsController = null;
    private HeartbeatController heartbeatController = null;
    private MediaRatingController ratingService = null;
    /**
     * Set only when pause() actually paused a playing player. resume() restarts content only when
     * it is set, and always clears it.
     */
    private boolean isPausedAlready = false;
    /**
     * tracker to use
     */
    private AbstractQOSTracker mQosTracker;
    private QuartileTracker quartileTracker;
    private boolean isTVGui;
    /**
     * Fixed at construction. It gates the loading bar on buffering and at play start, and is
     * passed on to MainStreamPlayer2.
     */
    private final boolean useControls;

    public MediaPlayerManager(boolean isTVGui, boolean hasControls) {
        this.isTVGui = isTVGui;
        useControls = hasControls;
    }

    public void setPlaybackCallback(IPlayerFactory.PlayerCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public void setEpgControllerListener(EpgController.EpgControllerListener epgControllerListener) {
        this.epgControllerListener = epgControllerListener;
    }

    /**
     * Public API: get the underlying player
     */
    public IPlayerFactory.IPlayer getPlayer() {
        // Null before play() has built a player and after onStop clears thePlayer.
        return thePlayer != null ? thePlayer.getPlayerImpl() : null;
    }

    /**
     * Public API: is player playing
     */
    public boolean isPlaying() {
        // isPlaying and isLoading share the same state test, LOADED or PLAYING, and differ only in
        // whether the implementation reports that it is playing. So while a clip is loaded but not
        // yet running, isLoading is true.
        return (thePlayer != null) && (thePlayer.getPlayerImpl() != null) && ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.LOADED)) && thePlayer.getPlayerImpl().isPlaying();
    }

    public boolean isLoading() {
        return (thePlayer != null) && (thePlayer.getPlayerImpl() != null) && ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.LOADED)) && !thePlayer.getPlayerImpl().isPlaying();
    }

    public boolean isAdPlaying() {
        return (adsController != null) && adsController.isAdsPlaying();
    }

    public boolean onKeyUp(int keyCode, KeyEvent e) {
        Log.d(TAG, "api onKeyUp");
        return (thePlayer != null) && (thePlayer.getPlayerImpl() != null) && thePlayer.getPlayerImpl().onKeyUp(keyCode, e);
    }

    /**
     * Back is routed to the implementation's onKeyUp. Other keys are handled only by the ExoPlayer
     * implementation; with any other implementation they return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        Log.d(TAG, "api onKeyDown");
        boolean ret = false;
        if ((thePlayer != null) && (thePlayer.getPlayerImpl() != null)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    ret = thePlayer.getPlayerImpl().onKeyUp(keyCode, e);
                    break;
                default:
                    if (thePlayer.getPlayerImpl() instanceof ImplExoPlayer) {
                        ret = ((ImplExoPlayer) thePlayer.getPlayerImpl()).onKeyDown(keyCode, e);
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * Public API: Stop player.
     */
    public void stop() {
        // Releases the helpers first, then stops the player and closes QOS. Any exception there is
        // logged, so the view removal below still runs; that removal needs the viewRoot that
        // play() sets.
        Log.d(TAG, "api stop()");
        try {
            if (playerController != null) {
                playerController.exit();
                playerController = null;
            }
            if (subtitleController != null) {
                subtitleController.exit();
                subtitleController = null;
            }
            if (heartbeatController != null) {
                heartbeatController.exit();
                heartbeatController = null;
            }
            if (adsController != null) {
                adsController.exit(null);
                adsController = null;
            }
            if (epgController != null) {
                epgController.exit();
                epgController = null;
            }
            if ((thePlayer != null) && (thePlayer.getPlayerImpl() != null))
                thePlayer.getPlayerImpl().stopPlayback();
            if (mQosTracker != null) {
                mQosTracker.closeSession();
                mQosTracker = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stop(): Exception", e);
        }

        Log.d(TAG, "api stop() removing all views");

        ViewGroup holder = ((ViewGroup) viewRoot.findViewById(R.id.playerHolder));

        holder.removeAllViews();

        Log.d(TAG, "api stop() done");
    }

    /**
     * Public API: Pause underlying player(s). Can be called from onClick() event handler.
     */
    public void pause() {
        // Does nothing unless the implementation reports that it is playing; ads are paused too,
        // but only when one is playing.
        Log.d(TAG, "api pause");
        if ((thePlayer != null) && (thePlayer.getPlayerImpl().isPlaying())) {
            thePlayer.getPlayerImpl().pause();
            isPausedAlready = true;
            if ((adsController != null) && (adsController.isAdsPlaying())) {
                adsController.pauseAds();
            }
        }
    }

    /**
     * Public API: Resume underlying player(s). Can be called from onClick() event handler.
     */
    public void resume() {
        // Content restarts only when it was paused through pause(); a pause reported by the player
        // alone is left as is. While an ad is playing, the player is restarted and the ads resumed
        // whatever the state.
        Log.d(TAG, "api resume");
        if (playbackState == PlaybackState.PAUSED) {
            if (isPausedAlready) {
                thePlayer.getPlayerImpl().play();
            }
        }
        if ((adsController != null) && (adsController.isAdsPlaying())) {
            thePlayer.getPlayerImpl().play();
            adsController.resumeAds();
        }
        isPausedAlready = false;
    }

    /**
     * Public API: Update Ad Metadata, video state
     */
    public void updateAnalyticsMetadata(VideoAnalyticsMetadata metadata) {
        // Ignores null or equal metadata. While playing, a changed full-screen state is reposted
        // as a play event carrying the current position.
        if (metadata != null && !analyticsMetadata.equals(metadata)) {
            analyticsMetadata = metadata;
            if (theVideo != null && isPlaying()) {
                boolean isFullScreen = (metadata.getScaledVideoState() == VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);
                theVideo.postPlayTrackPlay(getPlayer().getCurrentPosition(), isFullScreen);
            }
        }
    }

    /**
     * Public API: Play a playlist
     */
    public void play(View view, Playlist playlist, long playOffset, MovieClip.URL_PREFERENCE url_preference, IPlayerFactory.ePlayerType playerType, Surface surface, boolean isNewTvLayout) {
        Log.d(TAG, "api play");
        // Reset to INIT first so the callback accepts the new player's onLoad; with a null view
        // nothing beyond these fields is set up.
        playbackState = PlaybackState.INIT;
        this.url_preference = url_preference;
        viewRoot = view;
        theVideo = playlist.getCurrentClip();
        isLive = playlist.isLive();
        if (viewRoot != null) {
            ratingService = new MediaRatingController(view.findViewById(R.id.contentRatingHolder), theVideo);

            // A touch on a live, playing stream toggles the EPG and consumes the event; other
            // touches pass through.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = false;
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (epgController != null)) {
                        if ((thePlayer != null) && (thePlayer.getPlayerImpl() != null) && thePlayer.getPlayerImpl().isLive() && thePlayer.getPlayerImpl().isPlaying()) {
                            if (epgController.isShowing()) {
                                epgController.hideEpg();
                            } else {
                                epgController.showEpg();
                            }
                            ret = true;
                        }
                    }
                    return ret;
                }
            });
            theVideoDetail = theVideo.getMovieDetail();

            thePlayer = new MainStreamPlayer2(view.getContext(), theVideo, playerType, cbContent, useControls, url_preference, isNewTvLayout);

            heartbeatController = new HeartbeatController();

            if (useControls)
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);

            // If the player rejects the video detail, setup ends here and no helpers, tracking or
            // playback are started.
            if (!thePlayer.setVideoDetail(playOffset, theVideoDetail)) {
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            } else {
                // The cast subtitle controller has no holder view and starts ticking at once;
                // other subtitle controllers start in onLoad.
                if (thePlayer.getPlayerImpl() instanceof ImplChromecastPlayer) {
                    subtitleController = new CastSubtitleController(null, theVideo);
                    subtitleController.startTickle(thePlayer.getPlayerImpl());

                } else {
                    subtitleController = new SubtitleController(view.findViewById(R.id.subtitleHolder), theVideo);
                }

                audioController = new AudioController(getContext(), thePlayer.getPlayerImpl());

                if ((thePlayer.getPlayerImpl() instanceof ImplExoPlayer) && (surface != null)) {
                    ((ImplExoPlayer) thePlayer.getPlayerImpl()).setSurface(surface);
                }

                if (isTVGui) {
                    playerController = new MediaControllerTV(viewRoot, cbContent);
                    playerController.init(playlist);
                    thePlayer.getPlayerImpl().setMediaController2(playerController);
                    playerController.setExternalCC(subtitleController);

                    // The EPG variant comes from the app-wide EPG type, and only the now-only
                    // guide receives the listener.
                    if (AppConsts.getEpgType() == AppConsts.EPG_MINI_GUIDE_NOW) {
                        epgController = new LiveEpgNow(view, theVideo, playerController);
                        epgController.setListener(epgControllerListener);
                    } else if (AppConsts.getEpgType() == AppConsts.EPG_MINI_GUIDE_NOW_NEXT_LATER) {
                        epgController = new LiveEpgNowNextLater(view, theVideo, playerController);
                    } else {
                        epgController = new EpgController(view, theVideo);
                    }
                } else {
                    View view1 = viewRoot.findViewById(R.id.playerControlHolder);
                    view1.setVisibility(View.GONE);
                    // On mobile the CC menu is wired only when the clip has closed captions, but
                    // the enabled state always follows the stored CC setting.
                    MobileClosedCaptionSettings ccSettings = new MobileClosedCaptionSettings();
                    ccSettings.init(viewRoot.getContext());
                    if (shouldShowCCMenu(theVideo)) {
                        subtitleController.setCloseCaptionSettings(ccSettings, viewRoot.getContext());
                    }
                    subtitleController.enableCC(ccSettings.getStatus() == ClosedCaptionSettings.STATUS.ENABLED);
                }
                // Without DRM metadata the clip's cookie is applied and the video starts now. With
                // DRM, startVideo waits until DRMMonitor reports status 0. If the DRM library
                // failed to initialize, playback ends in onError instead.
                DrmMetadata drmMetadata = theVideo.getDRMMetadata();
                if (drmMetadata == null) {
                    thePlayer.getPlayerImpl().setCookie(theVideoDetail.getCookie());
                    startVideo();
                } else {
                    DrmService drmService = DrmService.getDrmService(drmMetadata.getDRMType());
                    if (drmService.getState() != DrmService.DRM_SERVICE_STATE.INIT_ERROR) {
                        drmMonitor = new DRMMonitor();
                        drmService.registerDrmListener(drmMonitor);
                        drmService.play(drmMetadata);
                    } else {
                        cbContent.onError(ERROR_INTERNAL_WHAT, ERROR_INTERNAL_DRM_FAILIURE, "Unknown DRM Library Failure");
                        if (mQosTracker != null)
                            mQosTracker.reportError("Unknown DRM Library Failure");
                    }
                }
                // A parent playlist gets its own play event at position 0.
                if (playlist.getParent() != null)
                    playlist.getParent().postPlayTrackPlay(0, analyticsMetadata.getScaledVideoState() == VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);
            }
        }
    }

    /**
     * Reads theVideoDetail set by play() rather than its argument; any closed caption type other
     * than none shows the menu.
     */
    private boolean shouldShowCCMenu(MovieClip movieClip){
        return theVideoDetail.getClosedCaptionType() != MovieClip.MovieDetail.eClosedCaptionType.none;
    }
    /**
     * These static helpers return false or do nothing when no EPG controller exists.
     */
    public static boolean isEpgEnabled() {
        return (epgController != null) ? epgController.isShowing() : false;
    }

    public static boolean isEpgAvailable() {
        return (epgController != null) ? epgController.isAvailable() : false;
    }

    public static void hideEpg() {
        if (epgController != null) {
            epgController.hideEpg();
        }
    }

    public static void showEpg() {
        if (epgController != null) {
            epgController.showEpg();
        }
    }

    /**
     * During an ad the rating badge, subtitle text and loading bar are hidden. QOS is told the
     * content position and the clip duration at the ad break.
     */
    @Override
    public void onAdStart() {
        if (mQosTracker != null)
            mQosTracker.notifyAdStart(thePlayer.getPlayerImpl().getCurrentPosition(), theVideo.getDuration());
        if (playbackCallback != null) {
            playbackCallback.onAdStart();
        }
        if (ratingService != null) ratingService.displayContentRating(false, true);
        if (subtitleController != null) {
            subtitleController.setText(null, true);
        }
        viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
    }

    /**
     * After an ad the rating badge reappears. It uses the large logo when the ad started at 0,
     * ended at 0, or ended at a multiple of 3600, and the medium logo otherwise. For example, an
     * end of 7200 gives large, while a start of 600 with an end of 1200 gives medium.
     */
    @Override
    public void onAdStop(int adStartTime, int adEndTime) {
        if (mQosTracker != null) mQosTracker.notifyAdEnd();
        if (playbackCallback != null) {
            playbackCallback.onAdStop();
        }
        if (ratingService != null) {
            if (adStartTime == 0) {
                ratingService.displayContentRating(true, true);
            } else if (adEndTime == 0) {
                ratingService.displayContentRating(true, true);
            } else if ((adEndTime % 3600) == 0) {
                ratingService.displayContentRating(true, true);
            } else {
                ratingService.displayContentRating(true, false);
            }
        }
        if (subtitleController != null) {
            subtitleController.setText(null, true);
        }
    }


    /**
     * start the video once it is ready to play (after DRM, if any)
     */
    private void startVideo() {
        // Runs once the clip can be played, either straight from play() or after DRM success. It
        // resets the buffering marker, builds quartile tracking, hands cbContent to the
        // implementation, starts ads from the saved resume point and creates the QOS tracker.
        lastBufferStartTime = -1;
        quartileTracker = new QuartileTracker(thePlayer.getPlayerImpl(), theVideo);
        thePlayer.getPlayerImpl().init(viewRoot, theVideo, cbContent);

        adsController = new AdsController(theVideoDetail.getAdsType(), thePlayer.lastWatchedMs, thePlayer.getPlayerImpl(), theVideo, viewRoot, url_preference, this);
        adsController.startTickle(thePlayer.lastWatchedMs);

        mQosTracker = AbstractQOSTracker.create(getContext(), theVideo);

        // Only this tracker subtype is bound to the player and ads and has its session opened
        // here.
        if (mQosTracker instanceof QOSTrackerConviva) {
            mQosTracker.setPlayerInterface(thePlayer.getPlayerImpl(), adsController);
            mQosTracker.startSession();
            mQosTracker.attachPlayer();
        }
    }

    /**
     * Stop the DRM session
     */
    private void stopDrmSession() {
        // Keyed on drmMonitor, so repeated calls from onError, onCompleted and onStop stop the
        // session once. The listener is unregistered before the session stops.
        if (drmMonitor != null) {
            DrmService drmService = DrmService.getDrmService(theVideo.getDRMMetadata().getDRMType());
            drmService.unregisterDrmListener(drmMonitor);
            drmService.stopSession();
            drmMonitor = null;
        }
    }

    public SubtitleController getSubtitleController() {
        return subtitleController;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public Context getContext() {
        return viewRoot.getContext();
    }

    /**
     * Receives DRM results for one play(); the drmMonitor == this check drops updates for a
     * monitor that was stopped or replaced.
     */
    private class DRMMonitor implements IDrmMonitor {

        @Override
        public void onDrmUpdate(int status, String message, int messageInt) {
            if (drmMonitor == this) {
                String errorMsg = null;
                Resources res = viewRoot.getContext().getResources();

                // Status 0 starts the video and leaves errorMsg null. Status 2, 5, and 7 or 8 pick
                // dedicated messages, and any other status picks the general one.
                switch (status) {
                    case 0:
                        startVideo();
                        break;
                    case 2:
                        errorMsg = res.getString(R.string.drm_error_not_authorized);
                        break;
                    case 5:
                        errorMsg = res.getString(R.string.drm_error_not_activation);
                        break;
                    case 7:
                    case 8:
                        errorMsg = res.getString(R.string.drm_error_not_quota_exceeded);
                        break;
                    default:
                        errorMsg = res.getString(R.string.drm_error_general);
                        break;
                }

                if (errorMsg != null) {
                    // The code is appended in hex, so a messageInt of 255 adds " [ff]".
                    errorMsg += " [" + Integer.toHexString(messageInt) + "]";
                    cbContent.onError(ERROR_INTERNAL_WHAT, ERROR_INTERNAL_DRM_FAILIURE, errorMsg);
                    if (mQosTracker != null) mQosTracker.reportError(errorMsg);
                }
            }
        }
    }

    /**
     * Shows the clip's rating logo for 15 seconds. The Timer fires on its own thread, so the hide
     * is posted through a Handler bound to the thread that built this controller.
     */
    class MediaRatingController {
        Handler handler = new Handler();
        Context ctx;
        MovieClip movie;
        Timer timer;
        View rateRoot;
        AsyncImageView contentImage;

        MediaRatingController(View root, MovieClip movie) {
            rateRoot = root;
            contentImage = (AsyncImageView) root.findViewById(R.id.ratingImage);
            this.movie = movie;
            ctx = root.getContext();
        }

        public void displayContentRating(boolean enable, boolean isPrev) {
            String logo;

            // A show_rating channel option of 0, the default passed here, turns the badge off
            // entirely.
            if (Channel.getInstance().getOptionInt("show_rating", 0) == 0) return;

            // Cancelling the pending timer keeps only one hide scheduled at a time, so a newer
            // badge gets its full 15 seconds.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (isPrev) {
                logo = movie.getRatingLogoLarge();
            } else {
                logo = movie.getRatingLogoMedium();
            }
            if ((logo != null) && (!logo.isEmpty()) && (enable == true)) {
                contentImage.setImageBitmapAsync(logo);
                rateRoot.setVisibility(View.VISIBLE);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                rateRoot.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 15 * 1000);
            } else {
                rateRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Goes INIT to LOADED on load and to PLAYING on play or resume, PLAYING to PAUSED, and to
     * STOPPED or COMPLETED on error, stop or completion; play() resets it to INIT.
     */
    private enum PlaybackState {
        INIT, LOADED, STOPPED, PAUSED, PLAYING, COMPLETED
    }
}
