package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.MobileCastActivity;
import com.evtato.lucasoiltv.android.mobile.MobilePlayerActivity;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileCastTest {

    @Test
    public void aVideoPlayingGoesToTheChromecastPausesThereAndComesBackWhereItWas() throws Exception {
        Device phone = Device.start("phone");
        Phone.drawer(phone, "Off Road Racing");
        phone.tap("Desert Sprint");
        phone.tap("Play");
        // a minute and more into the clip (the app resumes from 60 s on)
        for (int i = 0; i < 7; i++) {
            // Each touch skips 10 s (the receiver's check below), so seven give 70 s, what reached
            // >= 70 needs.
            Phone.touch(phone.getActivity().findViewById(R.id.player_overlay_widget_ff));
        }
        phone.settle();
        int reached = seconds(phone);
        assertTrue(phone.getText(), reached >= 70);

        // the toolbar's cast button lists the receiver; picked, the clip goes on on it
        phone.tap("Cast button. Disconnected");
        // The test's cast receiver is listed by name; picking it starts the cast session.
        assertTrue(phone.getText(), phone.getText().contains("  Cast to\n  Living Room TV\n"));
        phone.tap("Living Room TV");
        assertTrue(phone.getActivity() instanceof MobileCastActivity);
        assertTrue(phone.getText(), phone.getText().startsWith("  Playing on Living Room TV\n"));
        assertNotNull(((ImageView) phone.getActivity().findViewById(R.id.mobile_cast_poster)).getDrawable());
        RemoteMediaClient receiver = ChromeCastSessionManagerHelper.getSession(phone.getActivity()).getRemoteMediaClient();
        // The receiver's custom data carries the video id; 108 is the clip the phone was playing.
        assertEquals(108, receiver.getCurrentItem().getMedia().getCustomData().getInt("Cisco_video_id"));
        long loaded = receiver.getApproximateStreamPosition();
        // The receiver counts milliseconds: reached 70 s means loaded of at least 70000.
        assertTrue(loaded >= reached * 1000L);

        // the overlay's skip goes to the receiver, and its time runs with the receiver's
        Phone.touch(phone.getActivity().findViewById(R.id.player_overlay_widget_ff));
        // One skip on the overlay adds 10000 ms on the receiver.
        assertTrue(receiver.getApproximateStreamPosition() >= loaded + 10000);
        // More than 12 s past the load point means the overlay time runs on after the 10 s skip,
        // e.g. loaded 70000 needs over 82.
        phone.await(() -> seconds(phone) > loaded / 1000 + 12);
        // pause from the overlay pauses the receiver
        ImageView playPause = phone.getActivity().findViewById(R.id.player_overlay_widget_play_pause);
        Phone.touch(playPause);
        phone.settle();
        assertTrue(receiver.isPaused());
        // The button shows play once paused.
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Whole seconds, truncated.
        int paused = (int) (receiver.getApproximateStreamPosition() / 1000);

        // the cast button stops casting: the clip goes on on the phone from where the receiver was (the app hears the
        // receiver's position each second)
        phone.tap("Cast button. Connected");
        phone.tap("Stop casting");
        assertTrue(phone.getActivity() instanceof MobilePlayerActivity);
        // From one second before the pause, as the position is heard each second, to under 10
        // after: paused at 85 allows 84 to 94.
        assertTrue(phone.getText(), seconds(phone) >= paused - 1 && seconds(phone) < paused + 10);
    }

    /** the time the player's overlay shows, in seconds */
    private static int seconds(Device phone) {
        // Parses "m:ss" as minutes times 60 plus seconds, e.g. "1:10" gives 70; a part that isn't
        // digits throws.
        String[] time = ((TextView) phone.getActivity().findViewById(R.id.player_overlay_widget_current_time)).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }
}
