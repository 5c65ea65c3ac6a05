/*
 * Stand-in for the Twitter login screen. Twitter's sign-in service cannot be reached here, so
 * the screen keeps no session and, once opened, finishes at once with its failure result
 * (RESULT_FAILURE).
 */
package com.sm.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class T4JTwitterLoginActivity extends Activity {

    public static final int RESULT_FAILURE = 2;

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
