/*
 * Plays a video from its legacy details screen. It checks the playlist's current clip and that the
 * player's position advances, then that two BACK presses return to the details.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;

import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.legacy.detail.DetailActivity;
import com.evtato.lucasoiltv.android.legacy.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyPlayerTest {

    @Test
    public void playFromTheDetailsPlaysTheVideoInThePlayer() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        device.press("DPAD_DOWN"); // Off Road Racing
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER"); // the details of Pro 4 Unlimited
        device.press("DPAD_CENTER"); // Play
        assertEquals(PlayerActivity.class, device.getActivity().getClass());
        // The player manager is read by reflection from the fragment tagged "Frgmt" and its
        // mediaPLayer field; both names must match the player screen exactly.
        MediaPlayerManager player = ((MediaController) ReflectionHelpers.getField(device.getActivity()
                .getFragmentManager().findFragmentByTag("Frgmt"), "mediaPLayer")).getPlayerManager();
        assertEquals(107, App.getPlaylist().getCurrentClip().getId());
        // A position above 0 together with isPlaying shows playback has actually moved, not only
        // started.
        Platform.await(() -> player.isPlaying() && player.getPlayer().getCurrentPosition() > 0);

        device.press("BACK"); // the player's controls take the first
        device.press("BACK");
        assertEquals(DetailActivity.class, device.getActivity().getClass());
    }
}
