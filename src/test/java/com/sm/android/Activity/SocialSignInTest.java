/*
 * Drives Google, Facebook and Twitter sign-in from LoginActivity. Each test clicks a provider
 * button, takes the intent the activity started for a result, and hands back a result intent built
 * in the test that carries the account fields. Where the server needs more than that result gives,
 * such as a free user name or an e-mail, a prompt DialogFragment appears, and answerPrompt fills
 * and confirms it. Success is judged by assertSignedIn: the activity finishing with RESULT_OK and
 * a non-empty stored access token.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Social sign-in through the stand-ins: the account comes from the result the host hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private LoginActivity login;

    @Before
    public void open() throws Exception {
        ApiServerRule.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    /**
     * Waits for the fragment with the given tag, types the text into the field with the given id,
     * and presses the positive button; the tag picks which prompt is answered.
     */
    private void answerPrompt(String tag, int field, String text) {
        Screens.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertSignedIn() {
        // Waits rather than checking at once, because finishing comes only after the sign-in
        // completes.
        Screens.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(SharedPrefs.getInstance().getString("memorizar.access.token", "").isEmpty());
    }

    @Test
    public void googleSignInAsksForAnotherUserNameWhenItsNameIsTaken() {
        String name = Screens.newUserName();
        // An account named name plus "Lopez" is made first; the test expects the display name
        // below to map to that taken name, which is what makes the user-name prompt appear.
        Screens.serverAccount(name + "Lopez", "secret1");
        login.findViewById(R.id.sub_login_google_plus_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.intent.getAction());

        // The result carries the id, email and displayName extras the activity reads.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g" + name).putExtra("email", name + "@gmail.example")
                .putExtra("displayName", name + " Lopez"));
        // The name typed here, name plus "G", is what the final check expects as the stored user
        // name.
        answerPrompt("GetUserNameDialogFragment", R.id.dialog_fragment_username_et, name + "G");

        assertSignedIn();
        assertEquals(name + "G", SharedPrefs.getInstance().getString("memorizar.user.name", ""));
    }

    @Test
    public void aGoogleSignInWithoutAnAccountShowsTheError() {
        login.findViewById(R.id.sub_login_google_plus_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result with no data must give the generic Google error toast and leave the
        // login screen open.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals(login.getString(R.string.plus_generic_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignInUsesTheProfileOfTheLoginResult() {
        // A package named like the Facebook app is installed, and the activity is rebuilt
        // afterwards so the new instance is created with it present.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(login.getPackageManager()).installPackage(facebook);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String name = Screens.newUserName();

        login.findViewById(R.id.sub_login_facebook_btn).performClick();
        ShadowActivity.IntentForResult screen = shadowOf(login).getNextStartedActivityForResult();
        // The started intent must carry the LoginManager action.
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        // The result gives token, id, e-mail and name extras; the stored e-mail must be the one
        // from this result.
        shadowOf(login).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fbtoken").putExtra("id", "fb" + name)
                .putExtra("email", name + "@fb.example").putExtra("first_name", name)
                .putExtra("last_name", "Fb"));

        assertSignedIn();
        assertEquals(name + "@fb.example", SharedPrefs.getInstance().getString("memorizar.user.email", ""));
    }

    @Test
    public void twitterSignInAsksForTheEmailTwitterDoesNotGive() {
        login.findViewById(R.id.sub_login_twitter_btn).performClick();
        ShadowActivity.IntentForResult twitter = shadowOf(login).getNextStartedActivityForResult();
        // A failure result must leave the screen open; the same started intent is then reused to
        // deliver a second result.
        shadowOf(login).receiveResult(twitter.intent, T4JTwitterLoginActivity.RESULT_FAILURE, null);
        assertFalse(login.isFinishing());

        // a screen that reached Twitter hands back the user's id and screen name (result 1)
        String name = Screens.newUserName();
        shadowOf(login).receiveResult(twitter.intent, 1, new Intent()
                .putExtra("uri.twitter.userid", "tw" + name).putExtra("uri.twitter.screenname", name));
        // The Twitter result carries no e-mail, so the e-mail prompt must be answered before
        // sign-in can finish.
        answerPrompt("GetEmailDialogFragment", R.id.dialog_fragment_email_et, name + "@tw.example");

        assertSignedIn();
        // The null default means this only checks that some user id was stored, not its value.
        assertNotNull(SharedPrefs.getInstance().getString("memorizar.user.id", null));
    }
}
