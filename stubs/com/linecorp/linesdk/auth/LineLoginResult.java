// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Holds only code, credential, profile and error; LINE's result also carries an ID token.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;
    private final LineProfile lineProfile;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, LineProfile lineProfile,
            LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
        this.lineProfile = lineProfile;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
