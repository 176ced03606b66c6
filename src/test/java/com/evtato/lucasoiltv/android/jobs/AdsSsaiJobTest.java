package com.evtato.lucasoiltv.android.jobs;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A video whose stream carries its ad breaks (SSAI), played full screen on an Android TV. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AdsSsaiJobTest {

    @Test
    public void breakInTheStreamThenTheContent() throws Exception {
        final OmsServer server = Device.getServer();
        Device device = TvPlaybackTest.play(103); // its streams answer carries ad breaks at 0-15 s and 600-630 s, with beacons
        MediaPlayerManager manager = AdsAnalyticsJobTest.manager(device);
        // This beacon shows the break at 0-15 s was reached.
        device.await(() -> server.getPixelHits().contains("ad=103-pre"));
        // A position of 15000 ms or more is past the first break's end, and with no ad flagged the
        // player is in the content.
        device.await(() -> !manager.isAdPlaying() && manager.isPlaying() && manager.getPlayer().getCurrentPosition() >= 15000);
        device.await(() -> AdsAnalyticsJobTest.has(server, "act", "Play", "video_id", "103"));
    }
}
