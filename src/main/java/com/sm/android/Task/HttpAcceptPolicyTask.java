package com.sm.android.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;

/**
 * Tells the server that the signed-in user accepts the terms and the privacy policy. The Context
 * must implement OnListener.
 */
public class HttpAcceptPolicyTask extends AsyncTask<String, Integer, String> {

    private OnListener onListener;

    public HttpAcceptPolicyTask(Context context) {
        this.onListener = (OnListener) context;
    }

    @Override
    public String doInBackground(String... params) {
        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0], "client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onPostExecute(String response) {
        onListener.onFinishHttpAcceptPolicyTask(response);
    }

    public interface OnListener {
        void onFinishHttpAcceptPolicyTask(String response);
    }
}
