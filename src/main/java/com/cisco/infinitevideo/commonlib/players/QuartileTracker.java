/*
 * Polls the player once a second on the main thread and posts each play quartile of a non-live
 * video at most once, with the position in seconds. start() drops any queued tick and starts the
 * loop; each tick runs check() and then queues the next one until stop() removes it. The posted
 * set is never cleared, so restarting the same tracker does not post a quartile again.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;

import java.util.EnumSet;
import java.util.Set;

/**
 * Posts the play quartile events (10, 25, 50, 75 and 95 percent) of the current video, each once
 */
class QuartileTracker {
    private final static String TAG = QuartileTracker.class.getName();
    private final static int TICK_UNIT = 1000;

    private final IPlayerFactory.IPlayer player;
    private final MovieClip theVideo;
    private final Set<MovieClip.eQuartilePlayPercentage> posted = EnumSet.noneOf(MovieClip.eQuartilePlayPercentage.class);
    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(this, TICK_UNIT);
        }
    };

    QuartileTracker(IPlayerFactory.IPlayer player, MovieClip bestUrl) {
        this.player = player;
        theVideo = bestUrl;
    }

    public void start() {
        // Removing first keeps a second start() from running two tick loops at once.
        handler.removeCallbacks(tick);
        if (!theVideo.isLive())
            handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void check() {
        int duration = player.getDuration();
        // The duration is 0 or negative until it is known; returning early also avoids division by
        // zero.
        if (duration <= 0)
            return;
        int position = player.getCurrentPosition();
        // The product is a long so it cannot overflow an int; for example 1,800,000 ms of
        // 3,600,000 ms gives 50.
        int percentage = (int) (position * 100L / duration);
        for (MovieClip.eQuartilePlayPercentage quartile : MovieClip.eQuartilePlayPercentage.values()) {
            // EnumSet.add returns false for a quartile already posted; a seek past several
            // thresholds posts each of them in the same tick.
            if (percentage >= quartile.percentage && posted.add(quartile)) {
                Log.d(TAG, "quartile " + quartile.name() + " at " + position / 1000);
                theVideo.postPlayTrackQuartile(quartile, position / 1000);
            }
        }
    }
}
