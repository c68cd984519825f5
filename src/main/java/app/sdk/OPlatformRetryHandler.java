/*
 * Reads state_code from a platform JSON message. On 2005 it runs SdkConstants.dispatchState with
 * state 1 for the stored context and callback; any other code is only logged.
 */
package app.sdk;

import android.content.Context;
import android.util.Log;

import com.baidu.gamesdk.IResponse;

import org.json.JSONObject;

import sdk.game.core.PlatformCallback;

public class OPlatformRetryHandler extends PlatformCallback {

    public Context context = null;
    public IResponse<Void> callback;

    public OPlatformRetryHandler(Context context, IResponse<Void> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onMessage(String data) {
        int value = 0;
        try {
            value = new JSONObject(data).getInt("state_code");
        } catch (Exception e) {
            e.printStackTrace();
            // A message that cannot be parsed, or that has no integer state_code, is dropped
            // without telling the callback.
            return;
        }

        switch (value) {
            case 2005:
                SdkConstants.dispatchState(this.context, 1, this.callback);
                break;
            default:
                Log.e("op sdk", "IOPSDKCallBack response code is : " + value);
                break;
        }
    }
}
