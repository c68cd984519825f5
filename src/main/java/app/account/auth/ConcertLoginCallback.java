/*
 * Logs a login result under the BDGameSDKLog tag, then passes its code and message, with no extra,
 * to ConcertActivity.finishWithResult for the held activity.
 */
package app.account.auth;

import android.util.Log;

import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;

public class ConcertLoginCallback implements ICallback<Void> {
    public final ConcertActivity activity;

    public ConcertLoginCallback(ConcertActivity activity) { this.activity = activity; }

    @Override
    public void onCallback(int resultCode, String resultMsg, Void extra) {
        Log.d("BDGameSDKLog", "ConcertActivity login callback" + resultCode + resultMsg);
        ConcertActivity.finishWithResult(activity, resultCode, resultMsg, null);
    }
}
