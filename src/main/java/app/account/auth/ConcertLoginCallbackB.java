/*
 * Does the same as ConcertLoginCallback: it logs the login result with the same text, then
 * finishes the held activity with that code and message and no extra.
 */
package app.account.auth;

import android.util.Log;

import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;

public class ConcertLoginCallbackB implements ICallback<Void> {
    public final ConcertActivity activity;

    public ConcertLoginCallbackB(ConcertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, Void extra) {
        Log.d("BDGameSDKLog", "ConcertActivity login callback" + resultCode + resultMsg);
        ConcertActivity.finishWithResult(this.activity, resultCode, resultMsg, null);
    }
}
