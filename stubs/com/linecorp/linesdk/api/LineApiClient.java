// Stand-in for the LINE SDK (see the shared sign-in screen signin.SignInActivity).
package com.linecorp.linesdk.api;

/** Client for one LINE channel. */
public class LineApiClient {
    public final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }
}
