/*
 * Drives the legacy screens with the D-pad. It checks a video's details, then a series' seasons,
 * then an episode's details. The screen text is matched exactly, with focused lines starting "> "
 * and the others two spaces.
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
public class LegacyDetailsTest {

    @Test
    public void aVideoShowsItsDetailsAndASeriesItsSeasonsAndEpisodes() throws Exception {
        // 0 selects the legacy screens that the rest of this test expects.
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        assertEquals(DetailActivity.class, device.getActivity().getClass());
        assertTrue(device.getText(), device.getText().startsWith("  Pro Pulling Highlights\n  22mins(TV-G)\n"
                + "  The best pulls of the season, with commentary.\n> Play\n"));
        // The related videos end the screen, so the last related title is the last line.
        assertTrue(device.getText(), device.getText().endsWith("  Dirt Late Models: Round 3\n")); // related

        // Back to the home, then left into the drawer and two steps down to Shows.
        device.press("BACK");
        device.press("DPAD_LEFT");
        device.press("DPAD_DOWN");
        device.press("DPAD_DOWN"); // Shows
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER"); // Paddock Stories
        assertTrue(device.getText(), device.getText().endsWith("> Season 1\n> Season 2\n"));
        // Opening the first season and stepping down puts the series name and then an episode's
        // title, length and rating at the top of the screen.
        device.press("DPAD_CENTER");
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().startsWith("  Paddock Stories\n  The Engine Builder\n  24mins(TV-G)\n"));
    }
}
