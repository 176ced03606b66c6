/*
 * Drives the TV app through a typed search on the legacy screens. Focus goes down the menu to
 * Search, then right into the page and up to the text field. It types a query and presses ENTER.
 * The test checks the focused result, then checks that selecting that result opens DetailActivity
 * with the video's title on top.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.legacy.detail.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacySearchTest {

    @Test
    public void aTypedSearchFindsTheVideosAndOneOpensItsDetails() throws Exception {
        // This is set on the server before Device.start, so the app sees the option from the
        // moment it starts.
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        for (int i = 0; i < 5; i++) {
            device.press("DPAD_DOWN"); // Search: the user refuses the microphone, the page takes typing
        }
        // RIGHT enters the Search page, and UP then moves focus to the text field.
        device.press("DPAD_RIGHT");
        device.press("DPAD_UP");
        device.type("race");
        device.press("ENTER");
        // The leading "> " marks the focused line in getText. Passing the whole screen as the
        // message prints it if the assertion fails.
        assertTrue(device.getText(), device.getText().contains("> Night Race at Crandon\n"));

        device.press("DPAD_CENTER");
        assertEquals(DetailActivity.class, device.getActivity().getClass());
        assertTrue(device.getText(), device.getText().startsWith("  Night Race at Crandon\n"));
    }
}
