package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.ads.ima.ImaController;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/** A video with an IMA ad tag, played full screen on an Android TV that can't reach the ad network. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AdsImaJobTest {

    @Test
    public void requestThatFailsFallsBackToTheContent() throws Exception {
        final OmsServer server = Device.getServer();
        Device device = Device.start("tv");
        ((TVContentActivity) device.getActivity()).getMenu().hideMenu();
        device.idle(1);
        // its streams answer names a VAST ad tag for IMA
        TvIntent.sendMovieClipSelected(device.getActivity(), TvDetailsTest.find(101), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        device.idle(1);
        MediaPlayerManager manager = AdsAnalyticsJobTest.manager(device);
        ImaController ima = (ImaController) field(field(manager, MediaPlayerManager.class, "adsController"), AdsController.class, "engine");

        // the request is made, and the content waits for its answer
        AdsRequest request = (AdsRequest) field(ima, ImaController.class, "request");
        assertEquals(server.getBaseUrl() + "/media/ads/vast-preroll.xml", request.getAdTagUrl());
        assertFalse(manager.isPlaying());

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
        device.await(() -> manager.isPlaying() && manager.getPlayer().getCurrentPosition() >= 2000);
        assertFalse(manager.isAdPlaying());
        device.await(() -> AdsAnalyticsJobTest.has(server, "act", "Play", "video_id", "101"));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
