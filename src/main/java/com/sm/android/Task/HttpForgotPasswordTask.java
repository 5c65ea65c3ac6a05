/*
 * Posts the e-mail and client id to the URL given as the first execute argument, showing a
 * non-cancelable dialog until the reply arrives, then passes the reply unparsed to the listener.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.studymode.Memorizar.R;

/**
 * Asks for the password reset mail of an e-mail address. The Context must implement OnListener.
 */
public class HttpForgotPasswordTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    private String email;
    private ProgressDialog progressDialog;

    public HttpForgotPasswordTask(Context context, String email) {
        this.context = context;
        // A Context that does not implement OnListener fails here with ClassCastException.
        this.onListener = (OnListener) context;
        this.email = email;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_submitting_your_request_str));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        // The e-mail goes out exactly as passed in, with no trimming or check, so an empty one is
        // still sent.
        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0],
                "email", email,
                "client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        onListener.onFinishHttpForgotPasswordTask(response);
    }

    public interface OnListener {
        void onFinishHttpForgotPasswordTask(String response);
    }
}
