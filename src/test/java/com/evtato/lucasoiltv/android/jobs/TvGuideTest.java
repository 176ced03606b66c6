/*
 * Checks the TV guide grid: the current-time line is visible, two channel rows are shown, the
 * programme under that line in each row is the one the EPG source gives for now, and the details
 * banner follows D-pad moves. Titles are read from the rows' laid-out cells through
 * TvGuide.titles, and expected titles come from TvGuide.program, so both sides read the same
 * schedule.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.TV)
public class TvGuideTest {

    @Test
    public void theGuideShowsProgrammesByTimeAndTheDpadMovesAcrossThem() throws Exception {
        Device device = Device.start("tv");
        List<EpgChannel> channels = TvGuide.open(device);
        Activity activity = device.getActivity();
        View nowLine = activity.findViewById(R.id.epg_grid_now_line);
        assertEquals(View.VISIBLE, nowLine.getVisibility());
        ViewGroup rows = activity.findViewById(R.id.epg_grid_rows);
        // Exactly two rows are laid out; the loop below reads indices 0 and 1.
        assertEquals(2, rows.getChildCount());
        // One instant serves both rows and the banner, so all the expected titles are taken at the
        // same time.
        Date now = new Date();
        for (int row = 0; row < 2; row++) {
            // the programme airing now is the one under the current time's mark
            assertEquals(TvGuide.program(channels.get(row), now).title(), TvGuide.titles(rows.getChildAt(row), (int) nowLine.getTranslationX()).get(0));
        }
        // The focus starts on the first row's current programme, whose title the banner shows.
        EpgProgram first = TvGuide.program(channels.get(0), now);
        assertEquals(first.title(), TvGuide.bannerTitle(activity));

        // Right moves to the next programme on the same channel: the one airing at the first one's
        // stop time.
        device.press("DPAD_RIGHT");
        assertEquals(TvGuide.program(channels.get(0), new Date(first.stopTime())).title(), TvGuide.bannerTitle(activity));
        // Down keeps the time reached and moves to the second channel, so the expected programme
        // is the one airing there at that stop time, not the one airing now.
        device.press("DPAD_DOWN");
        assertEquals(TvGuide.program(channels.get(1), new Date(first.stopTime())).title(), TvGuide.bannerTitle(activity));
        device.saveScreen(new File("target/screens/tvguide.png"));
    }
}
