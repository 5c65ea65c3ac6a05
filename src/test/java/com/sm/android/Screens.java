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

    /**
     * What a new start of the app would find: the app keeps its preferences and database in
     * singletons, which outlive one test in the same sandbox.
     */
    public static void resetApp() {
        com.sm.android.Data.DatabaseHandler.getInstance().closeDb();
        for (Class<?> store : new Class<?>[]{com.sm.android.Prefs.SharedPrefs.class,
                com.sm.android.Prefs.SysPrefs.class, com.sm.android.Prefs.ModePrefs.class,
                com.sm.android.Prefs.SearchPrefs.class, com.sm.android.Prefs.SetPrefs.class,
                com.sm.android.StudyProcess.StudyPrefs.class, com.sm.android.Data.DbXml.class}) {
            try {
                java.lang.reflect.Field instance = store.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a person sees in the view, in order: shown, and allowed at least one line. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        if (view.getVisibility() == android.view.View.VISIBLE) {
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getMaxLines() != 0) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The first shown view with the id under root. */
    public static android.view.View visible(android.view.View root, int id) {
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = visible(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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

    /** The message of the app's SimpleDialogFragment, once it shows. */
    public static String dialogMessage(androidx.fragment.app.FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment") != null);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        return ((android.widget.TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A finger drawn across the list's row from the left edge to the right. */
    public static void swipeAway(android.widget.ListView list, int row) {
        android.view.View view = list.getChildAt(row);
        float y = view.getTop() + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth() - 10; x += 40) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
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

    /**
     * A set made on the server by the signed-in user from another device: fronts and backs in
     * turn. Returns its id.
     */
    public static String serverSet(String title, String access, String... frontsAndBacks) {
        java.util.List<String> form = new java.util.ArrayList<String>(java.util.List.of(
                "title", title, "subject[]", "Test", "access", access));
        for (int i = 0; i < frontsAndBacks.length; i += 2) {
            form.addAll(java.util.List.of("front[]", frontsAndBacks[i], "back[]", frontsAndBacks[i + 1]));
        }
        String reply = HttpConnection.handleSingleHttpRequest(1, UrlBuilder.getAddSetUrl(), form.toArray(new String[0]));
        return new com.sm.android.GsonWrapper.AddSetResponse(reply).set_id;
    }

    /** Whether the server no longer has the set. */
    public static boolean serverSetGone(String setId) {
        String reply = HttpConnection.handleSingleHttpRequest(0, UrlBuilder.getViewSetByIdUrl(setId));
        return reply != null && reply.contains("not_found");
    }

    /** An account made on the server by another client; the app itself is not signed in. */
    public static AuthLoginResponse serverAccount(String name, String password) {
        String reply = HttpConnection.handleSingleHttpRequest(1, UrlBuilder.SIGN_UP_URL, "username", name,
                "password", password, "email", name + "@mail.example");
        return new Gson().fromJson(reply, AuthLoginResponse.class);
    }
}
