/*
 * Plays VMAP-scheduled video ads around a content clip on the same player. The ad schedule is read
 * from a bundled asset into a VmapDoc when the controller is built. startTickle's timer asks getAd
 * for an ad break at the resume point and at each new whole second of content. A found ad swaps
 * the player's callback to AdPlayerCallback2 and plays the ad URL. stopAds then reloads the
 * content, or hands a post-roll back to the base class, and AdPlayerCallback2 seeks to the break
 * and restores the saved callback. VAST and VMAP tracking URLs are posted at each stage.
 */
package com.cisco.infinitevideo.commonlib.players.ads.vmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class VmapController extends AdsController.AdsEngine {

    private static final String TAG = VmapController.class.getName();
    
    /**
     * Public keys of the map that getAd returns; startAds and playbackAd read the URL, skip
     * offset, duration and title through them.
     */
    public static final String AD_URL = "url";
    public static final String AD_SKIPOFFSET = "skipoffset";
    public static final String AD_DURATION = "duration";
    public static final String AD_TITLE = "title";

    /**
     * Keys for the raw AdBreak, Ad and Creative objects in the same map, used for tracking URLs
     * and the impression.
     */
    static final String AD_ADB = "AdBreak";
    static final String AD_AD = "Ad";
    static final String AD_CREATIVE = "Creative";

    VmapDoc doc;
    Button skipButton;
    Button adTitle;
    /**
     * VAST progress step of the current ad, from 0 (nothing sent) to 5 (complete sent); startAds
     * resets it to 0.
     */
    int adProgressState = 0;
    
    private Timer mTickleTimer;
    /**
     * The ad now scheduled or playing; null means content is playing and the tickle keeps polling
     * for breaks.
     */
    private HashMap<String, Object> currAd = null;
    /**
     * Created on the constructing thread, so the timer's work is posted back to that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Set only by postRoll; a non-null value makes stopAds finish through the base class's
     * post-roll instead of reloading content.
     */
    private IPlayerFactory.PlayerCallback postRollCallback = null;
    
    /**
     * Returns null when the schedule is missing or unloaded, no break has ads for this second, or
     * the chosen ad has no creative.
     */
    public HashMap<String, Object> getAd(int atSecond, int duration) {
        HashMap<String, Object> ad = new HashMap<String, Object>();
        if (doc == null || !doc.loaded || doc.entryList == null)
            return null;
        
        Vast3Doc vast = null;
        VmapDoc.AdBreak adb = null;
        // Breaks are tried in list order and the first one yielding a non-empty VAST document
        // wins; inside the loop the local doc is that VAST document, not the VMAP field.
        for (int i = 0; i < doc.entryList.size(); i++) {
            adb = doc.entryList.get(i);
            Vast3Doc doc = adb.getVastDoc(atSecond, duration);
            if (doc != null && doc.ads.size() != 0) {
                vast = doc;
                break;
            }
        }
        if (vast == null || vast.ads.size() == 0)
            return null;
        
        // Only the first ad of the break and a single creative are used.
        Vast3Doc.Ad aAd = vast.ads.get(0);
        ad.put(VmapController.AD_ADB, adb);
        ad.put(VmapController.AD_AD, aAd);
        ad.put(VmapController.AD_TITLE, aAd.adTitle);

        Vast3Doc.Creative cr = aAd.getOneCreative();
        if (cr == null)
            return null;
        ad.put(VmapController.AD_CREATIVE, cr);
        ad.put(VmapController.AD_SKIPOFFSET, cr.skipoffset);
        ad.put(VmapController.AD_DURATION, cr.duration);
        // An mp4 media file is preferred; otherwise the m3u8 one is stored, even when that is also
        // null.
        String url = cr.getMediaFile("mp4");
        if (url != null)
            ad.put(VmapController.AD_URL, url);
        else
            ad.put(VmapController.AD_URL, cr.getMediaFile("m3u8"));
        
        Log.d(TAG, String.format("vmap at %d, get one ad feed: %s", atSecond, ad.toString()));
        return ad;
    }

    @SuppressLint("InflateParams")
    public VmapController(IPlayerFactory.IPlayer player, int startPosition, MovieClip video,
            View playerRoot, MovieClip.URL_PREFERENCE preference, AdsController.AdsEngine.OnAdsEventListener listener) {
        super(player, startPosition, video, playerRoot, preference, listener);

        // The ad callback is built once and reused for every break; startAds installs it on the
        // player.
        cbAds = new AdPlayerCallback2(playerRoot);
    
        // If reading the asset throws, doc stays null and getAd returns null for every second, so
        // no ads run.
        try {
            StringWriter writer = new StringWriter();
            IOUtils.copy(playerRoot.getContext().getAssets().open("vmap_adtaguri.xml"), writer, "UTF-8");
            String theString = writer.toString();
            doc = new VmapDoc();
            doc.load(theString);
        } catch (IOException e) {
            Log.e(TAG, "<create> Exception:" + e, e);
        }

        LayoutInflater li = (LayoutInflater)playerRoot.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hintRoot = li.inflate(R.layout.vmap_hint, null);
        skipButton = (Button)hintRoot.findViewById(R.id.skipButton);
        adTitle = (Button)hintRoot.findViewById(R.id.adText);
        // The hint overlay fills adsRoot so the title and skip buttons sit over the ad video.
        adsRoot.addView(hintRoot, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        adTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currAd when clicked, so it acts on whichever ad is current at that moment.
                onClickThrough(currAd);
            }
        });
        
        adTitle.requestFocus();
    }

    public void onClickThrough(HashMap<String, Object> ad) {
        Vast3Doc.Creative cr = (Vast3Doc.Creative)ad.get(VmapController.AD_CREATIVE);

        // The click-through is posted for tracking before the browser is opened; an empty or
        // missing URL does nothing.
        String url = cr.getTrackingEvent("ClickThrough");
        if (url != null && !url.isEmpty()) {
            VmapDoc.postTracking("(vast)ClickThrough", url);
            
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            adsRoot.getContext().startActivity(webIntent);
        }
    }
    
    public void onSkip(HashMap<String, Object> ad) {
        Vast3Doc.Creative cr = (Vast3Doc.Creative)ad.get(VmapController.AD_CREATIVE);

        String url = cr.getTrackingEvent("skip");
        if (url != null && !url.isEmpty()) {
            VmapDoc.postTracking("(vast)Skip", url);
        }
        
        // Skip is handled like the end of the break: stopAds resumes content or continues the
        // post-roll.
        stopAds();
    }
    
    public void onProgress(int pos, HashMap<String, Object> ad) {
        Vast3Doc.Creative cr = (Vast3Doc.Creative)ad.get(VmapController.AD_CREATIVE);
        String event = null;
       
        // Each call advances at most one step, and the first call always sends start whatever pos
        // is. With duration 20 (integer division): firstQuartile needs pos above 5, midpoint above
        // 10, thirdQuartile above 15, and complete fires only when pos equals 20 exactly.
        int duration = (int)ad.get(AD_DURATION);
        switch(adProgressState) {
        case 0:
            event = "start";
            adProgressState = 1;
            break;
        case 1:
            if (pos > duration/4) {
                event = "firstQuartile";
                adProgressState = 2;
            }
            break;
        case 2:
            if (pos > duration/2) {
                event = "midpoint";
                adProgressState = 3;
            }
            break;
        case 3:
            if (pos > duration*3/4) {
                event = "thirdQuartile";
                adProgressState = 4;
            }
            break;
        case 4:
            if (pos == duration) {
                event = "complete";
                adProgressState = 5;
            }
            break;
        default:
            break;
        }
        
        if (event != null) {
            // The event's tracking URL is looked up on the creative and posted as is, even when
            // null.
            String url = cr.getTrackingEvent(event);
            VmapDoc.postTracking("(vast)"+event, url);
        }
    }

    @Override
    public void postRoll(IPlayerFactory.PlayerCallback callback) {
        postRollCallback = callback;
        
        // Looks for a break at the content's full duration; if one exists, stopAds later forwards
        // to the base post-roll with the saved callback.
        attemptRunAd(video.getDuration());
        
        if (currAd == null)
            super.postRoll(callback);
    }
    
    @Override
    public void startTickle(final int lastWatched) {

        // Polls the player every 250 ms to start ad breaks and track ad progress
        mTickleTimer = new Timer();
        mTickleTimer.scheduleAtFixedRate(new TimerTask() {
            // Positions are in whole seconds; previousPosition starts at the resume point.
            int previousPosition = lastWatched / 1000;
            int currentPosition = -1;
            
            @Override
            public void run() {
                // Ticks before the schedule has loaded do nothing.
                if (!doc.loaded)
                    return;
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currAd == null) {
                            // First posted tick: query the resume point itself, and if no ad is
                            // there start the content via stopAds.
                            if (currentPosition == -1) {
                                currentPosition = previousPosition;
                                
                                attemptRunAd(currentPosition);
                                if (currAd == null)
                                    stopAds();
                            } else {
                                // Later ticks poll only while content is playing and loaded, and
                                // query each new second once.
                                if (implPlayer.isPlaying() && isContentLoaded) {
                                    currentPosition = implPlayer.getCurrentPosition() / 1000;
                                    if (currentPosition != previousPosition) {
                                        previousPosition = currentPosition;
                                        // The last second is left to postRoll so a post-roll break
                                        // is not started twice.
                                        if (currentPosition == video.getDuration())
                                            return;

                                        attemptRunAd(currentPosition);
                                    }
                                }
                            }
                        } else {
                            // While an ad is current, ticks drive its progress tracking and skip
                            // countdown.
                            playbackAd();
                        }
                    }
                });
            }
        }, 0, 250);
    }

    private void attemptRunAd(int atSeconds) {
        Log.d(TAG, "(vmap)query ad availability at " +atSeconds);
        currAd = getAd(atSeconds, video.getDuration());
        if (currAd == null) {
            // Only at second 0 does a miss start the content; at later seconds the content is
            // already playing.
            if (atSeconds == 0)
                stopAds();
        } else {
            VmapDoc.AdBreak adb = (VmapDoc.AdBreak)currAd.get(VmapController.AD_ADB);
            String url = adb.adTrackings.get(VmapDoc.AdBreak.TRACKING_START);
            VmapDoc.postTracking("(vmap)break start", url);
            
            startAds(atSeconds);
        }
    }
    
    private void playbackAd() {
        // Progress and the countdown wait until the ad has loaded and is playing.
        if (!implPlayer.isPlaying() || !isAdLoaded)
            return;
        
        int atSeconds = implPlayer.getCurrentPosition() / 1000;
        onProgress(atSeconds, currAd);

        int skip = (int)currAd.get(VmapController.AD_SKIPOFFSET);
        // A skip offset of zero or less means the ad cannot be skipped; past the offset the button
        // is already handled.
        if (skip <= 0 || atSeconds > skip)
            return;
        
        // Example: skip offset 5 at second 3 shows a countdown of 2; at second 5 delta is 0 and
        // the button is enabled once, the isEnabled check stopping repeated focus requests.
        int delta = skip - atSeconds;
        if (delta > 0) {
            String label = adsRoot.getContext().getResources().getString(R.string.vmap_skip_hint);
            skipButton.setText(String.format(label, delta));
        }
        else if (!skipButton.isEnabled()) {
            skipButton.setEnabled(true);
            String label = adsRoot.getContext().getResources().getString(R.string.vmap_skip);
            skipButton.setText(label);
            skipButton.requestFocus();
        }
    }

    @Override
    protected void startAds(int atSeconds) {
        super.startAds(atSeconds);
        adProgressState = 0;
        
        // The content's callback is saved in cbPrevious so AdPlayerCallback2 can forward to it and
        // put it back after the break.
        cbPrevious = implPlayer.setCallback(cbAds);
        if (implPlayer.isPlaying())
            implPlayer.stopPlayback();
        implPlayer.enableMediaController(false);
        
        isAdLoaded = false;
        
        String url = (String)currAd.get(AD_URL);
        // The ad always starts from position 0.
        implPlayer.setVideoPath(url, 0, null);

        String title = (String)currAd.get(AD_TITLE);
        int duration = (int)currAd.get(AD_DURATION);
        int skip = (int)currAd.get(AD_SKIPOFFSET);
        adTitle.setText(String.format("Ad: %s - %s", getDurationText(duration), title));
        String label = adsRoot.getContext().getResources().getString(R.string.vmap_skip_hint);
        skipButton.setText(String.format(label, skip));
        // The skip button stays disabled until playbackAd's countdown reaches the offset.
        skipButton.setEnabled(false);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onSkip(currAd);
            }
        });
    }
    
    @Override
    protected void stopAds() {
        super.stopAds();

        if (implPlayer.isPlaying())
            implPlayer.stopPlayback();
        implPlayer.setCallback(cbAds); // stopPlayback() drops the player's callback; the content's onLoad/onPlay come here
        
        isAdLoaded = false;
       
        if (currAd != null) {
            VmapDoc.AdBreak adb = (VmapDoc.AdBreak)currAd.get(VmapController.AD_ADB);
            String url = adb.adTrackings.get(VmapDoc.AdBreak.TRACKING_END);
            VmapDoc.postTracking("(vmap)break end", url);
        }
        else {
            Log.d(TAG, "Ads: no preroll found, start the content, " + video.getUrl(url_preference));
        }
        
        if (postRollCallback == null) {
            isContentLoaded = false;
            // isContentLoaded is cleared so the tickle does not poll until onLoad has seeked to
            // the break position.
            implPlayer.setVideoPath(video.getUrl(url_preference, implPlayer.getSupportedStreamTypes()),
                    startPosition, null);
            implPlayer.enableMediaController(true);
         } else {
            // In the post-roll case the timer is cancelled because no content follows.
            if (mTickleTimer != null) {
                mTickleTimer.cancel();
                mTickleTimer = null;
            }
            super.postRoll(postRollCallback);
        }
    }

    public void stopTickle() {
        // Does nothing when no timer is running.
        if (mTickleTimer != null) {
            mTickleTimer.cancel();
            mTickleTimer = null;
        }
    }

    /**
     * Set by AdPlayerCallback2.onLoad and cleared by startAds and stopAds; they gate the tickle's
     * polling and playbackAd.
     */
    private boolean isContentLoaded = false;
    private boolean isAdLoaded = false;
    
    /**
     * Player callback used during and right after a break; isAdPlaying tells ad events apart from
     * the content reload.
     */
    private class AdPlayerCallback2 extends AdsController.AdsEngine.AdPlayerCallback {
        
        public AdPlayerCallback2(View playerRoot) {
            super(playerRoot);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            // An ad load marks the ad ready and posts its impression URL.
            if (isAdPlaying) {
                isAdLoaded = true;
                Vast3Doc.Ad aAd = (Vast3Doc.Ad)currAd.get(AD_AD);
                VmapDoc.postTracking("(vmap)Impression", aAd.impressionUrl);
            } else {
                Log.d(TAG, "NativePlayer::onLoad Ads - no loading actual content");
                cbPrevious.onLoad();
                // Content reload: forward onLoad, then seek to the break position in milliseconds
                // so playback resumes where the ad interrupted.
                implPlayer.seekTo(adBreakPosition * 1000);
                isContentLoaded = true;
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Content is playing again, so the saved callback is restored and currAd cleared,
            // letting the tickle resume polling.
            if (!isAdPlaying) {
                Log.d(TAG, "Ads: ad roll completes, resume the content at "+adBreakPosition);
                implPlayer.setCallback(cbPrevious);
                cbPrevious.onPlay();
                cbPrevious = null;
                currAd = null;
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }
        
        @Override
        public void onCompleted() {
            // Sends complete here when onProgress never saw the position equal the duration
            // exactly, without sending it twice.
            if (isAdPlaying && currAd != null && adProgressState < 5) {
                adProgressState = 5;
                Vast3Doc.Creative cr = (Vast3Doc.Creative)currAd.get(VmapController.AD_CREATIVE);
                VmapDoc.postTracking("(vast)complete", cr.getTrackingEvent("complete"));
            }
            super.onCompleted();
        
            stopAds();
        }

        @Override
        public void onError(int what, int extra, String errorDetail) {
            super.onError(what, extra, errorDetail);
            
            // A failed ad ends the break, so playback continues with content or the post-roll.
            stopAds();
        }

        @Override
        public void onStop(int lastPosition) {
            // Stop events from the ad player are not passed to the base class.
            if (!isAdPlaying)
                super.onStop(lastPosition);
        }

        @Override
        public void onSeek(int previous, int current) {
            super.onSeek(previous, current);
        }
        
        /**
         * Buffering, text, bitrate and next-item events are ignored while this callback is
         * installed.
         */
        @Override public void onBufferingStart() {}
        @Override public void onBufferingEnd() {}
        @Override public void onText(String chars, boolean hide) {}
        @Override public void onSendBitrateInfo(int level) {}
        @Override public void playNext(boolean greatNext) {}
    }

}
