/*
 * Drives server-side inserted ad breaks for one video stream whose ad breaks and beacons come from
 * the clip's movie detail. The player plays a single stream holding both content and ads. After
 * startTickle, a timer fires every 500 ms and posts work to the Handler's thread. There, while the
 * player is playing, queryCurrAd finds a break covering the current second, playbackAd updates or
 * closes it, and sendBeacon fires beacon URLs. stopAds cancels the timer.
 */
package com.cisco.infinitevideo.commonlib.players.ads.ssai;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SsaiController extends AdsController.AdsEngine {

    private TextView adTitle;
    private ExecutorService executor;
    private Timer mTickleTimer;
    List<MovieClip.MovieDetail.SsaiAdBreak> adBreaks = null;
    List<MovieClip.MovieDetail.SsaiAdBeacon> adBeacons = null;
    private Handler handler = new Handler();
    /**
     * Break currently shown, or null between breaks; set by queryCurrAd and cleared by playbackAd
     * when playback leaves its range.
     */
    MovieClip.MovieDetail.SsaiAdBreak currAd = null;
    /**
     * Last whole second handled by sendBeacon; starting at -1 lets second 0 be handled on the
     * first tick.
     */
    int lastBeaconTime = -1;

    public SsaiController(IPlayerFactory.IPlayer player, int startPosition, MovieClip video,
                          View playerRoot, MovieClip.URL_PREFERENCE preference,
                          AdsController.AdsEngine.OnAdsEventListener listener) {
        super(player, startPosition, video, playerRoot, preference, listener );
        MovieClip.MovieDetail details = video.getMovieDetail();

        adBreaks = details.getSsaiAdBreaks();
        for(MovieClip.MovieDetail.SsaiAdBreak ad : adBreaks) {
            Log.d(SsaiController.class.getName(), String.format("Ssai: adbreaks at %d seconds for %d seconds",
                    ad.startTime, ad.duration));
        }

        this.adBeacons = details.getSsaiAdBecons();

        // The player gets the whole stream, ads included, from startPosition; the controller only
        // overlays the hint view on it.
        implPlayer.setVideoPath(video.getUrl(url_preference, implPlayer.getSupportedStreamTypes()), startPosition, video);

        // Ssai view part
        LayoutInflater layoutInflater = (LayoutInflater)playerRoot.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View hintRoot = layoutInflater.inflate(R.layout.ssai_hint, null);
        adsRoot.addView(hintRoot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adTitle = (TextView) hintRoot.findViewById(R.id.adText);
    }

    @Override
    public void startTickle(final int lastWatched) {
        // When the first break starts after second 0, the listener is told at once that no ad is
        // playing, so content is treated as playing first.
        if(adBreaks!=null && adBreaks.size()>0 && adBreaks.get(0).startTime>0) {
            isAdPlaying = false;
            adsEventListener.onAdStop(0, 0);
        }
        // Cancels any earlier timer so a second startTickle call does not run two tick loops.
        stopTimer();
        executor = Executors.newSingleThreadExecutor();
        mTickleTimer = new Timer();
        mTickleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the timer's own thread; posting to handler moves player
                // and view access to the thread the controller was built on.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if (implPlayer.isPlaying()) {
                            if (currAd == null) {
                                currAd = queryCurrAd(); // detect ad break at current position;
                            }
                            playbackAd(); // Check adbreak end;
                            sendBeacon();
                        }
                    }
                });
            }
            // query current ad every 1/2 second
        }, 0, 500);
    }

    @Override
    protected void stopAds() {
        stopTimer();
        super.stopAds();
    }

    private void stopTimer() {
        if( mTickleTimer != null){
            mTickleTimer.purge();
            mTickleTimer.cancel();
            mTickleTimer = null;
            executor = null;
        }
        if(executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private void sendBeacon() {
        // Positions are whole seconds and the tick runs twice a second, so lastBeaconTime keeps a
        // second's beacons from being sent twice; only beacons whose startTime equals the current
        // second exactly are sent.
        int currPos = implPlayer.getCurrentPosition()/1000;
        if (currPos != lastBeaconTime) {
            for (MovieClip.MovieDetail.SsaiAdBeacon ad : adBeacons) {
                if (ad.startTime == currPos) {
                    postTracking(ad.url);
                    Log.d(SsaiController.class.getName(), String.format("Ssai: sendbeacon %s at %d seconds",
                            ad.url, ad.startTime));
                }
            }
            lastBeaconTime = currPos;
        }
    }

    private void postTracking(final String url) {
        // Nothing is sent once stopTimer has dropped or shut down the executor.
        if (url == null || url.isEmpty() || executor==null || executor.isShutdown()) {
            return;
        }
        // The task runs on the single-thread executor, so beacon requests go out one at a time in
        // order; failures are only logged.
        new AsyncTask<Void,Void,Void>(){
            protected Void doInBackground(Void... vd) {
                try {
                    HttpClientUtils.instance().getJsonUrlRaw(url);
                }
                catch (Exception e) {
                    Log.e(SsaiController.class.getName(), "postTracking() Exception", e);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    // detect ad break at current position;
    private MovieClip.MovieDetail.SsaiAdBreak queryCurrAd() {
        // Picks the first break with startTime <= second < endTime; e.g. a break from 30 to 60 at
        // second 45 is found and the hint shows 15 seconds left. A match also shows the overlay,
        // disables the media controller, sets isAdPlaying and calls onAdStart.
        int currPos = implPlayer.getCurrentPosition()/1000;
        MovieClip.MovieDetail.SsaiAdBreak result=null;
        for(MovieClip.MovieDetail.SsaiAdBreak ad : adBreaks) {
            if (ad.startTime <= currPos && ad.endTime > currPos) {
                result = ad;
                adTitle.setText(String.format("Ad: %s %s",getDurationText(ad.endTime - currPos), ad.title));
                // If another child view is shown, remove it
                if(adsRoot.getChildCount()>1) {
                    adsRoot.removeView(adsRoot.getChildAt(0));
                }
                adsRoot.setVisibility(View.VISIBLE);
                implPlayer.enableMediaController(false);
                isAdPlaying = true;
                if(adsEventListener!=null) adsEventListener.onAdStart();

                Log.d(SsaiController.class.getName(), String.format("Ssai: found ad break at %d seconds, ad duration %d",
                        ad.startTime, ad.endTime - currPos));
                break;
            }
        }
        return result;
    }

    // Updates the ad hint and detects the end of the current ad break;
    private void playbackAd() {
        int currPos = implPlayer.getCurrentPosition()/1000;

        // Outside a break, the position is reduced by the durations of breaks that ended before
        // it; e.g. at second 3700 after one 100-second break, adjPos is 3600 and onAdStop(3600,
        // 3600) is sent. The loop stops at the first break still ahead.
        if (currPos !=0 && currAd==null) {
            // position with the durations of passed ad breaks excluded
            int adjPos = currPos;
            for (MovieClip.MovieDetail.SsaiAdBreak ad : adBreaks) {
                if(ad.endTime < currPos ) {
                    adjPos -= ad.duration;
                }
                if( ad.startTime > currPos) break;
            }
            if(adjPos%3600==0) {
                isAdPlaying = false;
                adsEventListener.onAdStop(adjPos, adjPos);
            }
        }

        if(currAd!=null) {
            // A break closes when playback passes endTime or a seek goes before startTime; e.g.
            // with end 60, second 60 shows 0 remaining and second 61 closes it.
            if( currAd.endTime < currPos || currPos < currAd.startTime) {
                adsRoot.setVisibility(View.GONE);
                implPlayer.enableMediaController(true);
                Log.d(SsaiController.class.getName(), String.format("Ssai: ad break stops at %d seconds",
                        currAd.endTime ));
                if(adsEventListener!=null) adsEventListener.onAdStop(currAd.startTime, currAd.endTime);
                isAdPlaying = false;
                currAd = null;
            } else {
                int dur = currAd.endTime - currPos;
                adTitle.setText(String.format("%s %s %s",playerRoot.getContext().getString(R.string.ad),getDurationText(dur),
                        currAd.title));
            }
        }
    }

}
