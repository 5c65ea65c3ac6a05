/*
 * Gives three ways to check connectivity, all backed by App's check: a plain answer, one that also
 * shows a toast when offline, and one that also shows a dialog with the same message. The dialog
 * version needs a FragmentActivity for its FragmentManager.
 */
package com.sm.android.Conn;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Utils.App;
import com.sm.android.Utils.ToastUtils;
import com.studymode.Memorizar.R;

/**
 * Answers whether a network is connected, optionally telling the user when it is not.
 */
public class NetworkManager {

    /** The same answer as App.isNetworkAvailable(). */
    public static boolean isNetworkAvailable(Context context) {
        return App.getInstance().isNetworkAvailable();
    }

    public static boolean isNetworkAvailableWithToast(Context context) {
        boolean available = isNetworkAvailable(context);
        if (!available) {
            ToastUtils.toastMsg(R.string.network_not_available_str);
        }
        return available;
    }

    public static boolean isNetworkAvailableWithDialog(FragmentActivity activity) {
        boolean available = isNetworkAvailable(activity);
        if (!available) {
            // Empty title. The dialog appears only when offline, so a check that finds a
            // connection shows nothing.
            FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "",
                    activity.getString(R.string.network_not_available_str))
                    .show(activity.getSupportFragmentManager(), "SimpleDialogFragment");
        }
        return available;
    }
}
