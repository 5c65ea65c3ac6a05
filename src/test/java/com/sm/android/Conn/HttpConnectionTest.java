/*
 * Checks three static helpers of HttpConnection without any server: reading an error reply,
 * deciding from the stored expiry times whether the access token needs refreshing, and building
 * form pairs. Each test writes what it needs into SharedPrefs, and resetApp clears the singletons
 * afterward so nothing carries into the next test in the sandbox.
 */
package com.sm.android.Conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sm.android.Prefs.SharedPrefs;

import com.sm.android.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

    /**
     * Screens.resetApp closes the database and nulls each store's mInstance, so the preferences
     * written here start empty in the next test.
     */
    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void onlyInvalidGrantMeansTheAccessTokenExpired() {
        // Only the error value invalid_grant counts as expired; the description text plays no
        // part.
        assertTrue(HttpConnection.isAccessTokenExpired("{\"error\":\"invalid_grant\",\"error_description\":\"x\"}"));
        assertFalse(HttpConnection.isAccessTokenExpired("{\"error\":\"invalid_request\"}"));
        // A body that is not JSON, and a null body, are both expected to give false rather than
        // throw.
        assertFalse(HttpConnection.isAccessTokenExpired("not json"));
        assertFalse(HttpConnection.isAccessTokenExpired(null));
    }

    @Test
    public void aRefreshIsNeededOnlyBetweenTheTwoExpiries() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        long now = System.currentTimeMillis();
        prefs.putString("memorizar.access.token", "access");
        prefs.putString("memorizar.refresh.token", "refresh");
        // The access token expired a second ago and the refresh token is good for another minute,
        // so a refresh is worth trying.
        prefs.putLong("memorizar.access.token.expired.time", now - 1000);
        prefs.putLong("memorizar.refresh.token.expired.time", now + 60000);
        assertTrue(HttpConnection.isNewAccessTokenNeeded());

        // The access token still has 30 seconds left, so no refresh is needed.
        prefs.putLong("memorizar.access.token.expired.time", now + 30000);
        assertFalse(HttpConnection.isNewAccessTokenNeeded());

        prefs.putLong("memorizar.access.token.expired.time", now - 1000);
        // Both times are now past, so refreshing cannot help and the answer is false.
        prefs.putLong("memorizar.refresh.token.expired.time", now - 500);
        assertFalse(HttpConnection.isNewAccessTokenNeeded());
    }

    @Test
    public void formPairsSkipEmptyValuesAndATrailingKey() {
        // Arguments alternate key and value: "b" is dropped for its empty value, and the lone
        // trailing "d" has no value, which leaves [a=1, c=3].
        assertEquals("[a=1, c=3]",
                HttpConnection.getNameValuePairList("a", "1", "b", "", "c", "3", "d").toString());
    }
}
