/*
 * Upgrades stored preferences when the stored version calls for it. If SharedPrefs holds the
 * default version, or no version at all, each set's temporary data is moved from SharedPrefs to
 * SetPrefs. The current version is then recorded so the move does not run again, and the time
 * taken is logged.
 */
package com.sm.android.Prefs;

import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.SetData;
import com.sm.android.Utils.AppLog;

import java.util.List;

public class PrefsManager {

    private static void migrateFromDefaultVersion() {
        DatabaseHandler db = DatabaseHandler.getInstance();
        List<SetData> setDataList = db.getAllSetData();
        for (SetData curSet : setDataList) {
            String curSetId = curSet.getSetId();
            String currentSetDataJson = SharedPrefs.getInstance().getSetTempData(curSetId);
            SetPrefs.getInstance().saveSetTempDataNoCommit(curSetId, currentSetDataJson);
            // The old entry is overwritten with an empty string rather than removed. Both stores
            // get one flush after the loop instead of one per set.
            SharedPrefs.getInstance().saveSetTempDataNoCommit(curSetId, "");
        }
        SetPrefs.getInstance().commit();
        SharedPrefs.getInstance().commit();
    }

    public static void migrateSharedToSet() {
        long start = System.currentTimeMillis();
        int version = SharedPrefs.getInstance().getInt(SharedPrefs.PREFS_VERSION, SharedPrefs.DEFAULT_VERSION);
        // Only version 0 triggers the move, and 0 is also what is read when no version is stored.
        // A stored 1 or 2 skips the move and is simply overwritten with 3.
        if (version == SharedPrefs.DEFAULT_VERSION) {
            // Migrate
            migrateFromDefaultVersion();
        }
        // Set current version
        SharedPrefs.getInstance().putInt(SharedPrefs.PREFS_VERSION, SharedPrefs.CURRENT_VERSION);
        long timeToMigrateAll = System.currentTimeMillis() - start;
        AppLog.dJob("Time to migrate set " + timeToMigrateAll);
    }

}
