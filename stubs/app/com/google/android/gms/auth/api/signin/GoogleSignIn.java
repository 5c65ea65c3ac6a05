/*
 * Stand-in for Google sign-in. No account is kept or invented: the account is read from the
 * result Intent that the host hands back (extras "id", "email", "displayName"); without an id the
 * sign-in fails with ApiException, as a cancelled or failed sign-in does.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Status of a sign-in that ended without an account. */
    private static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_FAILED));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, data.getStringExtra("email"),
                data.getStringExtra("displayName")), null);
    }
}
