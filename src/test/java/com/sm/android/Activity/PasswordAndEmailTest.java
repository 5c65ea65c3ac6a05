/*
 * Drives the forgot-password, change-password and update-e-mail screens through Robolectric
 * against an API server started before each test, and checks the success dialog or the server's
 * error toast that each flow ends in. Every test gets a fresh user name in the field, set in the
 * @Before, and the app is reset after it. The change-password success case also signs in over HTTP
 * with the new password, which shows the change reached the server. The last test feeds a refusal
 * with empty error arrays straight into the activities' result callbacks.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sm.android.ApiServerRule;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndEmailTest {

    /**
     * Set anew before every test and used both as the account name and as the part before the @ in
     * each e-mail address the tests type.
     */
    private String name;

    @Before
    public void startServer() throws Exception {
        ApiServerRule.startServer();
        name = Screens.newUserName();
        // toastShown waits for any non-null latest toast, so a toast left from earlier would
        // satisfy that wait at once and return stale text.
        ShadowToast.reset();
    }

    /**
     * Waits until some toast has been shown and then returns its text, so a toast raised after the
     * request completes is still caught.
     */
    private static String toastShown() {
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        // The account is made with the same name the typed address uses, so the request takes the
        // successful path rather than the unknown-address one tested next.
        Screens.serverAccount(name, "secret1");
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Screens.typeAndEnter((EditText) screen.findViewById(R.id.forgot_password_email_address_et), name + "@mail.example");
        assertEquals(screen.getString(R.string.activity_forgot_password_successful_request_str), Screens.dialogMessage(screen));
    }

    @Test
    public void forgotPasswordForAnUnknownAddressShowsTheServersMessage() {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Screens.typeAndEnter((EditText) screen.findViewById(R.id.forgot_password_email_address_et), name + "@nowhere.example");
        // No account exists for this address, so the server's own error text must come back
        // unchanged as a toast, not as the success dialog.
        assertEquals("No account for that e-mail.", toastShown());
    }

    @Test
    public void changePasswordLetsTheNewOneSignIn() {
        Screens.signedIn(name, "secret1");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.update_password_old_password_et)).setText("secret1");
        Screens.typeAndEnter((EditText) screen.findViewById(R.id.update_password_new_password_et), "secret2");
        assertEquals(screen.getString(R.string.activity_change_password_successful_request_str), Screens.dialogMessage(screen));

        // A direct login with the new password: an access_token in the reply shows the server
        // stored the change, and the reply doubles as the failure message.
        String reply = HttpConnection.handleSingleHttpRequest(1, UrlBuilder.LOGIN_URL, "username", name, "password", "secret2");
        assertTrue(reply, reply.contains("access_token"));
    }

    @Test
    public void changePasswordWithAWrongOldOneShowsTheServersMessage() {
        Screens.signedIn(name, "secret1");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.update_password_old_password_et)).setText("notmine");
        Screens.typeAndEnter((EditText) screen.findViewById(R.id.update_password_new_password_et), "secret2");
        assertEquals("Old password is incorrect.", toastShown());
    }

    @Test
    public void changeEmailStoresTheNewAddress() {
        Screens.signedIn(name, "secret1");
        UpdateEmailActivity screen = Robolectric.buildActivity(UpdateEmailActivity.class).setup().get();
        // The old-address field is expected to come prefilled with the signed-in account's
        // address.
        assertEquals(name + "@mail.example", ((EditText) screen.findViewById(R.id.update_email_old_email_et)).getText().toString());
        Screens.typeAndEnter((EditText) screen.findViewById(R.id.update_email_new_email_et), name + "@new.example");

        assertEquals(screen.getString(R.string.activity_update_email_successful_request_str), Screens.dialogMessage(screen));
        // The change is checked locally as well: the new address must be stored under the user
        // e-mail preference key.
        assertEquals(name + "@new.example", SharedPrefs.getInstance().getString("memorizar.user.email", ""));
    }

    @Test
    public void aRefusalThatGivesNoReasonShowsTheDefaultMessage() {
        Screens.signedIn(name, "secret1");
        // Status 0 with empty error and error_description arrays: a refusal that names no reason.
        String refusal = "{\"status\":0,\"error\":[],\"error_description\":[]}";
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The callback is called directly with the reply, so only the activity's handling of that
        // reply is under test, with no request made.
        password.onFinishHttpUpdatePasswordTask(refusal);
        assertEquals(password.getString(R.string.app_default_error_msg_str), toastShown());
        // Cleared between the two screens so the second wait cannot pass on the first screen's
        // toast.
        ShadowToast.reset();
        UpdateEmailActivity email = Robolectric.buildActivity(UpdateEmailActivity.class).setup().get();
        email.onFinishHttpUpdateEmailTask(refusal, name + "@new.example");
        assertEquals(email.getString(R.string.app_default_error_msg_str), toastShown());
    }
}
