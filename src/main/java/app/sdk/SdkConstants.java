/*
 * Holds the SDK's version and mode numbers and starts the login flow for STATE_LOGIN requests.
 * dispatchState wraps the caller's IResponse twice. loginResult decides what the game hears, and
 * an ICallback adapter feeds the flow's result into it. The adapter is registered with
 * AssistActivity through setInvoker before that activity is started.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ConcertActivity;

import app.account.auth.CallbackRequest;
import app.res.SdkHelper;

/**
 * SDK-wide values and the state requests the float window and the facade send to the SDK.
 */
public class SdkConstants {
    /** SDK version 1.0.1 as a number. */
    public static int version = 101;
    /** The game's SDKMode as set by BDGameSDK.init: 0 online, 1 debug. */
    public static int mode = 0;

    /** State request: log in (again). */
    public static final int STATE_LOGIN = 1;

    /**
     * Acts on a state request from the SDK side. STATE_LOGIN runs the login flow (ConcertActivity:
     * login screen, then the real-name check), whose result goes to the game as loginResult says.
     */
    public static void dispatchState(final Context context, int state, final IResponse<Void> callback) {
        // Any other state is only logged, and the callback is never called for it.
        if (state != STATE_LOGIN) {
            Log.w("BDGameSDK", "dispatchState: unknown state " + state);
            return;
        }
        final IResponse<Void> result = loginResult(context, callback);
        // Adapts the flow's ICallback to the IResponse from loginResult and drops the extra value.
        ICallback<Void> loginResult = new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extra) {
                result.onResponse(resultCode, resultDesc, null);
            }
        };
        // Set before startActivity, so the invoker is registered before AssistActivity runs.
        AssistActivity.setInvoker(new CallbackRequest(loginResult, ConcertActivity.class));
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", ConcertActivity.ACTION_LOGIN);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A login's result as the game hears it, from the SDK's own flow or the central SDK app: once
     * logged in the float window data is loaded (SdkHelper.loadSuspendWindow), and the callback
     * gets 0, -20 when the player backs out, or the flow's own code and text.
     */
    public static IResponse<Void> loginResult(final Context context, final IResponse<Void> callback) {
        return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extra) {
                // On success the callback is handed on to loadSuspendWindow. On failure with a
                // null callback, nothing is reported.
                if (resultCode == 0) {
                    SdkHelper.loadSuspendWindow(context, callback);
                } else if (callback != null) {
                    callback.onResponse(resultCode, resultDesc, null);
                }
            }
        };
    }
}
