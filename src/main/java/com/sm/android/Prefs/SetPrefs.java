/*
 * Holds temporary data strings for each set in their own private SharedPreferences file, keyed by
 * SET_TEMP_DATA plus the set id, behind a singleton created on first use. PrefsManager moves these
 * entries here from SharedPrefs.
 */
package com.sm.android.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Utils.App;

public class SetPrefs {

    public static final String ID = "memorizar.set.prefs";
    public static final String PREFS_VERSION = "memorizar.prefs.version";
    public static final String SET_TEMP_DATA = "memorizar.set.temp.data?setId=";
    public static final int DEFAULT_VERSION = 0;
    public static final int CURRENT_VERSION = 1;
    private static SetPrefs mInstance = null;

    private SharedPreferences sPrefs;
    private SharedPreferences.Editor sPrefsEditor;

    public SetPrefs(Context context) {
        this.sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    public static SetPrefs getInstance() {
        if (mInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            mInstance = new SetPrefs(context);
        }
        return mInstance;
    }

    private String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    private void putString(String key, String value) {
        sPrefsEditor.putString(key, value);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void clear() {
        sPrefsEditor.clear();
        sPrefsEditor.commit();
    }

    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Returns an empty string for a set that has no stored data.
     */
    public String getSetTempData(String setId) {
        return sPrefs.getString(SET_TEMP_DATA + setId, "");
    }

    /**
     * Only stages the value in the shared editor. Nothing is written until commit, or another call
     * that flushes the editor, runs, which lets a caller batch many sets into one write.
     */
    public void saveSetTempDataNoCommit(String setId, String tempData) {
        sPrefsEditor.putString(SET_TEMP_DATA + setId, tempData);
    }
}
