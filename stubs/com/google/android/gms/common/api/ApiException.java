// Stand-in for Google Play services (com.google.android.gms:play-services-base), see
// com.google.android.gms.auth.api.signin.GoogleSignIn.
package com.google.android.gms.common.api;

/** A failed Play services call with its status code. */
public class ApiException extends Exception {
    private final int statusCode;

    /**
     * The real constructor takes a Status instead.
     */
    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
