package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;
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
        Device.getServer().setShowOption("upnext_time_offset", 10);
        Device device = TvPlaybackTest.play(201);
        assertEquals(201, App.getPlaylist().getCurrentClip().getId());
        awaitUpNext(device, 1380, "The Engine Builder");
        // paused and resumed (a screen over it, say), the up next goes on counting down
        FragmentManager fragments = ((TVContentActivity) device.getActivity()).getSupportFragmentManager();
        Fragment upNext = fragments.findFragmentById(R.id.tv_secondary_content_holder);
        fragments.beginTransaction().setMaxLifecycle(upNext, Lifecycle.State.STARTED).commitNow();
        fragments.beginTransaction().setMaxLifecycle(upNext, Lifecycle.State.RESUMED).commitNow();
        TextView countdown = device.getActivity().findViewById(R.id.up_next_countdown);
        String shown = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotEquals(shown, countdown.getText().toString());
        for (int i = 0; i < 300 && App.getPlaylist().getCurrentClip().getId() == 201; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(202, App.getPlaylist().getCurrentClip().getId());
        device.idle(1);
        assertEquals(MediaControllerTV.PLAY_BACK_STATE.PLAYING, ((TVContentActivity) device.getActivity()).getVideoProxy().getPlaybackState());

        // the next episode chosen on the up next just before the viewer leaves the app
        TvIntent.sendMovieClipSelected(device.getActivity(), TvDetailsTest.find(203), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        device.await(() -> App.getPlaylist().getCurrentClip().getId() == 203
                && ((TVContentActivity) device.getActivity()).getVideoProxy().getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING);
        awaitUpNext(device, 1320, "The Comeback");
        device.getActivity().findViewById(R.id.up_next_thumbnail).performClick();
        device.press("HOME"); // within the half second before the up next closes
        assertEquals(204, App.getPlaylist().getCurrentClip().getId());
    }

    /** Seeks the episode playing to 20 seconds before its end, where up next shows the next one */
    private static void awaitUpNext(Device device, int duration, String next) throws Exception {
        TvPlaybackTest.player(device).seekTo((duration - 20) * 1000);
        // the up next countdown runs on a timer of real time: the app's clock goes along with it
        for (int i = 0; i < 300 && !(device.getText().contains("Up next in") && device.getText().contains(next)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(device.getText(), device.getText().contains("Up next in") && device.getText().contains(next));
    }
}
