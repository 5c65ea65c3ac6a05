/*
 * Takes the network away before each test, then drives two screens to check that they report the
 * lack of a connection instead of sending anything. Sign-in is expected to show a toast with the
 * network_not_available_str text and keep the login screen open. Typing a search is expected to
 * bring up the app's dialog fragment tagged SimpleDialogFragment. After each test resetApp clears
 * the singletons.
 */
package com.sm.android.Conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.sm.android.Activity.LoginActivity;
import com.sm.android.Activity.SearchSetActivity;
import com.sm.android.Screens;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * With the network down, the screens say so instead of sending anything.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Before
    public void networkDown() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void aSignInOfflineIsToldAndNotSent() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.sub_login_username_et)).setText("someone");
        ((EditText) login.findViewById(R.id.sub_login_password_et)).setText("secret1");
        login.findViewById(R.id.sub_login_sign_in_btn).performClick();
        // Work the click posted to the main looper has to run before the toast can be read.
        ShadowLooper.idleMainLooper();

        assertEquals(login.getString(R.string.network_not_available_str), ShadowToast.getTextOfLatestToast());
        // The activity is still open, so the sign-in did not go on.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSearchOfflineShowsTheNetworkDialog() {
        SearchSetActivity search = Robolectric.buildActivity(SearchSetActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText("verbs");
        // Only the text is set, with no button pressed; running the looper lets whatever the text
        // change posted commit the dialog fragment.
        ShadowLooper.idleMainLooper();
        assertNotNull(search.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment"));
    }
}
