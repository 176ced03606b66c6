/*
 * Runs the provider sign-in on the legacy screens. Picking the account page's first provider shows
 * a registration code. The server then activates that code for a provider, and the app, once it
 * notices the sign-in, starts again on the category screen.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.category.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyAdobePassTest {

    @Test
    public void aProviderPickedOnTheAccountPageGivesACodeThatSignsInOnceActivated() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device.getServer().setShowOption("auth_type", 2); // Adobe Pass
        Device.getServer().setShowOption("adobe_pass_check_interval_ms", 1000);
        Device device = Device.start("tv");
        // Four steps down the drawer reach Account; the legacy drawer reads Featured, Off Road
        // Racing, Shows, Live, Account.
        for (int i = 0; i < 4; i++) {
            device.press("DPAD_DOWN"); // Account
        }
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER"); // the first provider
        // The code is read from its view rather than parsed from the screen. The check then
        // requires it to be non-empty and on its own line right after the activate line.
        String code = ((TextView) device.getActivity().findViewById(R.id.textView4)).getText().toString();
        assertTrue(device.getText(), !code.isEmpty() && device.getText().contains("/activate\n  " + code + "\n"));

        // the viewer signs in to the provider on its site with the code
        Device.getServer().activateRegistrationCode(code, "DemoCable");
        // The activation happens only on the server, so the test waits until the app itself
        // reports a sign-in.
        Platform.await(() -> Channel.getInstance().hasLoggedIn());
        device.settle(); // the app starts again, signed in
        assertEquals(CategoryActivity.class, device.getActivity().getClass());
    }
}
