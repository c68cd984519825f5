// Stand-in for Facebook Login (see com.facebook.login.SignInActivity).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
