package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Playing the VGDrm video on an Android TV: the licence head-end refuses the device, and the player shows why. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvVGDrmTest {

    @Test
    public void refusedActivationShowsTheDrmMessage() throws Exception {
        Device device = Device.start("tv");
        // the menu's Off Road Racing, its last card (Baja Protected Cut), then Play on its details
        for (String key : "MENU DPAD_RIGHT DPAD_DOWN DPAD_LEFT DPAD_DOWN DPAD_CENTER DPAD_DOWN DPAD_LEFT".split(" ")) {
            device.press(key);
        }
        // "> Play" must be focused, or the center press below would not start the protected video.
        assertTrue(device.getText(), device.getText().contains("Baja Protected Cut") && device.getText().contains("> Play\n"));

        device.press("DPAD_CENTER");
        // toHexString gives lowercase hex without leading zeros, the form the player's message is
        // expected to show in brackets.
        String message = device.getActivity().getString(R.string.drm_error_not_activation)
                + " [" + Integer.toHexString(VGDrmStatusCodes.VGDRM_STATUS_CRED_UNKNOWN) + "]";
        // Awaited rather than read at once, as the message need not be on screen right after the
        // press.
        device.await(() -> device.getText().contains(message));
    }
}
