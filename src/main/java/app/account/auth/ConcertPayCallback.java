/*
 * Forwards a payment result, including its PayOrderInfo extra, unchanged to
 * ConcertActivity.finishWithResult. Unlike the login callbacks, it logs nothing.
 */
package app.account.auth;

import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;

public class ConcertPayCallback implements ICallback<PayOrderInfo> {
    public final ConcertActivity activity;

    public ConcertPayCallback(ConcertActivity activity) { this.activity = activity; }

    @Override
    public void onCallback(int resultCode, String resultMsg, PayOrderInfo extra) {
        ConcertActivity.finishWithResult(activity, resultCode, resultMsg, extra);
    }
}
