/*
 * Stand-in for Google's sign-in client: its intent asks the host for the account picker
 * (action GoogleSignIn.ACTION_SIGN_IN); the host answers with the account in the result's extras.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }
}
