/*
 * Keeps the last search term and its results as strings in a private SharedPreferences file behind
 * a singleton created on first use. Setters write through one shared editor and flush immediately,
 * and getters return an empty string when nothing is stored.
 */
package com.sm.android.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Utils.App;

public class SearchPrefs {

    public static final String ID = "memorizar.search.prefs";
    public static final String PREFS_VERSION = "memorizar.prefs.version";
    public static final String SEARCH_TERM = "search.term";
    public static final int DEFAULT_VERSION = 0;
    public static final int CURRENT_VERSION = 1;
    public static final String SEARCH_RESULTS = "search.results";
    private static SearchPrefs mInstance = null;

    private SharedPreferences sPrefs;
    private SharedPreferences.Editor sPrefsEditor;

    public SearchPrefs(Context context) {
        this.sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    public static SearchPrefs getInstance() {
        if (mInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            mInstance = new SearchPrefs(context);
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

    /**
     * Removes every key and flushes synchronously with the editor's own commit, rather than going
     * through SharedPrefsCompat.
     */
    public void clear() {
        sPrefsEditor.clear();
        sPrefsEditor.commit();
    }

    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * The results are kept as a single string exactly as they were given; any parsing is up to the
     * caller.
     */
    public String getSearchResults() {
        return getString(SEARCH_RESULTS, "");
    }

    public String getSearchTerm() {
        return getString(SEARCH_TERM, "");
    }

    public void setSearchResults(String searchResults) {
        putString(SEARCH_RESULTS, searchResults);
    }

    public void setSearchTerm(String searchTerm) {
        putString(SEARCH_TERM, searchTerm);
    }
}
