// Stand-in for Facebook Login (see the shared sign-in screen signin.SignInActivity).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
