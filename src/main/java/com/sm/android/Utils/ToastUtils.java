/*
 * Shows long or short toasts through the application context, with every variant ending in
 * toastMsg(String, int); nothing is shown when that context is null. A separate helper reminds the
 * user about unsynced data while offline, spacing reminders with a timestamp kept in SharedPrefs.
 */
package com.sm.android.Utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.android.Conn.NetworkManager;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

public class ToastUtils {

    public static void toastDefaultErrorMsg() {
        Context context = App.getInstance().getApplicationContext();
        if (context != null) {
            String errMsgStr = context.getString(R.string.app_default_error_msg_str);
            toastMsg(errMsgStr);
        }
    }

    public static void toastMsg(String msg, int length) {
        Context context = App.getInstance().getApplicationContext();

        if (context != null) {
            Toast toast = Toast.makeText(context, msg, length);
            // The black background and white text are applied only below API 30, where getView
            // returns the toast's default layout holding android.R.id.message.
            if (Build.VERSION.SDK_INT < 30) {
                View toastView = toast.getView();
                toastView.setBackgroundColor(Color.BLACK);
                TextView toastText = (TextView) toastView.findViewById(android.R.id.message);
                toastText.setTextColor(Color.WHITE);
            }
            toast.show();
        }
    }

    public static void toastMsgInShort(String msg) {
        toastMsg(msg, Toast.LENGTH_SHORT);
    }

    public static void toastUnSyncedMsgIfNeeded() {
        Context context = App.getInstance().getApplicationContext();

        if (context != null && !NetworkManager.isNetworkAvailable(context)) {
            long lastTimeToastMsgInMs = SharedPrefs.getInstance()
                    .getLong(SharedPrefs.LAST_TIME_TOAST_UN_SYNCED, 0);
            long timeNowInMs = System.currentTimeMillis();
            String unSyncedMsg = context.getString(R.string.un_synced_msg,
                    context.getString(R.string.app_name));
            // show at most once a day
            if (lastTimeToastMsgInMs == 0 ||
                    (timeNowInMs - lastTimeToastMsgInMs > 86400000L)) {
                toastMsg(unSyncedMsg);
                SharedPrefs.getInstance().putLong(SharedPrefs.LAST_TIME_TOAST_UN_SYNCED,
                        timeNowInMs);
            }
        }
    }

    public static void toastMsg(String msg) {
        toastMsg(msg, Toast.LENGTH_LONG);
    }

    public static void toastMsg(int msgId) {
        Context context = App.getInstance().getApplicationContext();
        if (context != null) {
            String errMsgStr = context.getString(msgId);
            toastMsg(errMsgStr, Toast.LENGTH_LONG);
        }
    }
}
