package com.cisco.infinitevideo.commonlib.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Pumps the main looper until the result arrives, for at most 500 rounds of 10 ms (about 5
     * seconds). Returns null if nothing comes in that time. The array holds the result, because
     * the lambda can't assign a local.
     */
    private static OmsObj call(Consumer<Channel.OnRemoteResultListener> request) throws Exception {
        final OmsObj[] result = {null};
        request.accept((obj, fatal) -> result[0] = obj);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void nextAndPreviousMoveThroughASeasonAndStopAtItsEnds() throws Exception {
        Device.getServer();
        AppConsts.onCreate(RuntimeEnvironment.getApplication());
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, l))));
        // Each call waits for its answer before the next request uses the result.
        Series series = (Series) call(l -> Channel.getInstance().findMovie(200, l));
        call(l -> series.loadAdditionData(l));
        ContentSet season = series.getSeason(series.findEpisode(201).first);

        // The season starts at 201, followed by 202, and 202 is its last clip.
        Playlist playlist = new Playlist(season, 0, true, true);
        assertEquals(201, playlist.getCurrentClip().getId());
        assertTrue(playlist.isCurrentClipResumable());
        assertNull(playlist.peekPreviouseClip());
        assertEquals(202, playlist.peekNextClip().getId());
        assertEquals(201, playlist.getCurrentClip().getId()); // peeking doesn't move

        assertEquals(202, playlist.getNextClip().getId());
        assertEquals(202, playlist.getCurrentClip().getId());
        assertFalse(playlist.isCurrentClipResumable()); // the next clip starts from its beginning
        // At the end, getNextClip gives null and leaves the current clip where it was.
        assertNull(playlist.getNextClip()); // the end of the season
        assertEquals(202, playlist.getCurrentClip().getId());

        assertEquals(201, playlist.getPrevClip().getId());
        // Likewise at the start: getPrevClip gives null and the current clip stays at 201.
        assertNull(playlist.getPrevClip());
        assertEquals(201, playlist.getCurrentClip().getId());

        MovieClip single = (MovieClip) season.item(1);
        // A playlist of one clip has no next clip and keeps its current one.
        Playlist one = new Playlist(single, false);
        assertNull(one.peekNextClip());
        assertNull(one.getNextClip());
        assertEquals(single, one.getCurrentClip());
    }
}
