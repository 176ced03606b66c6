package com.cisco.infinitevideo.commonlib.players.ads.ssai;

import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.ads.AdsPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsaiControllerTest {

    @Test
    public void adBreakInTheStreamIsShownThenTheContentGoesOn() throws Exception {
        final AdsPlayback playback = new AdsPlayback();
        playback.play(103); // its streams answer carries ad breaks at 0-15 s and 600-630 s, with beacons

        assertTrue("ad break at the start", AdsPlayback.runUntil(playback.manager::isAdPlaying, 15));
        assertTrue("its beacon", AdsPlayback.runUntil(() -> AdsPlayback.getPixelHits().contains("ad=103-pre"), 5));
        assertTrue("the break ends at 15 s", AdsPlayback.runUntil(() -> !playback.manager.isAdPlaying(), 30));
        assertTrue(playback.manager.getPlayer().getCurrentPosition() >= 15000);
        assertTrue(playback.manager.isPlaying());
        assertTrue(AdsPlayback.runUntil(() -> AdsPlayback.hasTrackEvent("Play", 103), 5));
        playback.manager.stop();
    }
}
