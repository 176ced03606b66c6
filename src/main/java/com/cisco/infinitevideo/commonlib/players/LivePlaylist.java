package com.cisco.infinitevideo.commonlib.players;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;

/**
 * A live playlist video (MovieClip.TYPE_LIVE_PLAYLIST): its clips go on air one after the other
 * from the playlist's start_time, so the current clip is the one on air now. Live is not skipped.
 */
public class LivePlaylist extends Playlist {

    public LivePlaylist(MovieClip parent) {
        super(parent, parent.getSetPlaylist(), 0);
        index = findOnAir(parent.getSetPlaylist(), System.currentTimeMillis() / 1000);
    }

    /**
     * Clips air back to back from start_time, in seconds like now. Example: start 1000, durations
     * 60 and 120, now 1100 gives ends 1060 then 1180, so clip 1 is on air.
     */
    private static int findOnAir(ContentSet set, long now) {
        String startTime = set.getString("start_time");
        // Without a start_time the playlist starts now, so clip 0 is on air.
        long end = startTime.isEmpty() ? now : Long.parseLong(startTime);
        for (int i = 0; i < set.count(); i++) {
            end += ((MovieClip) set.item(i)).getDuration();
            if (now < end) {
                return i;
            }
        }
        // Once every clip has ended, the last clip stays current. An empty set gives -1.
        return set.count() - 1;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public MovieClip peekNextClip() {
        return null;
    }

    @Override
    public MovieClip peekPreviouseClip() {
        return null;
    }
}
