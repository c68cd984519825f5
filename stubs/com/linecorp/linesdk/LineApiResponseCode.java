// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
