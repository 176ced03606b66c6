/*
 * Checks on a TV that selecting the guide's focused programme plays its channel, and that the
 * player's mini guide then lists that channel's current and next programmes. The account signs in
 * first, the guide opens through TvGuide, and the playing clip's id is compared with the first
 * channel's id. The mini guide's first row is then read by position and its titles compared with
 * programmes fetched for now and for the current programme's stop time.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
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
public class TvGuidePlayTest {

    @Test
    public void theProgrammePickedPlaysItsChannelWithTheMiniGuide() throws Exception {
        Device device = Device.start("tv");
        // The listener ignores the answer, so nothing here waits for or checks the login.
        Channel.getInstance().logIn("subscriber@example.com", "password2", (result, fatal) -> { });
        List<EpgChannel> channels = TvGuide.open(device);
        device.press("DPAD_CENTER");
        // A channel and the clip playing it share one id, which ties the guide row to playback.
        assertEquals(channels.get(0).getId(), Platform.getPlayingClip(device.getActivity()).getId());

        // the player's mini guide: the channel's programme now, then the next; the later one loaded after them
        ViewGroup row = (ViewGroup) ((ViewGroup) device.getActivity().findViewById(R.id.tv_overlay_mini_epg_grid_view)
                .findViewById(R.id.epg_grid_rows)).getChildAt(0);
        // The programme airing at this moment; its stop time is used below to ask for the one
        // after it.
        EpgProgram now = TvGuide.program(channels.get(0), new Date());
        // An x of 0 keeps every cell whose right edge is past the row's left edge and whose left
        // edge is inside the row, so a programme partly scrolled off the left still counts.
        List<String> titles = TvGuide.titles(row, 0);
        assertEquals(now.title(), titles.get(0));
        assertEquals(TvGuide.program(channels.get(0), new Date(now.stopTime())).title(), titles.get(1));
        // The adapter count includes cells not laid out, so this checks what was loaded, not what
        // is visible.
        assertTrue(((RecyclerView) row.findViewById(R.id.shows)).getAdapter().getItemCount() >= 5);
        // Written after the assertions, so a failing run leaves no screenshot.
        device.saveScreen(new File("target/screens/tvguide-player.png"));
    }
}
