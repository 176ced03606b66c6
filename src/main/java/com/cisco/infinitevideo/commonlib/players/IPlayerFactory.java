package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;

import java.util.List;

/**
 * Parent player classes to abstract differences in Exo and Native player
 */
public class IPlayerFactory {

    /**
     * This is each video player (Exo, NativePlayer). Customize
     * these actions here, and then return a custom Player.PlayerCallback with the necessary
     * functionality. The IPlayer will call the corresponding Callback action
     * when something happens.
     */

    @SuppressWarnings("unused")
    public enum ePlayerType {
        eNative,
        eExo,
        eChromecast
    }

    /**
     * Implementations report state changes through this; HeartbeatController also reports
     * heartbeat failures through onError.
     */
    public interface PlayerCallback {
        // Runs when player is done loading
        void onLoad();

        // Runs when player is done playing
        void onCompleted();

        // Delivers text from the player, e.g. closed captions
        void onText(String text, boolean bClosedCaption);

        // Helpful callback for sending bitrate heartbeats
        void onSendBitrateInfo(int activeBitRate);

        // Runs when player has paused
        void onPause();

        // Runs when player has resumed
        void onResume();

        // Runs when player has started
        void onPlay();

        // Runs when player has stopped
        void onStop(int lastPosition);

        // Runs when player has started buffering
        void onBufferingStart();

        // Runs when player has finished buffering
        void onBufferingEnd();

        // Runs when player has seeked forward or backward
        void onSeek(int last, int current);

        // Runs when player had an error
        void onError(int errorCode,int errorType, String message);

        void playNext(boolean stopped);

        void onAdStart();

        void onAdStop();
    }

    /**
     * Expected order: construct, init, then cookie, license URL and media controller setup, then
     * setVideoPath, then playback controls, with destroy last.
     */
    public interface IPlayer {
        void addListener(PlayerCallback callback);

        void removeListener(PlayerCallback callback);

        /**
         * Call this method immediately after constructor
         */
        void init(View root, final MovieClip bestUrl, PlayerCallback callback);

        /**
         * Returns the MovieClip.eStreamType values this Player supports
         */
        List<MovieClip.eStreamType> getSupportedStreamTypes();

        /**
         * Resets the player. Starts the stream. Call this before anything else
         * Please set {@link #setPlayreadyLAUrl(String)} and {@link #setCookie(String)} prior to
         * making this call
         *
         * @param url      url
         * @param status   start position
         * @param bestUrl  the clip to play
         */
        void setVideoPath(String url, final int status, MovieClip bestUrl);

        //Sets cookie
        void setCookie(String cookies);

        /**
         * Sets playready License Acquisition Url
         */
        void setPlayreadyLAUrl(String laUrl);

        /**
         * Send keys to the player media controller
         */
        boolean onKeyUp(int keyCode, KeyEvent event);

        /**
         * Performs last minute clean up of player
         */
        void destroy();

        /**
         * Sets the PlayerCallback and returns it
         */
        PlayerCallback setCallback(PlayerCallback playerCallback);

        /**
         * Returns the current media position in msec
         */
        int getCurrentPosition();

        /**
         * Returns the current media duration in msec
         */
        int getDuration();

        /**
         * Main functionality play player actions
         * pause()
         * stopPlayback()
         * play()
         * seekTo()
         * destroy()
         */
        void pause();

        /*
        * This is to stop player but not to destroy the player itself.
        * */
        void stopPlayback();

        /**
         * Target position is in milliseconds.
         */
        void seekTo(int msec);

        void play();

        /**
         * If using NativeVideoView you must set a mediaController2 to get a MediaControl.
         * Call this before calling setVideoPath
         */
        void setMediaController2(MediaControllerTV mediaController2);

        /**
         * Call before calling  setVideoPath
         */
        void enableMediaController(boolean b);

        /**
         * see mediaPlayer.isPlaying()
         */
        boolean isPlaying();

        boolean isPaused();

        boolean isLive();

        /**
         * Returns the underlying engine object, so callers must cast it to the implementation's
         * type; the Chromecast player returns itself.
         */
        Object getPlayer();

        //Use to set closed captioning
        void setClosedCaptionTrack(LanguageTrack audioTrack);

        List<LanguageTrack> getClosedCaptionTracks();

        //Use to get audio languages
        List<LanguageTrack> getAudioTracks();

        void setAudioTrack(LanguageTrack audioTrack);
    }

    /**
     * bestUrlPref is used only by the Chromecast player, and immediatePlay and newUIFlow only by
     * Exo.
     */
    public static IPlayer createPlayer(ePlayerType ePlayerType, Context ctx,
                                       MovieClip bestUrlPref, boolean immediatePlay,
                                       MovieClip.URL_PREFERENCE url_preference, boolean newUIFlow) {
        // Order matters: an explicit Exo or Chromecast request wins. Any other type, eNative
        // included, goes through the device checks, so eNative can still yield Exo.
        if (ePlayerType == IPlayerFactory.ePlayerType.eExo) {
            return new ImplExoPlayer(ctx, immediatePlay, newUIFlow);
        } else if (ePlayerType == IPlayerFactory.ePlayerType.eChromecast) {
            // The Chromecast player keeps this clip; its init ignores the clip argument.
            return new ImplChromecastPlayer(ctx, bestUrlPref);
        } else if ((Build.MANUFACTURER.equalsIgnoreCase("amazon")) &&
                ((Build.MODEL.equalsIgnoreCase("KFAPWA")
                        || Build.MODEL.equalsIgnoreCase("KFAPWI")
                        || Build.MODEL.equalsIgnoreCase("KFSOWI")
                        || Build.MODEL.equalsIgnoreCase("KFTHWA")
                        || Build.MODEL.equalsIgnoreCase("KFTHWI")))) {//prefer native player on Amazon Fires
            // The listed device models get the native player even on newer API levels, so this
            // check has to stay ahead of the SDK test.
            return new ImplNativePlayer(ctx);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Reached only above API 15; older releases fall back to the native player.
            return new ImplExoPlayer(ctx, immediatePlay, newUIFlow);
        } else {
            return new ImplNativePlayer(ctx);
        }
    }
}
