/*
 * Relays login, payment, account-switch and float-view requests to the TempActivity component in
 * the com.baidu.platformsdk.wxpay package, then hands its result back to a caller's IResponse. A
 * static launcher parks the callback in the single static pendingCallback slot and starts this
 * activity. onCreate moves the callback into a CallbackHolder, empties the slot and forwards the
 * matching extras with startActivityForResult. onActivityResult passes the returned code and
 * description to the callback and finishes. The slot holds one callback, so a second launch before
 * onCreate runs replaces the first.
 */
package app.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

public class CallBackActivity extends Activity {

    /**
     * Extra key that carries the request kind: "pay", "login", "float_view" or "change_account".
     */
    public static final String INTENT_KEY_PARAMS = "intent_key_params";
    /**
     * Handoff slot written by the static launchers and emptied by onCreate. A null value there
     * means no request is waiting, and the activity closes at once.
     */
    public static IResponse<Void> pendingCallback;
    /**
     * Forwarded as the isAidlStart extra, and only on float-view requests.
     */
    public static boolean IS_AIDL_START = true;

    /**
     * Binds this activity to the callback it must answer; onCreate fills it and onActivityResult
     * reads it.
     */
    public static class CallbackHolder {
        public Activity activity;
        public IResponse<Void> callback;
    }

    public CallbackHolder state;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result data (e.g. the person backed out) is reported as a missing resultCode.
        if (data == null) {
            data = new Intent();
        }
        // A missing resultCode extra, including in the empty Intent made above, is reported as 1.
        int code = data.getIntExtra("resultCode", 1);
        String des = data.getStringExtra("resultDes");

        CallbackHolder holder = this.state;
        // The third callback argument is always null here.
        holder.callback.onResponse(code, des, null);

        Activity activity = holder.activity;
        if (activity != null && !activity.isFinishing()) {
            // holder.activity is this activity, so each reply closes the relay once the callback
            // has run.
            holder.activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reading the static slot here pairs this activity with the launcher call that started it.
        IResponse<Void> callback = pendingCallback;
        if (callback == null) {
            // With no waiting callback nothing could receive a result, so no request is forwarded.
            finish();
            return;
        }

        CallbackHolder holder = new CallbackHolder();
        holder.activity = this;
        holder.callback = callback;
        this.state = holder;

        // Once the slot is emptied, a relaunched instance finds null and finishes instead of
        // answering the same callback again.
        pendingCallback = null;
        String paramsStr = null;
        if (this.getIntent() != null) {
            paramsStr = this.getIntent().getStringExtra("intent_key_params");
        }

        // An empty or unrecognised request kind launches nothing, so the activity stays open with
        // no result pending.
        if (!TextUtils.isEmpty(paramsStr)) {
            //处理支付
            if (paramsStr.equals("pay")) {
                PayOrderInfo payOrderInfo = this.getIntent().getParcelableExtra("PayOrderInfo");
                Log.i("CallBackActivity", "startPay ");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity"));
                intent.putExtra("params", paramsStr);
                intent.putExtra("PayOrderInfo", payOrderInfo);
                // Every request kind uses request code 0, and onActivityResult does not check it.
                startActivityForResult(intent, 0);

            } else if (paramsStr.equals("login")) {
                Log.i("CallBackActivity", "startLogin ");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity"));
                intent.putExtra("params", paramsStr);
                startActivityForResult(intent, 0);

            } else if (paramsStr.equals("float_view")) {
                int downOnOff = this.getIntent().getIntExtra("downOnOff", 0);
                String url = this.getIntent().getStringExtra("url");
                String buildH5 = this.getIntent().getStringExtra("buildH5");

                Log.i("CallBackActivity", "startShowFloatView ");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity"));
                // Only the float-view forward carries isAidlStart and the display extras.
                intent.putExtra("isAidlStart", IS_AIDL_START);
                intent.putExtra("params", paramsStr);
                intent.putExtra("downOnOff", downOnOff);
                intent.putExtra("url", url);
                intent.putExtra("buildH5", buildH5);
                startActivityForResult(intent, 0);

            } else if (paramsStr.equals("change_account")) {
                Log.i("CallBackActivity", "change_account ");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity"));
                intent.putExtra("params", paramsStr);
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * All four launchers follow the same steps: set the request kind, park the callback in
     * pendingCallback, then start this activity.
     */
    public static void changeAccount(Context context, String v, IResponse<Void> callback) {
        Intent intent = new Intent(context, CallBackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "change_account");
        pendingCallback = callback;
        context.startActivity(intent);
    }

    public static void login(Context context, String v, IResponse<Void> callback) {
        Intent intent = new Intent(context, CallBackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "login");
        pendingCallback = callback;
        context.startActivity(intent);
    }

    /**
     * Unlike login and account switch, pay carries the order info as a Parcelable extra, which
     * onCreate copies onto the forwarded intent.
     */
    public static void pay(Activity activity, PayOrderInfo payOrderInfo, IResponse<Void> callback) {
        Intent intent = new Intent(activity, CallBackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "pay");
        intent.putExtra("PayOrderInfo", payOrderInfo);
        pendingCallback = callback;
        activity.startActivity(intent);
    }


    /**
     * downOnOff, url and buildH5 are stored as extras, and onCreate forwards them unchanged.
     */
    public static void showFloatView(Activity activity, int downOnOff, String url, String buildH5, IResponse<Void> callback) {
        Log.i("CallBackActivity", "showFloatView ");
        Intent intent = new Intent(activity, CallBackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "float_view");
        intent.putExtra("downOnOff", downOnOff);
        intent.putExtra("url", url);
        intent.putExtra("buildH5", buildH5);
        pendingCallback = callback;
        activity.startActivity(intent);
    }

}
