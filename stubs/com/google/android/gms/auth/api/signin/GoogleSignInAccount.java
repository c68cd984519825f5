// Stand-in for Google Sign-In (see the shared sign-in screen signin.SignInActivity).
package com.google.android.gms.auth.api.signin;

/** The signed-in account: a stable id for the entered e-mail and, when asked for, an ID token. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
