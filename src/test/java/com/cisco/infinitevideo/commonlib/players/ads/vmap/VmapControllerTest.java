package com.cisco.infinitevideo.commonlib.players.ads.vmap;

import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.ads.AdsPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VmapControllerTest {

    @Test
    public void prerollOfTheAppVmapPlaysThenTheContent() throws Exception {
        final AdsPlayback playback = new AdsPlayback();
        playback.play(102); // its streams answer names a VMAP: the app's asset schedules a pre-roll from the stand-in's VAST

        assertTrue("pre-roll starts", AdsPlayback.runUntil(playback.manager::isAdPlaying, 15));
        assertTrue("content after the ad", AdsPlayback.runUntil(() -> !playback.manager.isAdPlaying() && playback.manager.isPlaying(), 40));
        assertTrue("content plays", AdsPlayback.runUntil(() -> playback.manager.getPlayer().getCurrentPosition() >= 2000, 10));
        assertTrue(AdsPlayback.runUntil(() -> AdsPlayback.hasTrackEvent("Play", 102), 5));

        List<String> pixels = AdsPlayback.getPixelHits();
        for (String event : Arrays.asList("vmap=breakStart", "vast=impression", "vast=start", "vast=firstQuartile",
                "vast=midpoint", "vast=thirdQuartile", "vmap=breakEnd")) {
            assertTrue(event, pixels.contains(event));
        }
        playback.manager.stop();
    }
}
