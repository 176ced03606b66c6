package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.ads.ima.ImaController;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/** A video with an IMA ad tag, played on an Android TV where IMA serves no ad: the content plays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AdsImaJobTest {

    @Test
    public void unservedRequestFallsBackToTheContent() throws Exception {
        final OmsServer server = Device.getServer();
        Device device = Device.start("tv");
        // the home's first card, Pro Pulling Highlights (its streams answer names a VAST ad tag for IMA), then Play
        for (String key : "MENU DPAD_DOWN DPAD_LEFT DPAD_CENTER DPAD_DOWN DPAD_LEFT".split(" ")) {
            device.press(key);
        }
        assertTrue(device.getText(), device.getText().contains("Pro Pulling Highlights") && device.getText().contains("> Play\n"));
        device.press("DPAD_CENTER");

        MediaPlayerManager manager = AdsAnalyticsJobTest.manager(device);
        ImaController ima = (ImaController) field(field(manager, MediaPlayerManager.class, "adsController"), AdsController.class, "engine");
        AdsRequest request = (AdsRequest) field(ima, ImaController.class, "request");
        assertEquals(server.getBaseUrl() + "/media/ads/vast-preroll.xml", request.getAdTagUrl());
        // IMA's answer, an error, hands over to the content
        device.await(() -> manager.isPlaying() && manager.getPlayer().getCurrentPosition() >= 2000);
        assertFalse(manager.isAdPlaying());
        device.await(() -> AdsAnalyticsJobTest.has(server, "act", "Play", "video_id", "101"));

        // IMA asks its video player to pause the ad, then to play it on
        ima.pauseAd(null);
        assertTrue(manager.getPlayer().isPaused());
        ima.playAd(null);
        assertTrue(manager.getPlayer().isPlaying());
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
