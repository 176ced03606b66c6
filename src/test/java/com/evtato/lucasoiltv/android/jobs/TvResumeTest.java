/*
 * Checks on a TV that a signed-in viewer with a saved position is offered Resume, and that
 * choosing it starts the player at that position. The login and the position post go through the
 * blocking TvDetailsTest helpers before the playback intent is sent, so the server holds the
 * position before the clip is fetched and sent; the prompt is then driven with the D-pad.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A signed-in user with a position in a video is asked whether to resume it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvResumeTest {

    @Test
    public void resumePromptContinuesFromTheUsersPosition() throws Exception {
        Device device = Device.start("tv");
        assertTrue(OmsObj.isApiSuccess(TvDetailsTest.call(l -> Channel.getInstance().logIn("viewer@example.com", "password1", l))));
        // 300 s stored for clip 107; the player is later expected at 300 × 1000 = 300,000 ms or
        // more.
        TvDetailsTest.find(107).postLastPosition(300);
        ((TVContentActivity) device.getActivity()).getMenu().hideMenu();
        device.idle(1);
        TvIntent.sendMovieClipSelected(device.getActivity(), TvDetailsTest.find(107), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        device.idle(1);
        assertTrue(device.getText(), device.getText().contains("Resume"));

        // Right moves the focus onto Resume, which the "> " marker in the screen text shows.
        device.press("DPAD_RIGHT");
        assertTrue(device.getText(), device.getText().contains("> Resume"));
        device.press("DPAD_CENTER");
        // Waits only until the media controller exists, since player() dereferences it.
        device.await(() -> TvPlaybackTest.overlay(device).getMediaController() != null);
        assertTrue("at " + TvPlaybackTest.player(device).getCurrentPosition(), TvPlaybackTest.player(device).getCurrentPosition() >= 300 * 1000);
    }
}
