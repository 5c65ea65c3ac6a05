/*
 * Stand-in for Google sign-in options: only what the app asks for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    /**
     * Only the email request is kept; Google's options also carry scopes and other requests.
     */
    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
