/*
 * Stores app-level flags and counters in their own private SharedPreferences file, separate from
 * SharedPrefs, so SharedPrefs.clear does not remove them. These cover rating-prompt state, stored
 * app and database version codes, which tips have been shown, and the privacy policy
 * acknowledgement. Access goes through a singleton built from the application context on first
 * use, and every put flushes immediately.
 */
package com.sm.android.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Utils.App;

public class SysPrefs {

    public static final String ID = "com.studymode.memorizar.sys.prefs";
    public static final String RATE_STATUS = "memorizar.rate.status";
    public static final String RATE_COUNTER = "memorizar.rate.counter";
    public static final String RATE_VERSION = "memorizar.rate.version";
    public static final String RATE_TIME = "memorizar.rate.time";
    public static final String APP_VERSION_CODE = "memorizar.app.version.code";
    public static final String APP_DB_VERSION = "memorizarapp.db.version";
    public static final String IS_FIRST_TIP_SHOW = "memorizar.is.first.tip.shown";
    public static final String IS_SECOND_TIP_SHOW = "memorizar.is.second.tip.show";
    public static final String IS_THIRD_TIP_SHOW = "memorizar.is.third.tip.show";
    public static final String IS_PRIVACY_POLICY_UPDATE_ACK = "memorizar.is.privacy.policy_update_ack";
    private static SysPrefs mInstance = null;

    private SharedPreferences sPrefs;
    /**
     * One editor is reused by every put, and each put flushes it, so no edit is left pending.
     */
    private SharedPreferences.Editor sPrefsEditor;

    public SysPrefs(Context context) {
        this.sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    public static SysPrefs getInstance() {
        if (mInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            mInstance = new SysPrefs(context);
        }
        return mInstance;
    }

    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Getters take their default from the caller, since no default values for these keys are
     * defined here.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean bool) {
        sPrefsEditor.putBoolean(key, bool);
        commit();
    }

    public void putInt(String key, int num) {
        sPrefsEditor.putInt(key, num);
        commit();
    }

    public void putLong(String key, long num) {
        sPrefsEditor.putLong(key, num);
        commit();
    }
}
