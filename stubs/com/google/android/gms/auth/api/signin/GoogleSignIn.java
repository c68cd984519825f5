// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), whose AAR needs
// resources and further AARs this build does not merge. The sign-in step is the shared stand-in
// screen signin.SignInActivity, where a person types the account (e-mail).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import signin.SignInActivity;
import java.util.UUID;

public final class GoogleSignIn {
    /** Status code of a sign-in the person backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;
    static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";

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
        // A name-based UUID of the lowercased e-mail, where real Google ids are numeric strings,
        // not UUIDs.
        String id = UUID.nameUUIDFromBytes(("google:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
        // A random UUID, not a signed JWT like a real ID token.
        String idToken = data.getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false)
                ? UUID.randomUUID().toString() : null;
        return Task.forResult(new GoogleSignInAccount(id, idToken));
    }
}
