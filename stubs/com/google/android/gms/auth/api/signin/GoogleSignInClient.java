// Stand-in for Google Sign-In (see the shared sign-in screen signin.SignInActivity).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import signin.SignInActivity;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The sign-in step, to be started for a result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TITLE, "Sign in with Google")
                .putExtra(SignInActivity.EXTRA_HINT, "Email");
        intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, options.serverClientId != null);
        return intent;
    }
}
