// Stand-in for Facebook Login (see com.facebook.login.SignInActivity).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
