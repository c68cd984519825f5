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
     * login screen, then the real-name check); once logged in the float window data is loaded,
     * and the callback gets 0, -20 when the player backs out, or the flow's own code and text.
     */
    public static void dispatchState(final Context context, int state, final IResponse<Void> callback) {
        if (state != STATE_LOGIN) {
            Log.w("BDGameSDK", "dispatchState: unknown state " + state);
            return;
        }
        ICallback<Void> loginResult = new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extra) {
                if (resultCode == 0) {
                    SdkHelper.loadSuspendWindow(context, callback);
                } else if (callback != null) {
                    callback.onResponse(resultCode, resultDesc, null);
                }
            }
        };
        AssistActivity.setInvoker(new CallbackRequest(loginResult, ConcertActivity.class));
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", ConcertActivity.ACTION_LOGIN);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
