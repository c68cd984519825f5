// Stand-in for Facebook Login (com.facebook.android:facebook-login), whose AAR needs resources and
// further AARs this build does not merge. The sign-in step is the shared stand-in screen
// signin.SignInActivity, where a person types the Facebook account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import signin.SignInActivity;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Opens the sign-in step; its result comes back to the activity's onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored here, while Facebook Login asks the person to grant them.
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TITLE, "Log in with Facebook")
                .putExtra(SignInActivity.EXTRA_HINT, "Email or phone"),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * The callback gets the login result once the activity hands it to the callback manager:
     * the entered account (same user id for the same account, a new token each time), cancel
     * on back, or an error for a result without an account.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                            return true;
                        }
                        String name = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
                        if (resultCode != Activity.RESULT_OK || name == null) {
                            callback.onError(new FacebookException("login failed: no account returned"));
                            return true;
                        }
                        // The user id is a name-based UUID of the lowercased account and the token
                        // a random UUID; the Facebook SDK gets both from Facebook's servers after
                        // sign-in.
                        String userId = UUID.nameUUIDFromBytes(("facebook:" + name.toLowerCase())
                                .getBytes(StandardCharsets.UTF_8)).toString();
                        callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), userId)));
                        return true;
                    }
                });
    }
}
