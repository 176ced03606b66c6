/*
 * Checks on a TV that the guide's day drawer opens with the D-pad and that picking the next day
 * moves the grid to tomorrow's midnight. TvGuide.open starts the guide and returns the channels;
 * the test presses left until the drawer reports open, selects the entry below, and compares the
 * grid's selected time and the banner title with what the EPG source gives for the first channel
 * at that instant.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.epg.TVGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Native graphics mode makes views really draw, which the drawer's slide and the saved screen rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.TV)
public class TvGuideDayTest {

    @Test
    public void theDayDrawerShowsTomorrowsProgrammes() throws Exception {
        Device device = Device.start("tv");
        List<EpgChannel> channels = TvGuide.open(device);
        DrawerLayout drawer = device.getActivity().findViewById(R.id.tv_grid_dayselector_drawer_layout);
        // At most four presses; the loop stops as soon as the drawer reports open.
        for (int i = 0; i < 4 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            device.press("DPAD_LEFT"); // left of the grid's start
            device.saveScreen(new File("target/screens/tvguide-days.png")); // the drawer slides as it is drawn
            device.settle();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");

        // Tomorrow at 00:00:00.000 in the default time zone, e.g. a run at 15:42 gives the next
        // day's 00:00; adding the day before zeroing the fields leaves month and year rollover to
        // Calendar.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTime(), ((TVGridView) device.getActivity().findViewById(R.id.grid_view)).getSelectedTime());
        // The banner must show the first channel's programme covering that midnight.
        assertEquals(TvGuide.program(channels.get(0), midnight.getTime()).title(), TvGuide.bannerTitle(device.getActivity()));
    }
}
