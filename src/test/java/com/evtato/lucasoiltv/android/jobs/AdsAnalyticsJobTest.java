package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.ads.vmap.VmapController;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Map;

/** The analytics the screens post, and a video with a VMAP pre-roll played full screen on an Android TV. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AdsAnalyticsJobTest {

    @Test
    public void screensAndAVmapPrerollThenTheContentPostTheirEvents() throws Exception {
        final OmsServer server = Device.getServer();
        Device device = TvPlaybackTest.play(102); // its streams answer names a VMAP: the app's asset schedules a pre-roll from the stand-in's VAST
        device.await(() -> has(server, "type", "screen", "contentdesc", "Featured") && has(server, "type", "session", "appname", "Example Channel"));

        // the ad plays for 15 seconds: its quartiles and its end, then the content
        device.await(() -> server.getPixelHits().containsAll(Arrays.asList("vmap=breakStart", "vast=impression", "vast=start", "vast=firstQuartile")));
        device.await(() -> server.getPixelHits().containsAll(Arrays.asList("vast=midpoint", "vast=thirdQuartile", "vast=complete", "vmap=breakEnd"))
                && has(server, "act", "Play", "video_id", "102"));
        MediaPlayerManager manager = manager(device);
        assertFalse(manager.isAdPlaying());
        device.await(() -> manager.isPlaying() && manager.getPlayer().getCurrentPosition() >= 2000);

        // leaving the player before its end stops the VMAP's polling of it
        Object vmap = AdsImaJobTest.field(AdsImaJobTest.field(manager, MediaPlayerManager.class, "adsController"), AdsController.class, "engine");
        device.press("BACK"); // hides the controls
        device.press("BACK"); // stops
        assertNull(AdsImaJobTest.field(vmap, VmapController.class, "mTickleTimer"));
    }

    static MediaPlayerManager manager(Device device) {
        return TvPlaybackTest.overlay(device).getMediaController().getPlayerManager();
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
