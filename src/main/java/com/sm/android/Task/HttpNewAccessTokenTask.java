package com.sm.android.Task;

import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;

/**
 * Refreshes the access token in the background.
 */
public class HttpNewAccessTokenTask extends AsyncTask<Void, Integer, Boolean> {

    @Override
    public Boolean doInBackground(Void... params) {
        return HttpConnection.getNewAccessToken();
    }
}
