package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The analytics the screens post, and a video with a VMAP pre-roll played full screen on an Android TV. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AdsAnalyticsJobTest {

    @Test
    public void screensAndAVmapPrerollThenTheContentPostTheirEvents() throws Exception {
        final OmsServer server = Device.getServer();
        Device device = TvPlaybackTest.play(102); // its streams answer names a VMAP: the app's asset schedules a pre-roll from the stand-in's VAST
        await(() -> has(server, "type", "screen", "contentdesc", "Featured") && has(server, "type", "session", "appname", "Example Channel"));

        final List<String> adEvents = Arrays.asList("vmap=breakStart", "vast=impression", "vast=start", "vast=firstQuartile",
                "vast=midpoint", "vast=thirdQuartile", "vmap=breakEnd");
        await(() -> server.getPixelHits().containsAll(adEvents) && has(server, "act", "Play", "video_id", "102"));
        MediaPlayerManager manager = manager(device);
        assertFalse(manager.isAdPlaying());
        await(() -> manager.isPlaying() && manager.getPlayer().getCurrentPosition() >= 2000);
    }

    static MediaPlayerManager manager(Device device) {
        return TvPlaybackTest.overlay(device).getMediaController().getPlayerManager();
    }

    /**
     * Runs the app's clock along with real time until the condition holds (90 seconds at most): the player
     * decodes on a thread of its own, at the machine's speed.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 90000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean has(OmsServer server, String key1, String value1, String key2, String value2) {
        for (Map<String, String> event : server.getTrackEvents()) {
            if (value1.equals(event.get(key1)) && value2.equals(event.get(key2))) {
                return true;
            }
        }
        return false;
    }
}
