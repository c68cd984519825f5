// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
