// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
