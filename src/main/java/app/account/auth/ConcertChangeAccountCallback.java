/*
 * Logs a change-account result under the BDGameSDKLog tag, then passes its code and message, with
 * no extra, to ConcertActivity.finishWithResult for the held activity.
 */
package app.account.auth;

import android.util.Log;

import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;

public class ConcertChangeAccountCallback implements ICallback<Void> {
    public final ConcertActivity activity;

    public ConcertChangeAccountCallback(ConcertActivity activity) { this.activity = activity; }

    @Override
    public void onCallback(int resultCode, String resultMsg, Void extra) {
        Log.d("BDGameSDKLog", "ConcertActivity changeAccount callback" + resultCode + resultMsg);

        ConcertActivity.finishWithResult(activity, resultCode, resultMsg, null);
    }
}
