/*
 * Follows a mobile PIN sign-in on the legacy screens, starting from a video for subscribers. Log
 * In opens the account screen, where a number and country code are typed. The PIN the server
 * recorded for that number is read back and typed in. Verify then signs in and plays the video
 * that asked for it.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;
import com.evtato.lucasoiltv.android.legacy.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyOtpSignInTest {

    @Test
    public void signingInWithThePinSentByTextPlaysTheVideoThatAskedForIt() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        // Turns on the mobile PIN option, which brings the number fields that the presses below
        // reach.
        Device.getServer().setShowOption("mobile_otp_signin", 1);
        Device device = Device.start("tv");
        device.press("DPAD_DOWN"); // Off Road Racing
        for (int i = 0; i < 4; i++) {
            device.press("DPAD_RIGHT"); // Night Race at Crandon, for subscribers
        }
        device.press("DPAD_CENTER");
        device.press("DPAD_CENTER"); // Log In
        assertEquals(UserAccountActivity.class, device.getActivity().getClass());

        for (int i = 0; i < 3; i++) {
            device.press("DPAD_DOWN"); // past e-mail, password and Login to the mobile number
        }
        // The number goes in first; the country code goes in after moving left into the field
        // before it.
        device.type("5550100");
        device.press("DPAD_LEFT");
        device.type("+1"); // the country code
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT"); // the number's Login
        device.press("DPAD_CENTER"); // the PIN is sent
        // The PIN is looked up by the full number, country code first: +1 and 5550100 give
        // +15550100.
        String pin = Device.getServer().getSmsPin("+15550100");
        device.type(pin);
        device.press("DPAD_DOWN");
        device.press("DPAD_RIGHT"); // Resend, then Verify
        // The typed PIN must be on the line just above the focused Verify.
        assertTrue(device.getText(), device.getText().contains("  " + pin + "\n> Verify\n"));
        device.press("DPAD_CENTER"); // Verify

        // Both checks follow Verify with no wait. The player must hold video 110, the one whose
        // Log In was pressed.
        assertTrue(Channel.getInstance().hasLoggedIn());
        assertEquals(PlayerActivity.class, device.getActivity().getClass());
        assertEquals(110, App.getPlaylist().getCurrentClip().getId());
    }
}
