/*
 * Checks that the TV settings list a signed-in user's subscription. The test signs the subscriber
 * in through RoadblockTest.call and opens the settings through AccountTest.settings. It moves to
 * the Subscriptions item and checks the menu and the subscription's name, description, price and
 * billing.
 */
package com.evtato.lucasoiltv.android.jobs;

import static com.evtato.lucasoiltv.android.jobs.RoadblockTest.call;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The TV settings list the subscriptions the server says the user has. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class SubscriptionsSettingsTest {

    @Test
    public void settingsShowTheSubscriberSubscription() throws Exception {
        Device device = Device.start("tv");
        // call blocks until the sign-in has answered, so the settings open already signed in.
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.getInstance().logIn("subscriber@example.com", "password2", l))));
        AccountTest.settings(device);
        device.press("DPAD_DOWN"); // from Account down the list to its second item
        // The menu lines come first, with SUBSCRIPTIONS focused, followed by that item's content.
        assertTrue(device.getText(), device.getText().contains("> SUBSCRIPTIONS\n  HELP\n  SUPPORT\n  TERMS OF SERVICE\n"
                + "  Lucas Oil TV Monthly\n  All races and shows, billed monthly.\n  $ 4.99\n  Billed Monthly"));
    }
}
