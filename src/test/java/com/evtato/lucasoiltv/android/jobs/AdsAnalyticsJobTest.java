package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsAnalyticsJobTest {

    @Test
    @Config(qualifiers = Device.TV)
    public void screensAndAVmapPrerollThenTheContentPostTheirEvents() throws Exception {
        Device device = Device.start("tv");
        OmsServer server = Device.getServer();
        assertTrue(has(server, "type", "screen", "contentdesc", "Featured"));
        assertTrue(has(server, "type", "session", "appname", "Example Channel"));

        // Featured, then Dirt Late Models (its streams answer names a VMAP), its details and Play
        for (String key : new String[] {"DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER"}) {
            device.press(key);
        }
        assertTrue(has(server, "type", "screen", "video_id", "102"));
        List<String> adEvents = Arrays.asList("vmap=breakStart", "vast=impression", "vast=start", "vast=firstQuartile", "vmap=breakEnd");
        for (int i = 0; i < 5 && !(server.getPixelHits().containsAll(adEvents) && playing(server)); i++) {
            device.press("DPAD_UP"); // while the player runs, each step lets the app's clock run on
        }
        assertTrue(server.getPixelHits().toString(), server.getPixelHits().containsAll(adEvents));
        assertTrue("the content plays after the ad", playing(server));
    }

    /** the play event of Dirt Late Models, a spotlight video */
    private static boolean playing(OmsServer server) {
        return has(server, "act", "Spotlight Fullscreen", "video_id", "102") || has(server, "act", "Play", "video_id", "102");
    }

    private static boolean has(OmsServer server, String key1, String value1, String key2, String value2) {
        for (Map<String, String> event : server.getTrackEvents()) {
            if (value1.equals(event.get(key1)) && value2.equals(event.get(key2))) {
                return true;
            }
        }
        return false;
    }
}
