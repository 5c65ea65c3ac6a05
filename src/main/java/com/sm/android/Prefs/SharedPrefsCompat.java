/*
 * Forwards an editor's pending changes to Android's apply through one static call.
 */
package com.sm.android.Prefs;

import android.content.SharedPreferences;

/**
 * Writes preference edits asynchronously.
 */
public class SharedPrefsCompat {

    public static void apply(SharedPreferences.Editor editor) {
        // apply returns at once without reporting success, unlike commit; the disk write happens
        // later.
        editor.apply();
    }
}
