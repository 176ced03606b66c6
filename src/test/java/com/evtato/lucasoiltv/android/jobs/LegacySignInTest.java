/*
 * Signs in by email on the legacy TV Account page and checks the result. The test types into the
 * two fields and confirms. It then checks that the app's Channel holds the login and that the app
 * comes back to CategoryActivity. Finally it checks that the Account page now lists a
 * subscription.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.legacy.category.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacySignInTest {

    @Test
    public void signingInByEmailOnTheAccountPageRestartsTheAppSignedIn() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        for (int i = 0; i < 4; i++) {
            device.press("DPAD_DOWN"); // Account
        }
        device.press("DPAD_RIGHT");
        // After RIGHT, focus is on the email field. Each DPAD_DOWN moves to the next field, and
        // the last one reaches the button that DPAD_CENTER presses.
        device.type("viewer@example.com");
        device.press("DPAD_DOWN");
        device.type("password1");
        device.press("DPAD_DOWN");
        // This is checked before the press, so the later assertion shows that the login comes from
        // that press and not from an earlier state.
        assertFalse(Channel.getInstance().hasLoggedIn());
        device.press("DPAD_CENTER");

        assertTrue(Channel.getInstance().hasLoggedIn());
        device.settle(); // the app starts again, through its splash
        assertEquals(CategoryActivity.class, device.getActivity().getClass());
        // Four presses again reach Account, the same count as before the sign-in.
        for (int i = 0; i < 4; i++) {
            device.press("DPAD_DOWN");
        }
        // signed in, the account page offers the subscriptions
        assertTrue(device.getText(), device.getText().contains("> Lucas Oil TV Monthly\n"));
    }
}
