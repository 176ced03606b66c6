/*
 * Runs IMA SDK ads on the app's own player by acting as the SDK's VideoAdPlayer, loading each ad
 * URL into the same player that then plays the content. startTickle either starts content at once
 * (no VAST tag, or a Chromecast player) or builds the display container, loader and request; the
 * loaded manager is initialized, then started on LOADED. CONTENT_PAUSE_REQUESTED installs the ad
 * callback and stops content, saving its position, while CONTENT_RESUME_REQUESTED or an ad error
 * puts back the previous callback and reloads the content URL at the saved or start position. The
 * inner callback relays player events to the SDK callbacks and the ads listener, and tracking
 * percentages are posted to the clip at start, quartiles and end.
 */
package com.cisco.infinitevideo.commonlib.players.ads.ima;

import android.util.Log;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplChromecastPlayer;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImaController extends AdsController.AdsEngine implements VideoAdPlayer, AdErrorEvent.AdErrorListener
        , AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {
    private static final String TAG = ImaController.class.getName();

    /**
     * Callbacks the SDK registers; AdPlayerCallback2 relays each player event to all of them with
     * the current mAdMediaInfo.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>();
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdDisplayContainer mAdDisplayContainer;
    AdsRequest request;
    private String mAdTitleName;
    private AdMediaInfo mAdMediaInfo;
    /**
     * Set by resumeVideo; onAdError reads it so an error after content began does not reload the
     * content.
     */
    private boolean mContentStarted;
    /**
     * -1 means no content position was saved, and resumeVideo then falls back to startPosition.
     */
    private int mContentPosition = -1;

    public ImaController(IPlayerFactory.IPlayer implPlayer, int startPosition, MovieClip video, View playerRoot, MovieClip.URL_PREFERENCE url_preference, OnAdsEventListener adsEventListener) {
        super(implPlayer, startPosition, video, playerRoot, url_preference, adsEventListener);
        // Built here, before any ad, so startAds can install it on the player.
        cbAds = new AdPlayerCallback2(playerRoot);
    }

    @Override
    public void startTickle(int nResumePosition) {
        String szAdTagUrl = video.getVastTag();
        // Without a tag, or on a Chromecast player, no ads are requested and content starts
        // directly.
        if (szAdTagUrl == null || szAdTagUrl.isEmpty() || (implPlayer instanceof ImplChromecastPlayer)) {
            resumeVideo();
        } else {
            // Create an AdsLoader.
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            mAdDisplayContainer.setPlayer(this);
            mAdDisplayContainer.setAdContainer(adsRoot);
            // The loader gets the application context taken from the ad container.
            mAdsLoader = mSdkFactory.createAdsLoader(adsRoot.getContext().getApplicationContext(), mSdkFactory.createImaSdkSettings(), mAdDisplayContainer);
            // Add listeners for when ads are loaded and for errors.
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
            // Request video ads.
           request = mSdkFactory.createAdsRequest();
            request.setAdTagUrl(szAdTagUrl);
            // Content progress is reported as not ready while an ad plays or the duration is not
            // yet known (zero or less), so ad positions are never handed to the SDK as content
            // progress.
            request.setContentProgressProvider(new ContentProgressProvider() {
                @Override
                public VideoProgressUpdate getContentProgress() {

                    if (isAdPlaying || implPlayer.getDuration() <= 0)
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;

                    return new VideoProgressUpdate(implPlayer.getCurrentPosition(),
                            implPlayer.getDuration());
                }
            });
            // The answer comes back through onAdsManagerLoaded or onAdError.
            mAdsLoader.requestAds(request);
        }
    }

    /**
     * Listeners are removed first so no SDK event reaches this object mid-teardown; each SDK field
     * is null-checked, so this also works after startTickle went straight to content.
     */
    public void destroy() {
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader.removeAdsLoadedListener(this);
            mAdsLoader.contentComplete();
        }
        if (mAdDisplayContainer != null) {
            mAdDisplayContainer.setPlayer(null);
            mAdDisplayContainer.setAdContainer(null);
        }
        if(request!=null)
            request=null;
 		 
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
        mAdCallbacks.clear();
        // With the listener cleared, AdPlayerCallback2 no longer reports ad start or stop.
        adsEventListener = null;
        mAdsManager = null;
        mSdkFactory = null;
        mAdsLoader = null;
        mAdDisplayContainer = null;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Mirror of the content progress rule: real progress only while an ad plays and the
        // duration is known.
        return isAdPlaying && implPlayer.getDuration() > 0 ?
                new VideoProgressUpdate(implPlayer.getCurrentPosition(), implPlayer.getDuration()) :
                VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        mAdMediaInfo = adMediaInfo;
        String url = adMediaInfo.getUrl();
        isAdPlaying = true;
        Log.d(TAG, "AdPlayManager::loadAd " + url);
        // The ad is loaded into the content player from position 0 and with no clip attached.
        implPlayer.setVideoPath(url, 0, null);
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        Log.d(TAG, "AdPlayManager::pauseAd");
        implPlayer.pause();
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        Log.d(TAG, "AdPlayManager::playAd");
        if (implPlayer.isPaused()) {
            implPlayer.play(); // the ad paused by pauseAd goes on
        }
    }

    public void resumeAd() {
        Log.d(TAG, "AdPlayManager::resumeAd");
        // Throws NullPointerException if the manager is null, as it is after ALL_ADS_COMPLETED or
        // destroy.
        mAdsManager.resume();
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        Log.d(TAG, "AdPlayManager::stopAd");
        implPlayer.stopPlayback();
    }

    @Override
    public void release() {
    }

    @Override
    public int getVolume() {
        // A fixed full volume is reported whatever the player's level.
        return 100;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d(TAG, "Ad Event: " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback.
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // The break position passed is always 0; the ad title is kept for every later
                // tracking post of this ad.
                startAds(0);
                mAdTitleName = adEvent.getAd().getTitle();
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad00, mAdTitleName);
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the SDK wants to
                // resume content.
                stopAds();
                isAdPlaying = false;
                // End-of-ad tracking uses the title saved at the pause request.
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad100, mAdTitleName);
                break;
            case ALL_ADS_COMPLETED:
                Log.d(TAG, "Ad Manager destroyed");
                // The manager is released once all ads finish; resumeAd would fail after this.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            case FIRST_QUARTILE:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad25, mAdTitleName);
                break;
            case MIDPOINT:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad50, mAdTitleName);
                break;
            case THIRD_QUARTILE:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad75, mAdTitleName);
                break;
            default:
                break;
        }
    }

    /**
     * This event is raised when the AdsLoader has successfully loaded ads.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.d(TAG, "Ad Manager: starts");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        AdsRenderingSettings adsRenderingSettings =
                ImaSdkFactory.getInstance().createAdsRenderingSettings();
        // Ads are limited to MP4 and HLS media.
        String[] asMimeTypes = {"video/mp4", "application/x-mpegURL"};
        adsRenderingSettings.setMimeTypes(Arrays.asList(asMimeTypes));
        mAdsManager.init(adsRenderingSettings);
    }

    @Override
    public void onAdError(AdErrorEvent adEvent) {
        Log.d(TAG, "Ad Error: " + adEvent.getError().getMessage());
        // An error during an ad ends it, and stopAds resumes content; an error before any ad and
        // before content started starts content directly; otherwise it is only logged.
        if (isAdPlaying) {
            stopAds();
        } else if (!mContentStarted) {
            resumeVideo();
        }
    }

    @Override
    protected void startAds(int dummy) {
        // The argument is ignored and 0 is always recorded.
        super.startAds(0);
        // The content callback is saved for resumeVideo, and player events go to AdPlayerCallback2
        // while the ad runs.
        cbPrevious = implPlayer.setCallback(cbAds);
        if (implPlayer.isPlaying())
		{
            // A position is saved only when content was playing, so a pre-roll leaves -1 and
            // content starts at startPosition, while content stopped at 90000 resumes at 90000.
            mContentPosition = implPlayer.getCurrentPosition();
            implPlayer.stopPlayback(); 
		}
        // Media controls stay off during ads; resumeVideo turns them back on.
        implPlayer.enableMediaController(false);
    }

    @Override
    protected void stopAds() {
        // The flag is read before super clears it, so content is reloaded only when an ad was
        // running and a repeat stopAds does nothing more.
        boolean bResume = isAdPlaying;
        super.stopAds();
        if (bResume)
            resumeVideo();
    }

    private void resumeVideo() {
        Log.d(TAG, "Ads: preroll completes, start the content, " + video.getUrl(url_preference, implPlayer.getSupportedStreamTypes()));
        // cbPrevious is null when no ad ran, and then the player keeps the callback it has;
        // otherwise the content callback is restored and told buffering has started.
        if (cbPrevious != null) {
            implPlayer.setCallback(cbPrevious);
            cbPrevious.onBufferingStart();
        }
        // Example: with mContentPosition -1 and startPosition 30000 the content loads at 30000;
        // with a saved 90000 it loads at 90000.
        implPlayer.setVideoPath(video.getUrl(url_preference, implPlayer.getSupportedStreamTypes()), mContentPosition >= 0 ? mContentPosition : startPosition, video);
        implPlayer.enableMediaController(true);
        // Cleared so a later resumeVideo does not install a stale callback.
        cbPrevious = null;
        mContentStarted = true;
    }

    private class AdPlayerCallback2 extends AdsController.AdsEngine.AdPlayerCallback {
        public AdPlayerCallback2(View playerRoot) {
            super(playerRoot);
        }

        @Override
        public void onLoad() {
            super.onLoad();
        }

        @Override
        public void onPlay() {
            // SDK callbacks hear of playback before the ads listener is told an ad started.
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPlay(mAdMediaInfo);
            }
            if (adsEventListener != null)
                adsEventListener.onAdStart();
            super.onPlay();
        }

        @Override
        public void onPause() {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPause(mAdMediaInfo);
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onResume(mAdMediaInfo);
            }
            super.onResume();
        }

        @Override
        public void onCompleted() {
            // Both completion and stop report the ad as ended and send onAdStop(0, 0), as break
            // totals are not tracked here.
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onEnded(mAdMediaInfo);
            }
            if (adsEventListener != null)
                adsEventListener.onAdStop(0, 0);
            super.onCompleted();
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onText(String szMsg, boolean bHideContent) {
        }

        @Override
        public void onError(int what, int extra, String message) {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onError(mAdMediaInfo);
            }
            super.onError(what, extra, message);
        }

        @Override
        public void onStop(int nLastPosition) {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onEnded(mAdMediaInfo);
            }
            if (adsEventListener != null)
                adsEventListener.onAdStop(0, 0);
            super.onStop(nLastPosition);
        }

        @Override
        public void playNext(boolean bQueueUp) {

        }

        @Override
        public void onSendBitrateInfo(int bitrate) {

        }

        @Override
        public void onSeek(int nCurrentPosition, int nSeekPosition) {
            super.onSeek(nCurrentPosition, nSeekPosition);
        }
    }
}
