/*
 * Signs in through a social provider. The constructor stores the profile fields and also writes
 * each one to SharedPrefs before any request is made. Executing the task then shows a
 * non-cancelable progress dialog, POSTs the fields to the URL given as the first execute argument,
 * dismisses the dialog, and hands the raw response to the Context, which must implement
 * OnListener.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

public class HttpSocialLoginTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnListener onListener;

    private String firstName;
    private String lastName;
    private String id;
    private String provider;
    private String email;
    private ProgressDialog progressDialog;

    /**
     * params is positional and needs at least five entries: first name, last name, id, provider
     * and email, in that order; a shorter array throws ArrayIndexOutOfBoundsException here.
     */
    public HttpSocialLoginTask(Context context, String[] params) {
        this.onListener = (OnListener) context;
        this.context = context;

        this.firstName = params[0];
        // The prefs are written at construction, so they hold these values even if the task is
        // never executed or the login fails.
        SharedPrefs.getInstance().putString(SharedPrefs.SOCIAL_LOGIN_FIRST_NAME, firstName);
        this.lastName = params[1];
        SharedPrefs.getInstance().putString(SharedPrefs.SOCIAL_LOGIN_LAST_NAME, lastName);
        this.id = params[2];
        SharedPrefs.getInstance().putString(SharedPrefs.SOCIAL_LOGIN_ID, id);
        this.provider = params[3];
        SharedPrefs.getInstance().putString(SharedPrefs.SOCIAL_LOGIN_PROVIDER, provider);
        this.email = params[4];
        SharedPrefs.getInstance().putString(SharedPrefs.SOCIAL_LOGIN_EMAIL, email);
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
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_POST, params[0],
                "first_name", firstName,
                "last_name", lastName,
                "id", id,
                "provider", provider,
                "email", email,
                "client_id", "YOUR_CLIENT_ID");

        return response;
    }

    @Override
    public void onPostExecute(String response) {
        progressDialog.dismiss();

        onListener.onFinishHttpLoginTask(response);
    }

    public interface OnListener {
        void onFinishHttpLoginTask(String response);
    }
}
