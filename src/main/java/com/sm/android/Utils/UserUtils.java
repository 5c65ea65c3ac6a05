/*
 * Decides on login whether local data belongs to the same account: a matching, non-empty stored
 * user id with a nonzero stored token expiry keeps all data, and anything else wipes the database,
 * prefs and image cache. Either way the new login is stored, and the return value says whether a
 * wipe happened.
 */
package com.sm.android.Utils;

import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Prefs.SharedPrefs;

public class UserUtils {
    public static boolean clearUserDataIfConflict(AuthLoginResponse authLoginResponse) {
        String curUserId = SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, "");
        long prevNearestAccessTokenExpiredTime = SharedPrefs.getInstance().getLong(
                SharedPrefs.ACCESS_TOKEN_EXPIRED_TIME, 0);
        boolean isUserDataCleared = true;

        if (authLoginResponse.user_id.equals(curUserId) &&
                !curUserId.isEmpty() && prevNearestAccessTokenExpiredTime != 0) {

            isUserDataCleared = false;
            SharedPrefs.getInstance().setAuthLoginResponse(authLoginResponse);
        } else {
            DbHelper.clearAllDbData();
            SharedPrefs.getInstance().clear();
            PicUtils.clearImageCache();
            // Stored after the prefs clear so the new login survives the wipe.
            SharedPrefs.getInstance().setAuthLoginResponse(authLoginResponse);
        }

        return isUserDataCleared;
    }
}
