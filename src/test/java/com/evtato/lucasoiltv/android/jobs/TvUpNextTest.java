/*
 * Plays episode 201, seeks near its end and waits for the up-next prompt naming the following
 * episode, then waits for the playlist to move to 202 and for it to play. The server's up-next
 * offset is set before playback. Both waits advance the main looper in 100 ms steps alongside real
 * sleeps, at most 300 rounds each, about 30 s apiece.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The end of an episode: up next shows the next episode of the season, which then plays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvUpNextTest {

    @Test
    public void upNextThenTheNextEpisodeAtTheEnd() throws Exception {
        // Set before play, so the offset is on the server when playback starts.
        Device.getServer().setShowOption("upnext_time_offset", 10);
        Device device = TvPlaybackTest.play(201);
        assertEquals(201, App.getPlaylist().getCurrentClip().getId());
        // (1380 − 20) × 1000 = 1,360,000 ms, which is 20 s before the 1380 s mark.
        TvPlaybackTest.player(device).seekTo((1380 - 20) * 1000);
        // the up next countdown runs on a timer of real time: the app's clock goes along with it
        for (int i = 0; i < 300 && !device.getText().contains("Up next in"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(device.getText(), device.getText().contains("Up next in") && device.getText().contains("The Engine Builder"));
        // Loops while the current clip is still 201, so it ends as soon as the playlist moves on,
        // whatever the new id is.
        for (int i = 0; i < 300 && App.getPlaylist().getCurrentClip().getId() == 201; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(202, App.getPlaylist().getCurrentClip().getId());
        // Lets the new clip's start settle before its playback state is read.
        device.idle(1);
        assertEquals(MediaControllerTV.PLAY_BACK_STATE.PLAYING, ((TVContentActivity) device.getActivity()).getVideoProxy().getPlaybackState());
    }
}
