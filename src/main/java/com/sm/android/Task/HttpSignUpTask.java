/*
 * Posts sign-up details to the URL given as the first execute argument, on a background thread,
 * while a non-cancelable progress dialog stays up. The constructor captures the form values,
 * onPreExecute shows the dialog, doInBackground sends the POST, and onPostExecute closes the
 * dialog and then passes the raw response to the Context, which must implement OnListener or the
 * constructor's cast throws ClassCastException.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.studymode.Memorizar.R;

public class HttpSignUpTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;

    private String userName;
    private String password;
    private String emailAddress;
    private ProgressDialog progressDialog;

    public HttpSignUpTask(Context context, String userName, String password, String emailAddress) {
        this.context = context;
        this.onListener = (OnListener) context;

        this.userName = userName;
        this.password = password;
        this.emailAddress = emailAddress;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_submitting_your_request_str));
        // With cancel turned off, back presses and outside taps leave the dialog showing, so it
        // stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        // use signup parameters to perform sign up action
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0],
                "username", userName,
                "password", password,
                "email", emailAddress,
                "client_id", "YOUR_CLIENT_ID");

        return response;
    }

    @Override
    public void onPostExecute(String response) {
        // Dismissed before the callback, so the listener runs with the dialog already closed.
        progressDialog.dismiss();

        onListener.onFinishHttpSignUpTask(response);
    }

    public interface OnListener {
        void onFinishHttpSignUpTask(String response);
    }
}
