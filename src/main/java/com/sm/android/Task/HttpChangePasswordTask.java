/*
 * Sends a PUT to the URL given to execute, carrying the stored user id, the old and new passwords
 * and the client id, while a non-cancelable progress dialog blocks the screen. The dialog is
 * opened in onPreExecute and closed in onPostExecute, both on the UI thread, and the reply goes
 * unparsed to the Context's listener.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

/**
 * Changes the signed-in user's password, the old one proving who asks. The Context must implement OnListener.
 */
public class HttpChangePasswordTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    private String oldPassword;
    private String newPassword;
    private ProgressDialog progressDialog;

    public HttpChangePasswordTask(Context context, String oldPassword, String newPassword) {
        this.context = context;
        // Throws ClassCastException right here when the Context does not implement OnListener,
        // before any dialog or request starts.
        this.onListener = (OnListener) context;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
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
        // Read on the worker thread when the request runs; with no stored id the request carries
        // an empty user_id.
        String userId = SharedPrefs.getInstance().getString(SharedPrefs.USER_ID, "");
        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_PUT, params[0],
                "user_id", userId,
                "old_password", oldPassword,
                "password", newPassword,
                "client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        onListener.onFinishHttpUpdatePasswordTask(response);
    }

    public interface OnListener {
        void onFinishHttpUpdatePasswordTask(String response);
    }
}
