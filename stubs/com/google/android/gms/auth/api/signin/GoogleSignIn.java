// Stand-in for Google Sign-In (see SignInActivity).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    /** Status code of a sign-in the person backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Reads the sign-in step's result: the entered account, or an ApiException when it was
     * cancelled. The id is the same for the same e-mail on every sign-in; the ID token is new
     * each time.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
        if (name == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        String id = UUID.nameUUIDFromBytes(("google:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
        String idToken = data.getBooleanExtra(SignInActivity.EXTRA_ID_TOKEN_REQUESTED, false)
                ? UUID.randomUUID().toString() : null;
        return Task.forResult(new GoogleSignInAccount(id, idToken));
    }
}
