package com.evtato.lucasoiltv.android.jobs;

import static com.evtato.lucasoiltv.android.jobs.RoadblockTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The account on an Android TV: sign in, profile creation, the settings, sign out, TV-provider login, the splash refusing the device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AccountTest {

    /**
     * Runs before each test because one test switches auth_type to 2; this puts back e-mail and
     * password.
     */
    @Before
    public void newProcess() throws Exception {
        App.setIsAppInitalized(false); // each test starts the app as a new process would
        OmsServer server = Device.getServer();
        server.setShowOption("auth_type", 1); // e-mail and password
        server.setShowOption("inapp_request_user_create_profile", 1);
        server.setShowOption("profile_creation_image_url", server.getBaseUrl() + "/images/profile.png");
    }

    /** the Account page of the menu: the start leaves the menu open, MENU closes it, then the user picks Account */
    static Device settings() throws Exception {
        return settings(Device.start("tv"));
    }

    static Device settings(Device device) throws Exception {
        device.press("MENU");
        // Picks the Account page by sending the selection of system category 1 instead of moving
        // through the menu. settle() lets the page load.
        TvIntent.sendCategorySelected(device.getActivity(), Channel.getInstance().getSystemCategory(1));
        device.settle();
        return device;
    }

    /** the settings' Sign In button; the focus, which the menu takes meanwhile, comes down to the form */
    private static Device signInScreen() throws Exception {
        Device device = settings();
        // RIGHT moves the focus from the menu to the page, and CENTER presses Sign In.
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.settle();
        return device;
    }

    private static void typeAndContinue(Device device, String... fields) throws Exception {
        for (String field : fields) {
            // An empty field is skipped but the focus still moves down, so it stays empty. The
            // final CENTER presses what lies below the last field.
            if (!field.isEmpty()) {
                device.type(field);
            }
            device.press("DPAD_DOWN");
        }
        device.press("DPAD_CENTER");
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Device device = signInScreen();
        // The password is left empty, so the form refuses it before asking the server.
        typeAndContinue(device, "viewer@example.com", "");
        assertTrue(device.getText(), device.getText().contains("Please enter your email and password."));

        // BACK dismisses the message and UP returns to the password field. The e-mail typed before
        // stays.
        device.press("BACK");
        device.press("DPAD_UP");
        typeAndContinue(device, "nope");
        assertTrue(device.getText(), device.getText().contains("Invalid e-mail or password"));
        assertFalse(Channel.getInstance().hasLoggedIn());
    }

    @Test
    public void signInLoadsTheEntitlements() throws Exception {
        Device device = signInScreen();
        typeAndContinue(device, "subscriber@example.com", "password2");
        device.idle(6); // the app starts again, signed in
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertEquals("subscriber@example.com", AppConsts.getExternalId());
        // Signing in must have loaded this subscriber's entitlement as the first SKU.
        assertEquals("LOT.MONTHLY", Channel.getInstance().getApplicationSkus(false, true, false).get(0).getSku());
    }

    /** Purchase, then Sign Up on the roadblock */
    private static Device createProfile(String email) throws Exception {
        Device device = settings();
        // RIGHT to the page, DOWN from Sign In to Purchase, and CENTER opens the roadblock.
        device.press("DPAD_RIGHT");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        assertTrue(device.getActivity() instanceof TVRoadBlockActivity);
        // These presses on the roadblock lead to the e-mail prompt checked next.
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.press("DPAD_CENTER");
        assertTrue(device.getText(), device.getText().contains("Enter your email address."));
        // One field: types the e-mail, then moves down and presses Continue.
        typeAndContinue(device, email);
        return device;
    }

    @Test
    public void signUpCreatesAProfile() throws Exception {
        Device device = createProfile("new@example.com");
        assertTrue(device.getText(), device.getText().contains("Create a password for your account."));
        // The password and its confirmation.
        typeAndContinue(device, "secret", "secret");
        device.idle(6);
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertEquals("new@example.com", AppConsts.getExternalId());
    }

    @Test
    public void profileOfAKnownEmailAsksForItsPassword() throws Exception {
        // An e-mail the server already knows leads to its password instead of a new profile.
        Device device = createProfile("viewer@example.com");
        assertTrue(device.getText(), device.getText().contains("Enter your password."));
        typeAndContinue(device, "nope");
        assertTrue(device.getText(), device.getText().contains("Invalid e-mail or password"));
        assertFalse(Channel.getInstance().hasLoggedIn());
    }

    @Test
    public void settingsShowTheHelpSupportAndTermsPages() throws Exception {
        Device device = settings();
        // '>' marks the focused entry. The items below Account are in the order each DPAD_DOWN
        // walks through, and the page shown follows the focus.
        assertTrue(device.getText(), device.getText().contains("> Account\n  HELP\n  SUPPORT\n  TERMS OF SERVICE\n  Sign In\n  Purchase"));
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains("Use the arrows to browse and OK to play."));
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains("Write to support@example.com"));
        device.press("DPAD_DOWN");
        assertTrue(device.getText(), device.getText().contains("By using this service you agree to watch responsibly."));
    }

    @Test
    public void signOutFromTheSettings() throws Exception {
        Device device = Device.start("tv");
        // Signs in through the API, not the form, so this test covers only sign-out.
        call(l -> Channel.getInstance().logIn("viewer@example.com", "password1", l));
        settings(device);
        assertTrue(device.getText(), device.getText().contains("Welcome viewer@example.com\n  Sign Out"));
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        // The confirmation opens with OK focused, so the next CENTER confirms.
        assertTrue(device.getText(), device.getText().contains("Do you want to log out?\n> OK"));
        device.press("DPAD_CENTER");
        device.idle(6);
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertFalse(Channel.getInstance().hasLoggedIn());
    }

    @Test
    public void tvProviderCodeSignsInAndShowsTheProviderBadge() throws Exception {
        Device.getServer().setShowOption("auth_type", 2); // Adobe Pass
        // A one-second check interval lets the app find the activation soon after the code is
        // used.
        Device.getServer().setShowOption("adobe_pass_check_interval_ms", 1000);
        Device device = settings();
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        assertTrue(device.getText(), device.getText().contains("> Demo Cable\n> Sample Satellite\n"));
        device.press("DPAD_CENTER"); // the first provider
        // The registration code the app got must be both in this view and in the screen's text.
        String code = ((TextView) device.getActivity().findViewById(R.id.textView4)).getText().toString();
        assertTrue(device.getText(), !code.isEmpty() && device.getText().contains(code));

        // the viewer signs in to the provider on its site with the code
        assertTrue(Device.getServer().activateRegistrationCode(code, "DemoCable"));
        // Sign-in arrives only through the app's periodic check, so it is awaited rather than
        // asserted at once.
        Platform.await(() -> Channel.getInstance().hasLoggedIn());
        device.idle(6); // the app starts again, signed in
        assertTrue(device.getActivity() instanceof TVContentActivity);
        // The provider's badge appears once the signed-in home screen is up.
        Platform.await(() -> device.getActivity().findViewById(R.id.adobepassBadge).getVisibility() == View.VISIBLE);
    }

    /** the splash's answer to a device the server can't validate (403): its message, then sign-out and the app closes */
    @Test
    public void splashLogsOutAndClosesWhenTheDeviceCannotBeValidated() throws Exception {
        // The first start signs in, so the refused start has an account to sign out.
        Device.start("tv");
        call(l -> Channel.getInstance().logIn("viewer@example.com", "password1", l));
        Device.getServer().setDeviceRefusal(403, "This device cannot be validated");
        App.setIsAppInitalized(false);
        Device device = Device.start("tv");
        // Cleared right after that start has been refused, so later starts aren't refused.
        Device.getServer().setDeviceRefusal(0, null);
        assertTrue(device.getText(), device.getText().contains("This device cannot be validated\n> OK"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertFalse(Channel.getInstance().hasLoggedIn());
        // After OK the app signs out and closes, leaving no screen.
        assertEquals("(the app has closed)\n", device.getText());
    }
}
