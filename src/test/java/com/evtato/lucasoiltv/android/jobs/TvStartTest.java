/*
 * Boots the TV build and checks that the splash activity gives way to the content activity, whose
 * screen text then shows catalogue rows and the menu's TV Guide entry. Device.boot leaves the
 * splash as the current activity, and settle lets the app move on before the second check.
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
public class TvStartTest {

    @Test
    public void androidTvGoesFromTheSplashToTheHomeWithTheCatalogue() throws Exception {
        Device device = Device.boot("tv");
        // Compared by simple name, so the test needs no reference to the splash class.
        assertEquals("SplashActivity", device.getActivity().getClass().getSimpleName());

        device.settle();
        assertEquals("TVContentActivity", device.getActivity().getClass().getSimpleName());
        String screen = device.getText();
        assertTrue(screen, screen.contains("Off Road Racing") && screen.contains("TV Guide"));
        assertTrue(screen, screen.contains("Pro Pulling Highlights") && screen.contains("Off Road Finals"));
    }
}
