/*
 * Checks that on a Fire TV a server-configured app message is shown before the home screen.
 * Choosing its accept button must dismiss it and open the home with its rows.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.cisco.oms.OmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class FireTvStartTest {

    @Test
    public void fireTvShowsTheChannelsMessageBeforeTheHome() throws Exception {
        OmsServer server = Device.getServer();
        server.setShowOption("app_message_title", "Privacy");
        server.setShowOption("app_message", "We use cookies to remember what you watched.");
        server.setShowOption("app_message_accept", "I agree");
        // The epoch is one day past now in seconds: currentTimeMillis / 1000 + 86400. For example,
        // 1000 s now gives 87400.
        server.setShowOption("app_message_epoch", System.currentTimeMillis() / 1000 + 86400);

        Device device = Device.start("firetv");
        String screen = device.getText();
        assertTrue(screen, screen.contains("We use cookies to remember what you watched."));

        // One step down moves focus from the message to its accept button, marked "> " as the
        // focused line.
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains("> I agree"));
        device.press("DPAD_CENTER");
        // After accepting, the current activity must be the home's TVContentActivity.
        assertEquals("TVContentActivity", device.getActivity().getClass().getSimpleName());
        screen = device.getText();
        assertTrue(screen, !screen.contains("We use cookies") && screen.contains("Off Road Racing") && screen.contains("Drag Boat Shootout"));
    }
}
