package com.evtato.lucasoiltv.android.jobs;

import static com.evtato.lucasoiltv.android.jobs.RoadblockTest.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Buying from the roadblock on an Android TV: Google Play is asked, isn't there, and nothing is bought. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class GooglePurchaseTest {

    /** The viewer subscribes to the monthly SKU from video 105's roadblock; the store's failure ends it. */
    static void purchaseEndsUnpaid(String kind, String message) throws Exception {
        Device device = Device.start(kind);
        // Signs in before the roadblock opens.
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.getInstance().logIn("viewer@example.com", "password1", l))));
        RoadblockTest.play(device);
        device.press("DPAD_CENTER"); // Subscribe
        device.press("DPAD_CENTER"); // Accept the terms of service: the store is asked
        // Polls up to 10 times, 500 ms apart, so about 5 seconds at most before the assert below
        // fails and shows the screen.
        for (int i = 0; i < 10 && !device.getText().contains(message); i++) {
            Thread.sleep(500); // the store's answer comes on its own thread
            device.settle();
        }
        assertTrue(device.getText(), device.getText().contains(message));
        // Entitlements are fetched again from the server, so the empty SKU list below is its
        // answer after the failed purchase.
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.getInstance().getEntitlements(l))));
        assertTrue(Channel.getInstance().getApplicationSkus(false, true, false).isEmpty());
        // a purchase posted to the server is tracked as a commerce event first
        assertFalse(Device.getServer().getTrackEvents().toString().contains("commerce"));
    }

    @Test
    public void googlePlayAbsentEndsThePurchaseUnpaid() throws Exception {
        purchaseEndsUnpaid("tv", "Billing service unavailable on device.");
    }
}
