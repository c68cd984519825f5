// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk.api;

/** Client for one LINE channel. */
public class LineApiClient {
    LineApiClient() {
    }
}
