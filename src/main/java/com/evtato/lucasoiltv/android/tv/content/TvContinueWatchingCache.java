/*
 * A process-wide singleton that holds the signed-in user's continue-watching list and the time it
 * was last fetched. load cancels any pending run and posts a fetch on a Handler. Each run, while
 * the user is logged in, requests the list through Channel, stores it with the current time on
 * success, and schedules itself again after the category refresh interval, so polling repeats
 * until the user logs out. getContinueWatching drops the stored list once the user is no longer
 * logged in.
 */
package com.evtato.lucasoiltv.android.tv.content;

import android.os.Handler;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;

/**
 * Cache containing the user's current continue watching list.
 *
 */
public class TvContinueWatchingCache {

    private static final TvContinueWatchingCache INSTANCE = new TvContinueWatchingCache();

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it; that is the thread
     * that first touches this class, and it must have a Looper.
     */
    private final Handler handler = new Handler();
    private ContentSet continueWatching;
    /**
     * Stays 0 until the first successful fetch; TvContentItemWidget compares clip timestamps
     * against it.
     */
    private long timestamp = 0;

    private TvContinueWatchingCache() {}

    public static TvContinueWatchingCache getInstance() {
        return INSTANCE;
    }

    public void load() {
        // Removing pending callbacks before posting stops repeated load calls from starting
        // parallel polling loops.
        handler.removeCallbacks(loadContinueWatching);
        handler.post(loadContinueWatching);
    }

    public ContentSet getContinueWatching() {
        if (!Channel.getInstance().hasLoggedIn()) {
            continueWatching = null;
        }
        return continueWatching;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private final Runnable loadContinueWatching = new Runnable() {
        @Override
        public void run() {
            if (Channel.getInstance().hasLoggedIn()) {
                Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj result, Exception e) {
                        if (OmsObj.isApiSuccess(result)) {
                            // A failed result leaves the previous list and timestamp in place.
                            continueWatching = (ContentSet) result;
                            timestamp = System.currentTimeMillis();
                        }
                    }
                });
                // The next run is scheduled whatever the result; once the user has logged out, the
                // next run does nothing and the loop ends.
                handler.postDelayed(loadContinueWatching, AppConsts.getCategoryRefreshIntervalMs());
            }
        }
    };
}
