package com.evtato.lucasoiltv.android.jobs;

import static com.evtato.lucasoiltv.android.jobs.RoadblockTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The account on an Android TV: sign in, profile creation, the settings and sign out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AccountTest {

    @Before
    public void newProcess() {
        App.setIsAppInitalized(false); // each test starts the app as a new process would
    }

    /** the Account page of the menu: the start leaves the menu open, MENU closes it, then the user picks Account */
    static Device settings() throws Exception {
        return settings(Device.start("tv"));
    }

    static Device settings(Device device) throws Exception {
        device.press("MENU");
        TvIntent.sendCategorySelected(device.getActivity(), Channel.getInstance().getSystemCategory(1));
        device.settle();
        return device;
    }

    /** the settings' Sign In button; the focus, which the menu takes meanwhile, comes down to the form */
    private static Device signInScreen() throws Exception {
        Device device = settings();
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.settle();
        return device;
    }

    private static void typeAndContinue(Device device, String... fields) throws Exception {
        for (String field : fields) {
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
        typeAndContinue(device, "viewer@example.com", "");
        assertTrue(device.getText(), device.getText().contains("Please enter your email and password."));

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
        // the app starts again, signed in
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertEquals("subscriber@example.com", AppConsts.getExternalId());
        assertEquals("LOT.MONTHLY", Channel.getInstance().getApplicationSkus(false, true, false).get(0).getSku());
    }

    /** Purchase, then Sign Up on the roadblock */
    private static Device createProfile(String email) throws Exception {
        Device device = settings();
        device.press("DPAD_RIGHT");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        assertTrue(device.getActivity() instanceof TVRoadBlockActivity);
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.press("DPAD_CENTER");
        assertTrue(device.getText(), device.getText().contains("Enter your email address."));
        typeAndContinue(device, email);
        return device;
    }

    @Test
    public void signUpCreatesAProfile() throws Exception {
        Device device = createProfile("new@example.com");
        assertTrue(device.getText(), device.getText().contains("Create a password for your account."));
        typeAndContinue(device, "secret", "secret");
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertEquals("new@example.com", AppConsts.getExternalId());
    }

    @Test
    public void profileOfAKnownEmailAsksForItsPassword() throws Exception {
        Device device = createProfile("viewer@example.com");
        assertTrue(device.getText(), device.getText().contains("Enter your password."));
        typeAndContinue(device, "nope");
        assertTrue(device.getText(), device.getText().contains("Invalid e-mail or password"));
        device.press("DPAD_UP");
        typeAndContinue(device, "password1");
        assertEquals("viewer@example.com", AppConsts.getExternalId());
    }

    @Test
    public void settingsShowTheHelpSupportAndTermsPages() throws Exception {
        Device device = settings();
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
        call(l -> Channel.getInstance().logIn("viewer@example.com", "password1", l));
        settings(device);
        assertTrue(device.getText(), device.getText().contains("Welcome viewer@example.com\n  Sign Out"));
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        assertTrue(device.getText(), device.getText().contains("Do you want to log out?\n> OK"));
        device.press("DPAD_CENTER");
        assertTrue(device.getActivity() instanceof TVContentActivity);
        assertFalse(Channel.getInstance().hasLoggedIn());
    }
}
