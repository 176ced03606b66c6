/*
 * Plays Desert Sprint on the phone and checks the player. Browsing asks for portrait, and
 * MobilePlayerActivity asks for sensor landscape. The overlay shows the title and 35:00, touches
 * hide and show the controls, and the toolbar has the cast button. A ringing call turns the
 * play-pause icon from pause to play. Back returns to the video's details. Finally, starting
 * MobileCastActivity with no cast session ends in MobilePlayerActivity.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.MobileCastActivity;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;
import com.evtato.lucasoiltv.android.mobile.MobilePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobilePlayerTest {

    @Test
    public void aVideoPlaysInLandscapeUnderTheOverlaysControlsAndACallPausesIt() throws Exception {
        Device phone = Device.start("phone");
        // SCREEN_ORIENTATION_PORTRAIT is requested on the browsing screens. The player instead
        // asks for SENSOR_LANDSCAPE, which allows either landscape side.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.getActivity().getRequestedOrientation());
        Phone.drawer(phone, "Off Road Racing");
        phone.tap("Desert Sprint");
        phone.tap("Play");

        assertTrue(phone.getActivity() instanceof MobilePlayerActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, phone.getActivity().getRequestedOrientation());
        // 35:00 is the length in minutes and seconds, the 35mins shown on the details page.
        assertTrue(phone.getText(), phone.getText().startsWith("  Desert Sprint\n") && phone.getText().contains("  35:00\n"));
        // a touch hides the controls, another one shows them with the captions of the video
        Phone.touch(phone.getActivity().findViewById(R.id.mobile_player_overlay));
        // This is checked without settling, because the first touch hides the controls at once.
        assertFalse(phone.getText().contains("35:00"));
        // settle lets the hiding finish before the second touch.
        phone.settle();
        Phone.touch(phone.getActivity().findViewById(R.id.mobile_player_overlay));
        assertTrue(phone.getText(), phone.getText().contains("  35:00\n") && phone.getText().contains("  Captions\n"));
        // the cast button, for the receiver on the network (MobileCastTest)
        Toolbar toolbar = phone.getActivity().findViewById(R.id.mobile_player_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.media_route_menu_item).isVisible());
        ImageView playPause = phone.getActivity().findViewById(R.id.player_overlay_widget_play_pause);
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id. The pause icon means the video is playing.
        assertEquals(R.drawable.ic_pause_white_48dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        TelephonyManager telephony = (TelephonyManager) phone.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow reports the new call state to registered listeners. Only the ringing state
        // matters here.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.settle();
        // The play icon now shows that the call paused the video.
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        phone.press("BACK");
        // BACK closes the player and returns to the details, a MobileContentActivity titled with
        // the video.
        assertTrue(phone.getActivity() instanceof MobileContentActivity);
        assertEquals("Desert Sprint", phone.getActivity().getTitle());

        // the cast remote control, without a cast session, hands the clip over to the device's player
        phone.getActivity().startActivity(new Intent(phone.getActivity(), MobileCastActivity.class));
        // settle runs MobileCastActivity, which finds no session and opens the device's player
        // instead.
        phone.settle();
        assertTrue(phone.getActivity() instanceof MobilePlayerActivity);
    }
}
