/*
 * A single Robolectric test that makes a server account with one private set, signs in through the
 * login screen, and polls the dashboard list until the set's title shows after its row is clicked.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sm.android.ApiServerRule;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void startServer() throws Exception {
        ApiServerRule.startServer();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void afterLoginTheDashboardShowsTheUsersSets() {
        String name = Screens.newUserName();
        // The account's token is in prefs only long enough to create the set, then cleared, so the
        // later sign-in starts from signed out.
        AuthLoginResponse other = Screens.serverAccount(name, "secret1");
        SharedPrefs.getInstance().putString("memorizar.access.token", other.access_token);
        // Alternating names and values: a title, one subject, one card's front and back, and
        // private access.
        HttpConnection.handleSingleHttpRequest(1, UrlBuilder.getAddSetUrl(), "title", name + " verbs",
                "subject[]", "Spanish", "front[]", "ser", "back[]", "to be", "access", "private");
        SharedPrefs.getInstance().putString("memorizar.access.token", "");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.sub_login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.sub_login_password_et)).setText("secret1");
        login.findViewById(R.id.sub_login_sign_in_btn).performClick();
        Screens.waitFor(login::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);
        // The list fills after the dashboard's own loading, so it is polled for the group heading.
        Screens.waitFor(() -> Screens.texts(list).contains("My Flashcards"));
        // Row 1 is clicked; the set's title is waited for only after that click.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Screens.waitFor(() -> Screens.texts(list).contains(name + " verbs"));
    }
}
