/*
 * Robolectric tests of joining, signing in, a wrong password and backing out from the home screen,
 * each against ApiServerRule's server. Success is checked through the activity's result code and
 * the token, name and email values in SharedPrefs.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sm.android.ApiServerRule;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before each test, so each one has the API server available.
     */
    @Before
    public void startServer() throws Exception {
        ApiServerRule.startServer();
    }

    @After
    public void resetApp() {
        // JUnit runs @After even when a test fails, so the reset always happens.
        Screens.resetApp();
    }

    private static String accessToken() {
        // Empty when no token is stored, which the tests read as signed out.
        return SharedPrefs.getInstance().getString("memorizar.access.token", "");
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        // windowFocusChanged(true) gives the activity window focus, as it has on a device before a
        // person types.
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().windowFocusChanged(true).get();
        String name = Screens.newUserName();
        ((EditText) join.findViewById(R.id.join_username_et)).setText(name);
        ((EditText) join.findViewById(R.id.join_password_et)).setText("secret1");
        EditText email = join.findViewById(R.id.join_email_address_et);
        email.setText(name + "@mail.example");
        // Focus then the Done action, so the join is sent from the keyboard rather than a button.
        email.requestFocus();
        // the on-screen keyboard's Done key
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Polled rather than checked at once, since the activity finishes only after the server
        // answers.
        Screens.waitFor(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertFalse(accessToken().isEmpty());
        assertEquals(name + "@mail.example", SharedPrefs.getInstance().getString("memorizar.user.email", ""));
    }

    @Test
    public void signUpRejectsAShortUserNameOnTheScreen() {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.join_username_et)).setText("abc");
        ((EditText) join.findViewById(R.id.join_password_et)).setText("secret1");
        Screens.typeAndEnter((EditText) join.findViewById(R.id.join_email_address_et), "abc@mail.example");

        // Four characters at least: abc is refused with a dialog and the screen stays open.
        assertEquals(join.getString(R.string.activity_join_username_cant_less_than_four_str), Screens.dialogMessage(join));
        assertFalse(join.isFinishing());
    }

    @Test
    public void logInSignsInWithTheRightPassword() {
        String name = Screens.newUserName();
        // The account exists on the server before the screen opens, so only the sign-in path is
        // exercised.
        Screens.serverAccount(name, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.sub_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.sub_login_password_et)).setText("secret1");
        login.findViewById(R.id.sub_login_sign_in_btn).performClick();

        Screens.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, SharedPrefs.getInstance().getString("memorizar.user.name", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String name = Screens.newUserName();
        Screens.serverAccount(name, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.sub_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.sub_login_password_et)).setText("wrong-one");
        login.findViewById(R.id.sub_login_sign_in_btn).performClick();

        // Waits for any toast, then requires its text to be the server's own message.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        assertTrue(accessToken().isEmpty());
    }

    @Test
    public void backingOutOfSignInOrJoinStaysOnTheHomeScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each button is cancelled in turn: home must neither finish nor start anything further.
        for (int button : new int[] {R.id.login_sign_in_btn, R.id.login_join_btn}) {
            home.findViewById(button).performClick();
            // getNextStartedActivity removes the intent it returns, so the null check below means
            // nothing else was started.
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertFalse(home.isFinishing());
            assertEquals(null, shadowOf(home).getNextStartedActivity());
        }
        home.findViewById(R.id.login_sign_in_btn).performClick();
        // A successful sign-in result opens the main screen and finishes home.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new android.content.Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
