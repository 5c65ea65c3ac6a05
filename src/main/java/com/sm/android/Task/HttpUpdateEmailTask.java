/*
 * Sends a PUT that changes the account email, on a background thread behind a non-cancelable
 * progress dialog. It then passes the raw response and the new address to the Context, which must
 * implement OnListener. The URL is the first execute argument, and the user id is read from
 * SharedPrefs when the request is sent, not when the task is built.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

public class HttpUpdateEmailTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;

    private String oldEmailAddress;
    private String newEmailAddress;
    private ProgressDialog progressDialog;

    public HttpUpdateEmailTask(Context context, String oldEmailAddress, String newEmailAddress) {
        this.context = context;
        this.onListener = (OnListener) context;

        this.oldEmailAddress = oldEmailAddress;
        this.newEmailAddress = newEmailAddress;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_updating_str));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        // If no user id is stored, the default makes user_id an empty string rather than null.
        String userId = SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, "");
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_PUT, params[0],
                "user_id", userId,
                "old_email", oldEmailAddress,
                "email", newEmailAddress,
                "client_id", "YOUR_CLIENT_ID");

        return response;
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        // The new address goes back along with the response, so the listener does not have to hold
        // its own copy of it.
        onListener.onFinishHttpUpdateEmailTask(response, newEmailAddress);
    }

    public interface OnListener {
        void onFinishHttpUpdateEmailTask(String response, String newEmailAddress);
    }
}
