// Stand-in for Google Sign-In (see the shared sign-in screen signin.SignInActivity).
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for; only whether an ID token is wanted changes the result here. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            email = base.email;
            serverClientId = base.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, serverClientId);
        }
    }
}
