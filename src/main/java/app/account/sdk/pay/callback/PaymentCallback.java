/*
 * Adapts the pay pages' ICallback to the game's IResponse, passing the description and the order
 * through unchanged.
 */
package app.account.sdk.pay.callback;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;

/**
 * Hands a pay result from the pay pages to the game, turning the pages' codes into the game's:
 * -3001 (canceled) becomes -30, -3002 (failed) becomes -31; 0 and any other code pass as they are.
 */
public class PaymentCallback implements ICallback<PayOrderInfo> {
    public final IResponse<PayOrderInfo> response;

    public PaymentCallback(IResponse<PayOrderInfo> response) {
        this.response = response;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, PayOrderInfo order) {
        // With no response given, every result is dropped.
        if (response == null) {
            return;
        }
        int code = resultCode;
        // Example: -3001 arrives and -30 is sent on, while an unmapped code such as -3003 passes
        // through as -3003.
        if (resultCode == -3001) {
            code = -30;
        } else if (resultCode == -3002) {
            code = -31;
        }
        response.onResponse(code, resultDesc, order);
    }
}
