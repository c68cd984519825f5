// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk;

/** A permission a LINE login asks for. */
public class Scope {
    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
