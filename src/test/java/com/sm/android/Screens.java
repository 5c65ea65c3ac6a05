package com.sm.android;

import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Utils.UrlBuilder;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What a person does on a screen, and waiting for the app's background work to come back.
 */
public class Screens {

    private static int users;

    /** Runs the main thread until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    public static String newUserName() {
        return "user" + (users++) + "x" + (System.nanoTime() % 100000);
    }

    /** A new account, signed in on the device as a login leaves it. */
    public static AuthLoginResponse signedIn(String name, String password) {
        AuthLoginResponse auth = serverAccount(name, password);
        com.sm.android.Prefs.SharedPrefs prefs = com.sm.android.Prefs.SharedPrefs.getInstance();
        prefs.setAuthLoginResponse(auth);
        prefs.putString("memorizar.user.email", name + "@mail.example");
        return auth;
    }

    /** An account made on the server by another client; the app itself is not signed in. */
    public static AuthLoginResponse serverAccount(String name, String password) {
        String reply = HttpConnection.handleSingleHttpRequest(1, UrlBuilder.SIGN_UP_URL, "username", name,
                "password", password, "email", name + "@mail.example");
        return new Gson().fromJson(reply, AuthLoginResponse.class);
    }
}
