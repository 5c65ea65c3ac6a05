/*
 * Fetches the profile with a GET to the URL given to execute and parses it with Gson. A reply with
 * a meta object is stored, the ids of all the user's sets are handed to a background job and
 * isSuccess is set. onPostExecute then reads that flag to choose between the two listener methods.
 * The raw reply is returned in both cases.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DataHelper;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.RetrieveUserProfileResponse;
import com.sm.android.JobQueue.LoadSetsJob;
import com.sm.android.Utils.App;
import com.studymode.Memorizar.R;

/**
 * After a sign-in: fetches the user's profile, stores it with the user's sets, queues the loading
 * of those sets and lets the screen go on to the main screen. On failure the listener gets the
 * reply (null when there was none). The Context must implement OnListener.
 */
public class HttpRetrieveUserProfileAllDataTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    /**
     * Written on the worker thread and read in onPostExecute; it starts false, and since an
     * AsyncTask runs only once it is never left true from an earlier run.
     */
    private boolean isSuccess;
    private ProgressDialog progressDialog;

    public HttpRetrieveUserProfileAllDataTask(Context context) {
        this.context = context;
        this.onListener = (OnListener) context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_loading_str));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_GET, params[0]);
        try {
            RetrieveUserProfileResponse profile = new GsonBuilder().create()
                    .fromJson(response, RetrieveUserProfileResponse.class);
            // Example: "{}" parses to a profile without meta and fails; a null reply makes Gson
            // return null and also fails, so the listener gets null.
            if (profile != null && profile.meta != null) {
                DbHelper.updateUserData(response);
                App.getInstance().getJobManager().addJobInBackground(
                        new LoadSetsJob(DataHelper.getAllSetIdsList(profile)));
                isSuccess = true;
            }
        } catch (JsonParseException e) {
            // Only Gson's parse errors are caught here; an exception from storing the profile or
            // queueing the job is not.
            isSuccess = false;
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();
        if (isSuccess) {
            onListener.onStartMainActivity();
        } else {
            onListener.onFinishHttpRetrieveUserProfileAllDataTask(response);
        }
    }

    public interface OnListener {
        void onFinishHttpRetrieveUserProfileAllDataTask(String response);

        void onStartMainActivity();
    }
}
