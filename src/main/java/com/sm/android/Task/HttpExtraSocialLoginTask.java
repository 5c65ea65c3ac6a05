/*
 * Repeats a social sign-in as a POST to the URL given to execute. The provider's name, id and
 * e-mail come from the preferences stored earlier, and only the user name is new. A non-cancelable
 * progress dialog covers the request, and the raw reply goes to the listener.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

/**
 * Sends the social login that HttpSocialLoginTask stored again, with the user name the user chose instead of the taken one. The Context must implement OnListener.
 */
public class HttpExtraSocialLoginTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;
    private String userName;
    private ProgressDialog progressDialog;

    public HttpExtraSocialLoginTask(Context context, String userName) {
        this.context = context;
        this.onListener = (OnListener) context;
        this.userName = userName;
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
        // All five stored values are read when the request runs, not when the task is built, so
        // they must still be stored then; a missing one is sent as an empty string.
        SharedPrefs prefs = SharedPrefs.getInstance();
        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0],
                "first_name", prefs.getString(SharedPrefs.SOCIAL_LOGIN_FIRST_NAME, ""),
                "last_name", prefs.getString(SharedPrefs.SOCIAL_LOGIN_LAST_NAME, ""),
                "id", prefs.getString(SharedPrefs.SOCIAL_LOGIN_ID, ""),
                "provider", prefs.getString(SharedPrefs.SOCIAL_LOGIN_PROVIDER, ""),
                "email", prefs.getString(SharedPrefs.SOCIAL_LOGIN_EMAIL, ""),
                "username", userName,
                "client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        onListener.onFinishHttpLoginTask(response);
    }

    public interface OnListener {
        /**
         * Same signature as the method of HttpLoginTask.OnListener, so an Activity implementing
         * both interfaces handles both replies in one method.
         */
        void onFinishHttpLoginTask(String response);
    }
}
