package com.sm.android.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Utils.Utils;

import java.io.IOException;

/**
 * The guest's search: as HttpSearchTask, without a token. The Context must implement OnListener.
 */
public class HttpSearchNoTokenTask extends AsyncTask<String, Integer, String> {

    private OnListener onListener;
    private int httpTaskType;
    private String arg = "";

    public HttpSearchNoTokenTask(Context context, int httpTaskType, String arg) {
        this.onListener = (OnListener) context;
        this.httpTaskType = httpTaskType;
        this.arg = arg;
    }

    public HttpSearchNoTokenTask(Context context, int httpTaskType) {
        this.onListener = (OnListener) context;
        this.httpTaskType = httpTaskType;
    }

    @Override
    public String doInBackground(String... params) {
        return getWithoutToken(params[0]);
    }

    /** A GET with no token; null when the request failed. */
    static String getWithoutToken(String url) {
        try {
            return HttpConnection.handleServerResponse(HttpConnection.getHttpURLConnection(url, "GET", null), url);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(String response) {
        // The first page of a search, or a further page added to it.
        if (httpTaskType == Utils.TASK_SEARCH_FOR_SET_WITH_CLIENT_ID) {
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
