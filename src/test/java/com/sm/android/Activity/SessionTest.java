/*
 * Covers session flows on the main and join screens against an API server started before each
 * test, with the app reset after. They are accepting the privacy agreement from the sheet that
 * shows on entering MainActivity, signing out through the drawer and its confirmation dialog, and
 * following the two links in the join screen's terms text. Acceptance is detected by the stored
 * agreement date becoming non-empty. Sign-out is detected by the access token being cleared and
 * HomeActivity being started.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sm.android.ApiServerRule;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.View.ClickSpan;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void startServer() throws Exception {
        ApiServerRule.startServer();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    /**
     * Gives the empty default until a date is stored, so a non-empty value means the acceptance
     * was recorded.
     */
    private static String agreementDate() {
        return SharedPrefs.getInstance().getString("memorizar.user.meta.agreementDate", "");
    }

    @Test
    public void theAcceptedPrivacyAgreementReachesTheServerAndTheSheetCloses() {
        Screens.signedIn(Screens.newUserName(), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a dialog, since one may appear after setup returns; the latest dialog is taken
        // as the agreement sheet.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.accept_button).performClick();
        // The wait covers the round trip that stores the date; only then is the sheet expected to
        // close.
        Screens.waitFor(() -> !agreementDate().isEmpty());
        // Advances the main looper by two seconds so a delayed dismissal posted after the
        // acceptance runs before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void signOutAfterConfirmingGoesBackHome() {
        Screens.signedIn(Screens.newUserName(), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer child 6 is taken as the sign-out entry; the same index is passed as position and
        // id, so this number must follow any change to the drawer's order.
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        // The confirmation is found by its fragment tag; its message must be the sign-out text
        // before the positive button is pressed.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment")).getDialog();
        assertEquals(main.getString(R.string.alert_dialog_sign_out_str),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the finish and the activity start have happened
        // before the asserts.
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        // The empty default means the token is either removed or blanked by sign-out.
        assertEquals("", SharedPrefs.getInstance().getString("memorizar.access.token", ""));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        TextView terms = join.findViewById(R.id.join_term_policy_tv);
        // Collects every ClickSpan over the whole text; exactly two are expected, and the terms
        // page must come first in span order.
        ClickSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickSpan.class);
        assertEquals(2, links.length);
        String[] pages = new String[2];
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            // Each click starts an activity, and its intent is replayed into a TermPolicyActivity
            // so the URL its WebView last loaded can be read.
            Intent opened = shadowOf(join).getNextStartedActivity();
            TermPolicyActivity page = Robolectric.buildActivity(TermPolicyActivity.class, opened).setup().get();
            pages[i] = shadowOf((WebView) page.findViewById(R.id.web_view_layout)).getLastLoadedUrl();
        }
        // Both pages are expected with the mobile=1 query parameter appended.
        assertEquals("http://www.flashcards.example/terms?mobile=1", pages[0]);
        assertEquals("http://www.flashcards.example/privacy?mobile=1", pages[1]);
    }
}
