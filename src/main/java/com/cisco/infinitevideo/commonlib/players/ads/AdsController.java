/*
 * Picks one ad engine by type when constructed and forwards start, pause, resume and exit calls to
 * it, doing nothing while the engine is null. The nested abstract engine holds the state the
 * concrete engines share: the player, the clip, the ad container view found under the player root,
 * the playing flag and the callback saved while ads take over the player. exit runs the post-roll
 * hook, tears the engine down and drops it, so every later call becomes a no-op.
 */
package com.cisco.infinitevideo.commonlib.players.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.ima.ImaController;
import com.cisco.infinitevideo.commonlib.players.ads.ssai.SsaiController;
import com.cisco.infinitevideo.commonlib.players.ads.vmap.VmapController;

public class AdsController {
    /**
     * Stays null if the type matches no case, which turns every public method into a no-op and
     * makes isAdsPlaying false.
     */
    private AdsEngine engine = null;

    public AdsController(MovieClip.MovieDetail.AdsEngineType adsEngineType, int startPosition,
                         IPlayerFactory.IPlayer implPlayer, MovieClip video, View playerRoot, MovieClip.URL_PREFERENCE preference, AdsEngine.OnAdsEventListener listener) {
        // A null type throws NullPointerException from this enum switch.
        switch (adsEngineType) {
            case ima:
                engine = new ImaController(implPlayer, startPosition, video, playerRoot, preference, listener);
                break;
            case vmap:
                engine = new VmapController(implPlayer, startPosition, video, playerRoot, preference, listener);
                break;
            case ssai:
                engine = new SsaiController(implPlayer, startPosition, video, playerRoot, preference, listener);
                break;
        }
    }

    public void startTickle(long nResumePosition) {
        if (engine != null) {
            // The long position is cast to int; values outside the int range wrap.
            engine.startTickle((int)nResumePosition);
        }
    }

    public void exit(IPlayerFactory.PlayerCallback playerCallback) {
        if (engine != null) {
            if (playerCallback != null) {
                // The post-roll hook runs before teardown so the caller's callback still hears
                // completion; the base version calls onCompleted at once.
                engine.postRoll(playerCallback);
            }
            // IMA teardown goes through destroy instead of stopAds, so its playing flag and
            // container visibility are left as they are; VMAP gets stopTickle before stopAds.
            if (engine instanceof ImaController) {
                ((ImaController) engine).destroy();
            } else {
                if (engine instanceof VmapController) {
                    ((VmapController) engine).stopTickle();
                }
                engine.stopAds();
            }
            // Dropping the engine makes every later call a no-op and isAdsPlaying false.
            engine = null;
        }
    }

    public boolean isAdsPlaying() {
        return engine != null && engine.isAdPlaying;
    }

    public void pauseAds() {
        if (engine != null) {
            engine.pauseAds();
        }
    }

    public void resumeAds() {
        if (engine != null) {
            engine.resumeAds();
        }
    }

    public static abstract class AdsEngine {
        protected final MovieClip.URL_PREFERENCE url_preference;
        protected ViewGroup adsRoot;
        protected MovieClip video;
        protected IPlayerFactory.IPlayer implPlayer;
        /**
         * Set by startAds and cleared by stopAds; AdsController.isAdsPlaying reads it.
         */
        protected boolean isAdPlaying;
        /**
         * Records the argument last given to startAds; zero until then.
         */
        protected int adBreakPosition;
        protected int startPosition;
        protected View playerRoot;
        protected AdPlayerCallback cbAds;
        /**
         * The player's callback saved when an engine installs cbAds, kept so it can be put back
         * when content resumes.
         */
        protected IPlayerFactory.PlayerCallback cbPrevious = null;
        protected OnAdsEventListener adsEventListener = null;
        public AdsEngine(IPlayerFactory.IPlayer implPlayer, int startPosition, MovieClip video, View playerRoot, MovieClip.URL_PREFERENCE url_preference, OnAdsEventListener adsEventListener) {
            adBreakPosition = 0;
            this.implPlayer = implPlayer;
            this.video = video;
            this.playerRoot = playerRoot;
            this.startPosition = startPosition;
            // playerRoot must be non-null and hold a ViewGroup with this id, because startAds and
            // stopAds use adsRoot without a null check.
            adsRoot = (ViewGroup) playerRoot.findViewById(R.id.adUiContainer);
            this.adsEventListener = adsEventListener;
            this.url_preference = url_preference;
        }

        protected void startAds(int dummy) {
            isAdPlaying = true;
            adsRoot.setVisibility(View.VISIBLE);
            adBreakPosition = dummy;
        }

        protected void stopAds() {
            isAdPlaying = false;
            adsRoot.setVisibility(View.GONE);
        }

        /**
         * Empty here, so AdsController.resumeAds and pauseAds do nothing for an engine that does
         * not override these.
         */
        protected void resumeAds() {
        }

        protected void pauseAds() {
        }

        public abstract void startTickle(int nResumePosition);

        public void postRoll(IPlayerFactory.PlayerCallback cbPlay) {
            // With no post-roll ad the callback is told of completion right away; a null callback
            // is ignored.
            if (cbPlay != null) {
                cbPlay.onCompleted();
            }
        }
        // Formats seconds as m:ss; an hour or more gives "invalid"
        protected String getDurationText(int nDuration) {
            String szDuration;
            if (nDuration < 60)
                szDuration = String.format("0:%02d", nDuration);
            else if (nDuration < 3600) {
                int min = nDuration / 60;
                // Example: 125 gives min 2 and 125 - 120 = 5 seconds, so "2:05".
                szDuration = String.format("%d:%02d", min, nDuration - min * 60);
            }
            else
                szDuration = "invalid";
            return szDuration;
        }

        public static interface OnAdsEventListener {
            public void onAdStart();
            /**
             * Receives the total number of ad breaks and the index of the break that ended.
             */
            public void onAdStop(int adBreaksTotal, int adBreakIndex);
        }

        /**
         * An inner class, so each instance belongs to one engine; the defaults only log or do
         * nothing, and engines install a subclass on the player while an ad runs.
         */
        public abstract class AdPlayerCallback implements IPlayerFactory.PlayerCallback {
            protected View playerRoot;
            public AdPlayerCallback(View playerRoot) {
                this.playerRoot = playerRoot;
            }

            @Override
            public void onLoad() {
                Log.d(AdsController.class.getName(), "NativePlayer::onLoad Ads");
            }

            @Override
            public void onPlay() {
                Log.d(AdsController.class.getName(), "NativePlayer::onPlay Ads");
            }

            @Override
            public void onPause() {
                Log.d(AdsController.class.getName(), "NativePlayer::onPause Ads");
            }

            @Override
            public void onResume() {
                Log.d(AdsController.class.getName(), "NativePlayer::onResume Ads");
            }

            @Override
            public void onCompleted() {
                Log.d(AdsController.class.getName(), "NativePlayer::onCompleted Ads");
            }

            @Override
            public void onError(int what, int extra, String message) {
                Log.d(AdsController.class.getName(), "NativePlayer::onError Ads");
            }

            @Override
            public void onStop(int nLastPosition) {
                Log.d(AdsController.class.getName(), "NativePlayer::onStop Ads");
            }

            @Override
            public void playNext(boolean bQueueUp) {

            }

            @Override
            public void onAdStart() {

            }

            @Override
            public void onAdStop() {

            }

            @Override
            public void onText(String szMsg, boolean bHideContent) {
            }

            @Override
            public void onSeek(int nCurrentPosition, int nSeekPosition) {
            }

        }
    }
}
