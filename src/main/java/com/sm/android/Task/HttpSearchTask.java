/*
 * Runs a GET request off the main thread for the URL given as the first execute argument, then
 * hands the response to the creating Context and picks the callback by task type.
 */
package com.sm.android.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Utils.Utils;

public class HttpSearchTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;

    private int httpTaskType = Utils.TASK_DEFAULT;
    private String arg = "";

    public HttpSearchTask(Context context, int httpTaskType, String arg) {
        this.context = context;
        // The context must implement OnListener, or this cast throws ClassCastException when the
        // task is built.
        this.onListener = (OnListener) context;
        this.httpTaskType = httpTaskType;
        this.arg = arg;
    }

    /**
     * Leaves arg as an empty string, so a search-by-term callback from a task built here receives
     * "".
     */
    public HttpSearchTask(Context context, int httpTaskType) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.httpTaskType = httpTaskType;
    }

    @Override
    public String doInBackground(String... params) {
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_GET, params[0]);
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        // Only the search-by-term type reports arg; every other type, TASK_DEFAULT included, goes
        // to the add-page callback, with the type passed on as mode.
        if (httpTaskType == Utils.TASK_SEARCH_FOR_SET_BY_TERM) {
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
