// Stand-in for Facebook Login (see the shared sign-in screen signin.SignInActivity).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
