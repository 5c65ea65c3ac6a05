/*
 * Keeps study-mode settings in their own private SharedPreferences file behind a singleton created
 * on first use. The settings cover the selected tab, the audio, light, round and start-over
 * switches for the mem and cram modes, and the current fragment position for each set. Every put
 * writes into one shared editor and flushes it at once through SharedPrefsCompat, while setDefault
 * stages several values before a single flush. Per-set positions are keyed by appending the id
 * stored in SharedPrefs under CURRENT_STUDYING_SET_ID, so that id needs to be set before positions
 * are read or saved.
 */
package com.sm.android.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Utils.App;
import com.sm.android.Utils.AudioLoader;

public class ModePrefs {

    public static final String SHOW_TAB = "memorizar.show.tab";
    public static final String CURRENT_TAB_POS = "memorizar.current.tab.pos";
    public static final String AUDIO_MODE = "memorizaraudio.mode";
    public static final String ID = "memorizar.mode.prefs";
    public static final String MEM_SAME_ROUND = "memorizar.mem.same.round";
    public static final String MEM_START_OVER = "memorizar.mem.start.over";
    public static final String MEM_AUDIO_ON = "memorizar.mem.audio.on";
    public static final String MEM_LIGHT_ON = "memorizar.mem.light.status";
    /**
     * These are prefix keys that get a set id appended, so each set keeps its own position. For
     * example, set 42 uses memorizar.current.frag.of.mem?setId=42.
     */
    public static final String CURRENT_FRAG_OF_MEM = "memorizar.current.frag.of.mem?setId=";
    public static final String CRAM_SAME_ROUND = "memorizar.cram.same.round";
    public static final String CRAM_START_OVER = "memorizar.cram.start.over";
    public static final String CRAM_AUDIO_ON = "memorizar.cram.audio.on";
    public static final String CRAM_LIGHT_ON = "memorizar.cram.light.status";
    public static final String CURRENT_FRAG_OF_CRAM = "memorizar.current.frag.of.cram?setId=";

    private SharedPreferences sPrefs;
    /**
     * One editor is held for the life of the instance. Edits put into it stay pending until commit
     * flushes them.
     */
    private SharedPreferences.Editor sPrefsEditor;

    private static ModePrefs mInstance = null;

    public ModePrefs(Context context) {
        this.sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    /**
     * Built from the application context on the first call, then the same instance is returned
     * every time after that.
     */
    public static ModePrefs getInstance() {
        if (mInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            mInstance = new ModePrefs(context);
        }
        return mInstance;
    }

    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    /**
     * Returns 0 when nothing has been saved for the current set. If no current set id is stored,
     * the suffix is empty and the bare prefix key is used.
     */
    public int getCurrentFragOfCram() {
        String studyingSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        return getInt(CURRENT_FRAG_OF_CRAM + studyingSetId, 0);
    }

    public int getCurrentFragOfMem() {
        String studyingSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        return getInt(CURRENT_FRAG_OF_MEM + studyingSetId, 0);
    }

    public int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    /**
     * Picks the setting to check by the stored tab position, which defaults to 0. At tab 0, audio
     * counts as off while AUDIO_MODE still equals AudioLoader.MODE_DEFAULT. Tabs 1 and 2 read the
     * mem and cram audio switches, treating an unset switch as off. Any other position reports
     * off. For example, position 1 with MEM_AUDIO_ON true returns false.
     */
    public boolean isCurrentAudioOff() {
        int currentTabPos = getInt(CURRENT_TAB_POS, 0);
        switch (currentTabPos) {
            case 0:
                int audioModeInteger = getInt(AUDIO_MODE, AudioLoader.MODE_DEFAULT);
                return audioModeInteger == AudioLoader.MODE_DEFAULT;
            case 1:
                return !getBoolean(MEM_AUDIO_ON, false);
            case 2:
                return !getBoolean(CRAM_AUDIO_ON, false);
            default:
                return true;
        }
    }

    public void putBoolean(String key, boolean bool) {
        sPrefsEditor.putBoolean(key, bool);
        commit();
    }

    public void putCurrentFragOfCram(int currentFrag) {
        String studyingSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        putInt(CURRENT_FRAG_OF_CRAM + studyingSetId, currentFrag);
    }

    public void putCurrentFragOfMem(int currentFrag) {
        String studyingSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        putInt(CURRENT_FRAG_OF_MEM + studyingSetId, currentFrag);
    }

    public void putInt(String key, int num) {
        sPrefsEditor.putInt(key, num);
        commit();
    }

    public void putLong(String key, long num) {
        sPrefsEditor.putLong(key, num);
        commit();
    }

    public void putString(String key, String value) {
        sPrefsEditor.putString(key, value);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Resets the tab, light, round, start-over and audio switches in one batch and flushes once.
     * AUDIO_MODE and the per-set fragment positions are left as they are.
     */
    public void setDefault() {
        sPrefsEditor.putInt(CURRENT_TAB_POS, 0);
        sPrefsEditor.putBoolean(SHOW_TAB, true);
        sPrefsEditor.putBoolean(MEM_LIGHT_ON, true);
        sPrefsEditor.putBoolean(CRAM_LIGHT_ON, true);
        sPrefsEditor.putBoolean(MEM_SAME_ROUND, false);
        sPrefsEditor.putBoolean(CRAM_SAME_ROUND, false);
        sPrefsEditor.putBoolean(MEM_START_OVER, false);
        sPrefsEditor.putBoolean(CRAM_START_OVER, false);
        sPrefsEditor.putBoolean(MEM_AUDIO_ON, false);
        sPrefsEditor.putBoolean(CRAM_AUDIO_ON, false);
        commit();
    }
}
