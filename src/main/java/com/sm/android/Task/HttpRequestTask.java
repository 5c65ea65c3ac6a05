package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.Set;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.Utils;
import com.studymode.Memorizar.R;

/**
 * A GET with the user's token, whose result the task type decides: the profile stored (the ids of
 * the sets to reload come back), several sets prepared, or one set stored as the set being
 * studied. The Context must implement OnListener; it gets null when the request failed.
 */
public class HttpRequestTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    private int taskType;
    private ProgressDialog progressDialog;

    public HttpRequestTask(Context context, int taskType) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.taskType = taskType;
    }

    /**
     * Stores a one-set reply ("[{...}]") with its cards and makes it the set being studied.
     * Returns false for any other reply.
     */
    static boolean loadSetAsCurrent(String response) {
        if (response == null || response.isEmpty() || response.charAt(0) != '[') {
            return false;
        }
        Parser.getInstance().loadSetResponseToDb(response);
        Set set = new GsonBuilder().create().fromJson(response.substring(1, response.length() - 1), Set.class);
        SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_STUDYING_SET_ID,
                SharedPrefs.getInstance().getSetLocalId(set.set_id));
        return true;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (taskType == Utils.TASK_RETRIEVE_FLASH_CARDS_BY_SET_ID) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.progress_view_loading_str));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public String doInBackground(String... params) {
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_GET, params[0]);
        if (response == null) {
            return null;
        }
        try {
            switch (taskType) {
                case Utils.TASK_RETRIEVE_USER_PROFILE_WITH_NO_LOADING:
                    return DbHelper.updateUserData(response);
                case Utils.TASK_VIEW_MULTI_SETS_BY_IDS:
                    if (response.startsWith("[")) {
                        Parser.getInstance().prepSetData(response);
                        return response;
                    }
                    return null;
                case Utils.TASK_RETRIEVE_FLASH_CARDS_BY_SET_ID:
                    return loadSetAsCurrent(response) ? response : null;
                default:
                    return response;
            }
        } catch (JsonParseException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        onListener.onFinishHttpTask(response, taskType);
    }

    public interface OnListener {
        void onFinishHttpTask(String data, int taskId);
    }
}
