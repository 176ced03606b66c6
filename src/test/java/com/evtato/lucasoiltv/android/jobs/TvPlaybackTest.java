/*
 * Plays clip 104 full screen on a TV and checks the player end to end: stream address, overlay
 * texts, remote keys, a heartbeat request, fast-forward, and the position saved on stop. play
 * starts the app, closes the menu, sends the full-screen playback intent and waits until the video
 * proxy reports PLAYING. overlay and player dig the current player out of the overlay view, and
 * requested scans Robolectric's captured log for a request path.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.overlay.TVVideoOverlay;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** Playing a video full screen on an Android TV from its card, on the stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvPlaybackTest {

    /**
     * Also used by the track and up-next tests to get a clip already playing.
     */
    static Device play(int id) throws Exception {
        Device device = Device.start("tv");
        ((TVContentActivity) device.getActivity()).getMenu().hideMenu();
        // Lets the menu's hide take effect before the intent, as on the details path.
        device.idle(1);
        TvIntent.sendMovieClipSelected(device.getActivity(), TvDetailsTest.find(id), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        // the controls, shown when the player opens, hide 8 seconds after
        device.await(() -> ((TVContentActivity) device.getActivity()).getVideoProxy().getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING);
        return device;
    }

    static TVVideoOverlay overlay(Device device) {
        return (TVVideoOverlay) device.getActivity().findViewById(R.id.tv_video_overlay);
    }

    static IPlayerFactory.IPlayer player(Device device) {
        // Goes from the overlay to its media controller, player manager and player; the media
        // controller is null until playback has set it up, which is why the resume test waits for
        // it before calling this.
        return overlay(device).getMediaController().getPlayerManager().getPlayer();
    }

    /**
     * Sees requests only through log lines under the OmsContext tag, and matches the path anywhere
     * in a message, so it also matches inside a longer URL.
     */
    static boolean requested(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OmsContext")) {
            if (item.msg.contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsTheStreamWithOverlayRemoteKeysSavedPositionAndHeartbeat() throws Exception {
        // Set before play, so the value is in place from the first request of the playback.
        Device.getServer().setShowOption("user_conc_timeout", 60);
        Device device = play(104);
        TVContentActivity activity = (TVContentActivity) device.getActivity();
        assertEquals(MediaControllerTV.PLAY_BACK_STATE.PLAYING, activity.getVideoProxy().getPlaybackState());
        SimpleExoPlayer exo = (SimpleExoPlayer) player(device).getPlayer();
        // The expected HLS address is built from the server's base URL, so it holds whatever port
        // the server runs on.
        assertEquals(Device.getServer().getBaseUrl() + "/media/hls/v104-900s/master.m3u8", exo.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Inside the Garage", ((TextView) activity.findViewById(R.id.tv_video_overlay_details_title)).getText().toString());
        // The total time is shown as minutes and seconds: 900 s gives 15:00.
        assertEquals("15:00", ((TextView) activity.findViewById(R.id.tv_video_overlay_widget_total_time)).getText().toString());

        device.press("DPAD_CENTER"); // the play/pause button has the focus
        assertTrue(player(device).isPaused());
        // Any heartbeat request logged since the app started passes.
        assertTrue(requested("/heartbeat.json"));
        device.press("DPAD_CENTER");
        assertTrue(player(device).isPlaying());
        // Only a lower bound of 90 s is asserted after three presses, so a larger step per press
        // still passes.
        device.press("MEDIA_FAST_FORWARD");
        device.press("MEDIA_FAST_FORWARD");
        device.press("MEDIA_FAST_FORWARD");
        // Milliseconds cut to whole seconds, e.g. 93,400 ms gives 93.
        int position = player(device).getCurrentPosition() / 1000;
        assertTrue("at " + position, position >= 90);
        // the time shown follows the player on a timer of real time: the app's clock goes along with it
        TextView time = activity.findViewById(R.id.tv_video_overlay_widget_current_time);
        // Both sides use the same formatter, so the wait ends once the text has caught up with the
        // player's current second.
        device.await(() -> time.getText().toString().equals(UIUtils.formatSeconds(player(device).getCurrentPosition() / 1000)));

        device.press("BACK"); // hides the overlay
        device.press("BACK"); // stops
        // IDLE after the second back shows playback stopped, not just that the overlay closed.
        assertEquals(MediaControllerTV.PLAY_BACK_STATE.IDLE, activity.getVideoProxy().getPlaybackState());
        // A fresh copy of the clip from the backend, so the position checked is the one the server
        // holds.
        MovieClip saved = TvDetailsTest.find(104);
        // loadVPos fills the saved position into this object for getLastPosition; the answer
        // object itself is discarded.
        TvDetailsTest.call(l -> saved.loadVPos(l));
        // Saved positions are in seconds (the resume test posts 300 and expects 300 × 1000 ms), so
        // this is the same 90 s bound.
        assertTrue("saved " + saved.getLastPosition(), saved.getLastPosition() >= 90);
    }
}
