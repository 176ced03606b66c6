/*
 * Checks the three text pages of the legacy TV settings menu. The eighth item down is Help, and
 * its text is read once focus moves into the page. Focus then goes back to the menu, and each
 * DPAD_DOWN moves to the next page, first Support and then Terms, whose text shows beside the
 * menu.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacySettingsTest {

    @Test
    public void theHelpSupportAndTermsPagesShowTheirText() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        for (int i = 0; i < 8; i++) {
            device.press("DPAD_DOWN"); // Help
        }
        device.press("DPAD_RIGHT"); // into the page, to scroll it
        // The "> " on the first line shows that focus is inside the page text after RIGHT.
        assertTrue(device.getText(), device.getText().startsWith("> Use the arrows to browse and OK to play. Sign in from Account.\n"));
        device.press("DPAD_LEFT"); // back to the menu

        // Moving down the menu changes the page shown without entering it. So Support's and Terms'
        // lines carry only a leading space, with no focus mark.
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains(" Write to support@example.com for help with your account.\n"));
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains(" By using this service you agree to watch responsibly."));
    }
}
