/*
 * Stand-in for the Twitter login screen. Twitter's sign-in service cannot be reached here, so
 * the screen keeps no session and, once opened, finishes at once with its failure result
 * (RESULT_FAILURE). A real screen returns RESULT_SUCCESS with the extras EXTRA_USER_ID and
 * EXTRA_SCREEN_NAME.
 */
package com.sm.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class T4JTwitterLoginActivity extends Activity {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final String EXTRA_USER_ID = "uri.twitter.userid";
    public static final String EXTRA_SCREEN_NAME = "uri.twitter.screenname";

    public static boolean isConnected(Context context) {
        return false;
    }

    public static void logOutOfTwitter(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FAILURE);
        finish();
    }
}
