/*
 * Runs one sign-in request off the UI thread while a non-cancelable progress dialog is shown, and
 * hands the reply unparsed to the Context's listener; the dialog is created in onPreExecute and
 * dismissed in onPostExecute.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.studymode.Memorizar.R;

/**
 * Posts the user name and password to the login URL it is executed with. The Context must implement OnListener.
 */
public class HttpLoginTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    private String userName;
    private String password;
    private ProgressDialog progressDialog;

    public HttpLoginTask(Context context, String userName, String password) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_signing_in_str));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        // The pairs follow the OAuth 2.0 password grant: grant_type=password together with the
        // user name, password and client id.
        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0],
                "username", userName,
                "password", password,
                "grant_type", "password",
                "client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        // Called for every finished request, so the listener must tell a failure from a success by
        // the reply itself.
        onListener.onFinishHttpLoginTask(response);
    }

    public interface OnListener {
        void onFinishHttpLoginTask(String response);
    }
}
