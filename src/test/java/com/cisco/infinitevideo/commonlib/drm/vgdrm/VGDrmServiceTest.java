package com.cisco.infinitevideo.commonlib.drm.vgdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.drm.IDrmMonitor;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.base.VGDrmBaseService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VGDrmServiceTest {
    private final List<Object[]> updates = new ArrayList<>();

    @Test
    public void refusedActivationIsADrmErrorAndAnActivatedDeviceGetsTheLocalUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrmService.init(app);
        DrmService service = DrmService.getDrmService(DrmMetadata.DRM_TYPE.VGDRM);
        // the system starts the service that initDrm asked for
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(VGDrmBaseService.class, started).create();
        IDrmMonitor monitor = (status, url, error) -> updates.add(new Object[] {status, url, error});
        service.registerDrmListener(monitor);

        service.play(streams("refused"));
        awaitUpdate();
        assertEquals(IDrmMonitor.ACTVIATION_FAILED, updates.get(0)[0]);
        assertNull(updates.get(0)[1]);
        assertEquals(VGDrmStatusCodes.VGDRM_STATUS_CRED_UNKNOWN, updates.get(0)[2]);

        updates.clear();
        DrmMetadata metadata = streams("etoken-of-user-1");
        service.play(metadata);
        awaitUpdate();
        assertEquals(IDrmMonitor.PLAYBACK_READY, updates.get(0)[0]);
        assertEquals("http://127.0.0.1:8080/live/channel1.m3u8", updates.get(0)[1]);
        assertEquals("http://127.0.0.1:8080/live/channel1.m3u8", metadata.getConsumableURL());
    }

    private static DrmMetadata streams(String etoken) throws Exception {
        return DrmMetadata.create(new JSONObject("{\"hls\":\"http://127.0.0.1:8080/redirect/channel1.m3u8\",\"vgdrm\":{"
                + "\"session_type\":\"linear\",\"content_id\":\"channel1\",\"stream_token\":\"st-1\",\"offer_packet\":\"op-1\","
                + "\"cdn_manager_params\":\"http://127.0.0.1:8080/live/\",\"activation\":{\"signature\":\"sig\","
                + "\"siteid\":\"site-1\",\"siteuserid\":\"user-1\",\"etoken\":\"" + etoken + "\"}}}"));
    }

    private void awaitUpdate() throws InterruptedException {
        for (int i = 0; i < 500 && updates.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
