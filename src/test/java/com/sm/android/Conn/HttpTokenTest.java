/*
 * Runs HttpConnection.handleHttpRequest against the shared ApiServer to check token refresh.
 * signUp registers a fresh user and stores the reply's tokens in SharedPrefs, as a login would, so
 * later requests carry them. Each test then makes the server expire its access tokens and fetches
 * the user's profile. With a good refresh token, the request is expected to succeed with a new
 * access token stored and the same refresh token kept; with a refresh token the server never
 * issued, the caller gets null.
 */
package com.sm.android.Conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sm.android.ApiServerRule;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.UrlBuilder;

import apiserver.ApiServer;

import org.junit.Before;
import com.sm.android.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's HTTP rules against the replacement server: a request with an expired token is
 * refreshed and sent again; a failed refresh gives null.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTokenTest {

    private ApiServer server;
    /**
     * Static, because JUnit makes a new instance for each test while the server and its accounts
     * outlive them all.
     */
    private static int users;

    @Before
    public void startServer() throws Exception {
        // ApiServerRule starts the server only on the first call, so every test gets the same
        // instance.
        server = ApiServerRule.startServer();
    }

    private AuthLoginResponse signUp() {
        // Both the counter and nanoTime go into the name, so no sign-up repeats a user the
        // long-lived server already holds.
        String name = "tokenuser" + (users++) + System.nanoTime();
        // The form is given as name and value in turn; the reply is parsed into AuthLoginResponse
        // below.
        String reply = HttpConnection.handleHttpRequest(1, UrlBuilder.SIGN_UP_URL, "username", name,
                "password", "secret1", "email", name + "@mail.example", "client_id", "YOUR_CLIENT_ID");
        AuthLoginResponse auth = new Gson().fromJson(reply, AuthLoginResponse.class);
        // Storing the reply is what lets the later profile request carry this user's tokens.
        SharedPrefs.getInstance().setAuthLoginResponse(auth);
        return auth;
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestSentAgain() {
        AuthLoginResponse auth = signUp();
        // From here the stored access token is expected to be rejected, which forces the refresh
        // path.
        server.expireAccessTokens();

        String profile = HttpConnection.handleHttpRequest(0, UrlBuilder.getRetrieveUserProfileUrl(auth.user_id));

        // The reply is the assertion message, so a failure shows what came back.
        assertTrue(profile, profile.contains("\"meta\""));
        String newToken = SharedPrefs.getInstance().getString("memorizar.access.token", "");
        assertNotEquals(auth.access_token, newToken);
        // The refresh must replace only the access token; the refresh token stays as it was.
        assertEquals(auth.refresh_token, SharedPrefs.getInstance().getString("memorizar.refresh.token", ""));
    }

    @Test
    public void aFailedRefreshGivesTheCallerNothing() {
        AuthLoginResponse auth = signUp();
        // A refresh token the server never issued, so the refresh fails and the retry never
        // happens.
        SharedPrefs.getInstance().putString("memorizar.refresh.token", "unknown");
        server.expireAccessTokens();

        assertNull(HttpConnection.handleHttpRequest(0, UrlBuilder.getRetrieveUserProfileUrl(auth.user_id)));
    }
}
