/*
 * Invisible state machine for a login, change-account or payment request. onCreate picks a branch
 * from the action and starts the first screen, LoginActivity or AuthenticateActivity.
 * onActivityResult moves on by request code: login success leads to the real-name check, and a
 * passed check on the pay path leads to checkout. Every end, success or failure, is reported once
 * through callback, and fields keep the action, order and login text between steps.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.account.auth.ConcertChangeAccountCallback;
import app.account.auth.ConcertLoginCallback;
import app.account.auth.ConcertPayCallback;
import app.res.SdkHelper;
import com.baidu.platformsdk.googlepay.CheckoutActivity;

/**
 * Invisible relay started through AssistActivity. "intent_key_action" 1 logs in and 3 changes
 * account (LoginActivity, then the real-name check after a login); 2 pays the
 * "intent_key_pay_order_info" order (the real-name check for the cashier, then the Google Play
 * page, CheckoutActivity). The outcome goes back through finishWithResult.
 */
public class ConcertActivity extends Activity {

    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_PAY = 2;
    public static final int ACTION_CHANGE_ACCOUNT = 3;

    /**
     * Request codes are separate from the action numbers even though the values overlap.
     * onActivityResult branches on these codes.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_AUTH = 2;
    private static final int REQUEST_PAY = 3;

    public int action;
    public PayOrderInfo orderInfo;
    /**
     * Receives the relayed result: ConcertLoginCallback, ConcertChangeAccountCallback or
     * ConcertPayCallback.
     */
    public ICallback callback;
    public String loginDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which takes the default branch and ends as a cancel.
        action = getIntent().getIntExtra("intent_key_action", 0);
        switch (action) {
            case ACTION_LOGIN:
            case ACTION_CHANGE_ACCOUNT: {
                // Both actions open the same login screen. Only the callback that receives the
                // result differs.
                callback = action == ACTION_LOGIN ? new ConcertLoginCallback(this) : new ConcertChangeAccountCallback(this);
                Intent intent = new Intent(this, LoginActivity.class);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // Changing account goes straight to the manual login page.
                if (action == ACTION_CHANGE_ACCOUNT) {
                    intent.putExtra("bundle_key_autologin", false);
                }
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            }
            case ACTION_PAY: {
                callback = new ConcertPayCallback(this);
                orderInfo = getIntent().getParcelableExtra("intent_key_pay_order_info");
                // No order in the intent gives -3002 with the pay-failed text, and no screen is
                // started.
                if (orderInfo == null) {
                    callback.onCallback(-3002, getString(SdkHelper.resolveResourceId(this, "bdp_pay_failed", "string")), null);
                    return;
                }
                // Before paying, the real-name check runs in its non-login mode.
                startAuth(false);
                break;
            }
            default:
                finishWithResult(this, AssistActivity.RESULT_CODE_CANCEL, null, null);
                break;
        }
    }

    private void startAuth(boolean loginFlow) {
        Intent intent = new Intent(this, AuthenticateActivity.class);
        intent.putExtra("bundle_key_login_flow", loginFlow);
        startActivityForResult(intent, REQUEST_AUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed by back, or with no data, counts as a cancel: code -20 and null text.
        boolean hasResult = resultCode == Activity.RESULT_OK && data != null;
        int code = hasResult ? data.getIntExtra("intent_key_callback_result_code", AssistActivity.RESULT_CODE_CANCEL)
                : AssistActivity.RESULT_CODE_CANCEL;
        String desc = hasResult ? data.getStringExtra("intent_key_callback_result_desc") : null;
        if (requestCode == REQUEST_LOGIN) {
            if (code != 0) {
                callback.onCallback(code, desc, null);
                return;
            }
            // Logged in: the real-name check decides whether the login stands.
            loginDesc = desc;
            startAuth(true);
        } else if (requestCode == REQUEST_AUTH) {
            if (action == ACTION_PAY) {
                if (code != 0) {
                    // A failed check before paying always reports -3002, using the check's text or
                    // else the pay-failed string, along with the order.
                    callback.onCallback(-3002, desc != null ? desc
                            : getString(SdkHelper.resolveResourceId(this, "bdp_pay_failed", "string")), orderInfo);
                    return;
                }
                Intent intent = new Intent(this, CheckoutActivity.class);
                intent.putExtra(CheckoutActivity.ORDER, orderInfo);
                // Forwards the debug URL, which is null when the starter gave none.
                intent.putExtra("intent_key_pay_debug_url", getIntent().getStringExtra("intent_key_pay_debug_url"));
                startActivityForResult(intent, REQUEST_PAY);
            } else if (code != 0) {
                callback.onCallback(code, desc, null);
            } else {
                callback.onCallback(0, loginDesc, null);
            }
        } else if (requestCode == REQUEST_PAY) {
            // Closing the pay page without a result counts as a cancel.
            if (!hasResult) {
                // Only a pay page closed without a result becomes -3001 with the cancel text. A
                // real result keeps the code and text set by the pay page.
                code = -3001;
                desc = getString(SdkHelper.resolveResourceId(this, "bdp_pay_canceled", "string"));
            }
            callback.onCallback(code, desc, orderInfo);
        }
    }

    /**
     * Ends the relay with the given result, read by AssistActivity.
     */
    public static void finishWithResult(ConcertActivity activity, int resultCode, String resultDesc, Parcelable extraData) {
        // Writes the same three keys that AssistActivity reads. A null text or null data is stored
        // as null.
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
