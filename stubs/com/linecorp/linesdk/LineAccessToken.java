// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
