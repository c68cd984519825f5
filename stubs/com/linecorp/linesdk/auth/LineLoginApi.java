// Stand-in for the LINE SDK (com.linecorp.linesdk:linesdk 5.x), not served here. The sign-in step
// is the shared stand-in screen signin.SignInActivity, where a person types the LINE account.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import signin.SignInActivity;

public final class LineLoginApi {
    static final String EXTRA_CHANNEL_ID = "channelId";
    static final String EXTRA_PROFILE_REQUESTED = "profileRequested";

    private LineLoginApi() {
    }

    /** The sign-in step, to be started for a result. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TITLE, "Log in with LINE")
                .putExtra(SignInActivity.EXTRA_HINT, "LINE account");
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_PROFILE_REQUESTED, params.scopes.contains(Scope.PROFILE));
        return intent;
    }

    /**
     * Reads the sign-in step's result: CANCEL when the person backed out, otherwise the entered
     * account with a new access token and, when the PROFILE scope was asked for, its profile, with
     * a user id that is the same for the same account and channel.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
        if (name == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("login cancelled"));
        }
        String channelId = data.getStringExtra(EXTRA_CHANNEL_ID);
        String userId = "U" + UUID.nameUUIDFromBytes(("line:" + channelId + ":" + name.toLowerCase())
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(UUID.randomUUID().toString())),
                data.getBooleanExtra(EXTRA_PROFILE_REQUESTED, false) ? new LineProfile(userId) : null, null);
    }
}
