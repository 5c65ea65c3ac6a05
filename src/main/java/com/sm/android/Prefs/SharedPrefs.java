/*
 * Main key-value store for the app's session and screen state, kept in a private SharedPreferences
 * file. It holds login tokens with their expiry times, user details, mappings between local and
 * server set ids, the current studying set and its screen state, and per-set temp data. One
 * instance, created on first use, owns one editor. Most writes flush at once through
 * SharedPrefsCompat, while saveSetTempDataNoCommit only stages a value for a later flush.
 * PrefsManager reads the PREFS_VERSION entry here to decide whether to migrate.
 */
package com.sm.android.Prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Utils.App;
import com.sm.android.Utils.TimeUtils;
import com.sm.android.Utils.Utils;

public class SharedPrefs {

    public static final String ID = "com.studymode.memorizar.shared.prefs";
    public static final String PREFS_VERSION = "memorizar.prefs.version";
    public static final String ACCESS_TOKEN = "memorizar.access.token";
    public static final String REFRESH_TOKEN = "memorizar.refresh.token";
    public static final String USER_ID = "memorizar.user.id";
    public static final String USER_NAME = "memorizar.user.name";
    public static final String USER_EMAIL = "memorizar.user.email";
    public static final String ACCESS_TOKEN_EXPIRED_TIME = "memorizar.access.token.expired.time";
    public static final String REFRESH_TOKEN_EXPIRED_TIME = "memorizar.refresh.token.expired.time";
    /**
     * Both this key and the next are prefixes completed with a set id. For example, SET_ONLINE_ID
     * + "12" maps set 12 to its server id.
     */
    public static final String SET_LOCAL_ID = "memorizar.set.local.id?setId=";
    public static final String SET_ONLINE_ID = "memorizar.set.online.id?setId=";
    public static final String SET_ID_IN_EDIT = "memorizar.reorder.set.id";
    public static final String FRONT_IMG_URI = "memorizar.front.img.uri";
    public static final String BACK_IMG_URI = "memorizar.back.img.uri";
    public static final String HINT_IMG_URI = "memorizar.hint.img.uri";
    public static final String CURRENT_CARD_SIDE_REQUEST_EDIT = "memorizar.current.card.side.request.edit";
    public static final int DEFAULT_VERSION = 0;
    /**
     * clear and PrefsManager write this version back. DEFAULT_VERSION is also the value read when
     * no version has been stored.
     */
    public static final int CURRENT_VERSION = 3;
    public static final String SINGLE_FORMAT_WARNING = "memorizarsingle.format.warning";
    public static final String NUM_FORMAT_WARNING = "memorizarnum.format.warning";
    public static final String QUICK_RETURN_BAR_IS_VISIBLE = "memorizar.quick.return.bar.is.visible";
    public static final String CURRENT_PAGE = "memorizar.app.current.page";
    public static final String CURRENT_STUDYING_SET_ID = "memorizar.current.studying.set.id";
    public static final String CURRENT_STUDYING_SET_IS_ABLE_EDIT = "memorizar.set.is.able.edit";
    public static final String CURRENT_IV_CHOSEN = "memorizar.current.iv.chosen";
    public static final String LANG_PICKER_CHOICE = "memorizar.lang.picker.choice";
    public static final String LANG_PICKER_SIDE = "memorizar.lang.picker.side";
    public static final String LAST_TIME_TOAST_UN_SYNCED = "memorizar.last.time.toast.un.synced";
    public static final String SOCIAL_LOGIN_PROVIDER = "memorizar.social.login.provider";
    public static final String SOCIAL_LOGIN_ID = "memorizar.social.login.id";
    public static final String SOCIAL_LOGIN_EMAIL = "memorizar.social.login.email";
    public static final String SOCIAL_LOGIN_FIRST_NAME = "memorizar.social.login.first.name";
    public static final String SOCIAL_LOGIN_LAST_NAME = "memorizar.social.login.last.name";
    /**
     * Same key prefix that SetPrefs uses, but in this file. PrefsManager copies these entries to
     * SetPrefs and blanks them here.
     */
    public static final String SET_TEMP_DATA = "memorizar.set.temp.data?setId=";
    public static final String USER_AGREEMENT_ACCEPT = "memorizar.user.meta.agreementDate";
    public static final String CURRENT_SET_STATE_IS_SET_FAV = "memorizar.current.set.state.is.set.fav";
    public static final String CURRENT_SET_STATE_EDIT_LIST_CARD_POS = "memorizar.current.set.state.edit.list.card.pos";
    public static final String CURRENT_SET_STATE_LIST_CARD_POS = "memorizar.current.set.state.list.card.pos";
    public static final String CURRENT_SET_STATE_VIEW_CARD_POS = "memorizar.current.set.state.view.card.pos";
    public static final String CURRENT_SET_STATE_EDIT_MODE = "memorizar.current.set.state.is.in.set.edit.mode";
    public static final String CURRENT_SET_STATE_EDIT_CARD_ID = "memorizar.current.set.state.edit.card.id";
    public static final String CURRENT_STUDYING_SET_DATA_IN_EDIT = "memorizar.current.studying.set.data.in.edit";
    public static final String OUTPUT_FILE_URI = "memorizar.output.file.uri";
    private static SharedPrefs mInstance = null;

    private SharedPreferences sPrefs;
    /**
     * Shared by all writes, so values staged by saveSetTempDataNoCommit are flushed by the next
     * put or commit call, whichever comes first.
     */
    private SharedPreferences.Editor sPrefsEditor;

    public SharedPrefs(Context context) {
        this.sPrefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
        this.sPrefsEditor = sPrefs.edit();
    }

    public static SharedPrefs getInstance() {
        if (mInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            mInstance = new SharedPrefs(context);
        }
        return mInstance;
    }

    /**
     * Wipes every key, including tokens, id mappings and temp data. It then writes PREFS_VERSION
     * back as current, so a cleared store does not read as needing migration.
     */
    public void clear() {
        sPrefsEditor.clear();
        sPrefsEditor.commit();
        putInt(PREFS_VERSION, CURRENT_VERSION);
    }

    /**
     * Resets the studying set's screen state in one flush: edit-card mode, list and view positions
     * of 0, the offline card-id marker, and not favourite.
     */
    public void clearCurrentSetState() {
        sPrefsEditor.putInt(CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_CARD);
        sPrefsEditor.putInt(CURRENT_SET_STATE_EDIT_LIST_CARD_POS, 0);
        sPrefsEditor.putInt(CURRENT_SET_STATE_LIST_CARD_POS, 0);
        sPrefsEditor.putInt(CURRENT_SET_STATE_VIEW_CARD_POS, 0);
        sPrefsEditor.putString(CURRENT_SET_STATE_EDIT_CARD_ID, DbHelper.OFF_LINE_STR);
        sPrefsEditor.putBoolean(CURRENT_SET_STATE_IS_SET_FAV, false);
        commit();
    }

    public void commit() {
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    /**
     * Falls back to the given id when no mapping is stored. With no SET_LOCAL_ID entry for "7",
     * the call returns "7"; with a stored entry "c-7", it returns "c-7".
     */
    public String getSetLocalId(String setId) {
        String clientSetId = sPrefs.getString(SET_LOCAL_ID + setId, "");
        if (clientSetId.isEmpty())
            return setId;
        else
            return clientSetId;
    }

    /**
     * Uses the same fallback as getSetLocalId, so a set that has no stored server id is addressed
     * by its own id. UpdateSetJob relies on this when it builds its request URL.
     */
    public String getSetOnlineId(String setId) {
        String serverSetId = sPrefs.getString(SET_ONLINE_ID + setId, "");
        if (serverSetId.isEmpty())
            return setId;
        else
            return serverSetId;
    }

    public String getSetTempData(String setId) {
        return sPrefs.getString(SET_TEMP_DATA + setId, "");
    }

    public String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public boolean isCurrentSetFav() {
        return sPrefs.getBoolean(CURRENT_SET_STATE_IS_SET_FAV, false);
    }

    public void putBoolean(String key, boolean bool) {
        sPrefsEditor.putBoolean(key, bool);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putInt(String key, int num) {
        sPrefsEditor.putInt(key, num);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putLong(String key, long num) {
        sPrefsEditor.putLong(key, num);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    public void putSetLocalId(String setId, String localSetId) {
        sPrefsEditor.putString(SET_LOCAL_ID + setId, localSetId);
        commit();
    }

    public void putSetOnlineId(String setId, String onlineSetId) {
        sPrefsEditor.putString(SET_ONLINE_ID + setId, onlineSetId);
        commit();
    }

    public void putString(String key, String value) {
        sPrefsEditor.putString(key, value);
        SharedPrefsCompat.apply(sPrefsEditor);
    }

    /**
     * Stages the value without flushing so the migration can batch it; the caller must call commit
     * afterwards.
     */
    public void saveSetTempDataNoCommit(String setId, String tempData) {
        sPrefsEditor.putString(SET_TEMP_DATA + setId, tempData);
    }

    /**
     * Stages the tokens, user id, user name and both expiry times, then flushes once. Each expiry
     * is stored 60,000 ms earlier than TimeUtils reports. For example, a computed expiry of
     * 1,000,000 is stored as 940,000.
     */
    public void setAuthLoginResponse(AuthLoginResponse authLoginResponse) {
        sPrefsEditor.putString(ACCESS_TOKEN, authLoginResponse.access_token);
        sPrefsEditor.putString(REFRESH_TOKEN, authLoginResponse.refresh_token);
        sPrefsEditor.putString(USER_ID, authLoginResponse.user_id);
        sPrefsEditor.putString(USER_NAME, authLoginResponse.user_name);
        // 1 min skew
        sPrefsEditor.putLong(ACCESS_TOKEN_EXPIRED_TIME, TimeUtils.getAccessTokenExpiredTimeStamp(authLoginResponse.expires_in) - 60 * 1000L);
        // 1 min skew
        sPrefsEditor.putLong(REFRESH_TOKEN_EXPIRED_TIME, TimeUtils.getRefreshTokenExpiredTimeStamp() - 60 * 1000L);
        commit();
    }

    public void setCurrentSetFavState(boolean isFav) {
        sPrefsEditor.putBoolean(CURRENT_SET_STATE_IS_SET_FAV, isFav);
        commit();
    }
}
