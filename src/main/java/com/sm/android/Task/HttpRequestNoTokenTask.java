package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

/**
 * Fetches a public set without a token, for a guest, and stores it as the set being studied. The
 * Context must implement OnListener; it gets the reply, or null when the request failed.
 */
public class HttpRequestNoTokenTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    private OnListener onListener;
    private String setId;
    private ProgressDialog progressDialog;

    public HttpRequestNoTokenTask(Context context, String setId) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.setId = setId;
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
    public String doInBackground(Void... params) {
        String response = HttpSearchNoTokenTask.getWithoutToken(UrlBuilder.getViewSetByIdUrl(setId));
        HttpRequestTask.loadSetAsCurrent(response);
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();
        onListener.onFinishHttpTask(response);
    }

    public interface OnListener {
        void onFinishHttpTask(String response);
    }
}
