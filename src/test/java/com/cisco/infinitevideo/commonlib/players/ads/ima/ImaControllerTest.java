package com.cisco.infinitevideo.commonlib.players.ads.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.ads.AdsPlayback;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImaControllerTest {

    @Test
    public void failedAdRequestFallsBackToTheContent() throws Exception {
        final AdsPlayback playback = new AdsPlayback();
        MovieClip clip = playback.play(101); // its streams answer names a VAST ad tag for IMA
        ImaController ima = (ImaController) field(field(playback.manager, MediaPlayerManager.class, "adsController"), AdsController.class, "engine");

        // the request is made, and the content waits for its answer
        assertEquals(clip.getVastTag(), ima.request.getAdTagUrl());
        assertFalse(AdsPlayback.runUntil(playback.manager::isPlaying, 5));

        // IMA runs the request in its JavaScript loader, which can't be fetched here, so it never answers by
        // itself: the test answers as IMA does when an ad request fails for want of a network
        ima.onAdError(new AdErrorEvent() {
            @Override
            public AdError getError() {
                return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR, "no network");
            }

            @Override
            public Object getUserRequestContext() {
                return null;
            }
        });
        assertTrue("content plays", AdsPlayback.runUntil(() -> playback.manager.isPlaying()
                && playback.manager.getPlayer().getCurrentPosition() >= 2000, 20));
        assertFalse(playback.manager.isAdPlaying());
        assertTrue(AdsPlayback.runUntil(() -> AdsPlayback.hasTrackEvent("Play", 101), 5));
        playback.manager.stop();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
