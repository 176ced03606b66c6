/*
 * Walks the phone app through a password reset by emailed code, then sign-in and sign-out. From
 * the drawer's Account item, Forgot Password asks the server to send a code to an email. The test
 * reads that code back from the test server, sends it wrong once, then sends it right with a new
 * password. Signing in with the new password shows the account with Log Out, and logging out
 * brings back Log In. Each answer comes in a dialog, which is dismissed before the next step.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileAccountTest {

    @Test
    public void aPasswordSetWithTheEmailedCodeSignsInThenSignOut() throws Exception {
        Device phone = Device.start("phone");
        Phone.drawer(phone, "Account");
        phone.tap("Forgot Password?");
        Phone.fill(phone, R.id.mobile_email_code_email, "viewer@example.com");
        phone.tap("Send Code");
        assertTrue(phone.getText().contains("  A code was sent to viewer@example.com.\n"));
        ShadowDialog.getLatestDialog().dismiss();

        // getEmailCode reads the code the server made for this address at Send Code, so this call
        // must come after that tap.
        String code = Device.getServer().getEmailCode("viewer@example.com");
        // Appending "0" makes the code differ from the one sent, which gives the rejected case.
        // The same form is then reused with the real code.
        Phone.fill(phone, R.id.mobile_email_code_code, code + "0");
        Phone.fill(phone, R.id.mobile_email_code_password, "new-password");
        phone.tap("Set Password");
        assertTrue(phone.getText().contains("  The code is not valid\n"));
        // Dismissing the dialog lets getText read the form again and leaves the next dialog as the
        // latest one.
        ShadowDialog.getLatestDialog().dismiss();
        Phone.fill(phone, R.id.mobile_email_code_code, code);
        phone.tap("Set Password");
        assertTrue(phone.getText().contains("  Your password was changed. Sign in with your new password.\n"));
        ShadowDialog.getLatestDialog().dismiss();

        // back on the sign-in screen
        Phone.fill(phone, R.id.mobile_login_email, "viewer@example.com");
        Phone.fill(phone, R.id.mobile_login_password, "new-password");
        // The tap sends the new password, not the old one, so signing in also proves the change
        // took effect.
        phone.tap("Log In");
        // settle lets the sign-in answer arrive before the drawer is opened.
        phone.settle();
        Phone.drawer(phone, "Account");
        // The email sits directly above Log Out, which shows the account is signed in.
        assertTrue(phone.getText().contains("  viewer@example.com\n  Log Out\n"));

        phone.tap("Log Out");
        phone.settle();
        Phone.drawer(phone, "Account");
        assertTrue(phone.getText().contains("  Log In\n  Forgot Password?\n"));
    }
}
