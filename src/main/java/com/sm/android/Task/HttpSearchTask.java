package com.sm.android.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;

/**
 * Runs a GET-style search request off the UI thread and hands the raw response to the Context,
 * which must implement OnListener or the constructor throws ClassCastException.
 */
public class HttpSearchTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;

    private int httpTaskType = -1;
    private String arg = "";

    public HttpSearchTask(Context context, int _httpTaskType, String _arg) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.httpTaskType = _httpTaskType;
        // arg is only passed back to the listener for type 10. With the two-argument constructor
        // it stays "".
        arg = _arg;
    }

    public HttpSearchTask(Context context, int _httpTaskType) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.httpTaskType = _httpTaskType;
    }

    @Override
    public String doInBackground(String... params) {
        String response = HttpConnection.handleHttpRequest(0, params[0]);
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        // Type 10 is the plain search. Any other type goes to the add-page callback, with the type
        // passed back as mode.
        if (httpTaskType == 10) {
            onListener.onFinishSearchTask(response, arg);
        } else {
            onListener.onFinishSearchAddPageTask(response, httpTaskType);
        }
    }

    public interface OnListener {
        void onFinishSearchTask(String response, String arg);
        void onFinishSearchAddPageTask(String response, int mode);
    }
}
