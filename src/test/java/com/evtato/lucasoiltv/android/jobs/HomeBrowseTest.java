/*
 * Moves focus around the TV home with the D-pad, then opens a category from the menu. After each
 * press the focused item is read back from the screen text.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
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
public class HomeBrowseTest {

    @Test
    public void theDpadMovesThroughTheVideosAndTheMenuOpensACategory() throws Exception {
        Device device = Device.start("tv");

        assertEquals("> Pro Pulling Highlights", focused(device));
        device.press("DPAD_RIGHT");
        assertEquals("> Dirt Late Models: Round 3", focused(device));
        device.press("DPAD_DOWN");
        assertEquals("> Off Road Finals", focused(device));

        device.press("MENU");
        assertEquals("> Featured", focused(device));
        // After this move the screen must show the Off Road Racing category's Desert Sprint and no
        // longer the home's Drag Boat Shootout.
        device.press("DPAD_RIGHT");
        String screen = device.getText();
        assertTrue(screen, screen.contains("> Off Road Racing") && screen.contains("Desert Sprint") && !screen.contains("Drag Boat Shootout"));
    }

    /**
     * Returns the first screen line starting with "> ", the focus mark, or an empty string when
     * none is found. A failed assertion then shows a readable value rather than null.
     */
    private static String focused(Device device) {
        for (String line : device.getText().split("\n")) {
            if (line.startsWith("> ")) {
                return line;
            }
        }
        return "";
    }
}
