/*
 * Entry points that check a request against the current login session, then either start a
 * platform screen through AssistActivity or send a background request. Screen launches register a
 * CallbackRequest as AssistActivity's invoker just before startActivity, so the started screen
 * reports back to the caller's callback. Each method returns true only when a screen, request or
 * task was actually started. Static elapsedRealtime timestamps throttle repeated launches:
 * lastPayTime here, and lastActionTime in VisitorBindClickListener.
 */
package app.account.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.account.auth.http.UpdateCheckRequest;
import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import app.net.request.TaskLauncher;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import account.upgrade.LoginSessionManager;
import app.auth.realname.RealNameAuthInfo;
import app.res.SdkHelper;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BindPhoneActivity;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.update.GameUpdateModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//接口请求封装类
public final class SdkEntry {
    /**
     * elapsedRealtime, in milliseconds, of the last visitor-bind launch; VisitorBindClickListener
     * reads and writes it for a 1000 ms throttle.
     */
    public static long lastActionTime = 0;
    public static long lastQueryTime = 0;
    /**
     * elapsedRealtime of the last accepted startPay call. Starting at 0 lets the first call pass
     * once more than a second has elapsed since boot.
     */
    public static long lastPayTime = 0;

    public static class Holder {
        public static final SdkEntry instance = new SdkEntry();
    }

    //检查是否需要进行手机绑定
    public boolean checkBindPhone(Context context, ICallback<Void> cb) {
        // Binding is required only for a non-guest platform user whose session LoginUser is also
        // non-guest and whose thirdParty flag is false.
        PlatformManager pm = PlatformManager.InstanceHolder.INSTANCE;
        BDPlatformUser user = pm.getCurrentUser(context);
        boolean isRequireBind = false;
        BindPhoneUser bindPhoneModel = null;
        if (user != null && !user.isGuest()) {
            LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
            LoginUser loginUser;
            // Snapshot the session user under the manager's lock; its fields are then read from
            // the snapshot without the lock.
            synchronized (sessionManager) {
                loginUser = sessionManager.loginUser;
            }
            if (loginUser != null && !loginUser.guest) {
                bindPhoneModel = new BindPhoneUser();
                // The mapping is not by name: name goes to uid, password to accessToken,
                // thirdParty to verified, and verified to checked. autoLoginToken must be non-null
                // here.
                bindPhoneModel.uid = loginUser.name;
                bindPhoneModel.accessToken = loginUser.password;
                bindPhoneModel.sign = loginUser.autoLoginToken.sign;
                bindPhoneModel.phone = loginUser.phone;
                bindPhoneModel.verified = loginUser.thirdParty;
                bindPhoneModel.type = loginUser.autoLoginToken.type;
                bindPhoneModel.checked = loginUser.verified;
            }
            if (bindPhoneModel != null && !bindPhoneModel.verified) {
                isRequireBind = true;
            }
        }
        if (isRequireBind) {
            Log.i("GameService", "BDPlatformSDKHolder.BindPhoneActivity");
            Intent intent = new Intent(context, AssistActivity.class);
            // NEW_TASK lets a non-Activity context start the screen. startUpgrade and startPay do
            // not add it, so their callers should pass an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_key_user", bindPhoneModel);
            // The invoker is registered before startActivity so the launched screen can report to
            // cb.
            AssistActivity.setInvoker(new CallbackRequest(cb, BindPhoneActivity.class));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    //发起游客升级
    public boolean startUpgrade(Context context, ICallback<Void> cb, int upgradeType) {
        PlatformManager pm = PlatformManager.InstanceHolder.INSTANCE;
        BDPlatformUser user = pm.getCurrentUser(context);
        boolean isRequirePage = false;
        // Only a guest gets the upgrade screen. No user or a registered user returns false, and cb
        // is never called.
        if (user != null && user.isGuest()) {
            isRequirePage = true;
        }
        if (isRequirePage) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.putExtra("UPGRADE_TYPE", upgradeType);
            AssistActivity.setInvoker(new CallbackRequest(cb, VisitorBindActivity.class));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    //发起支付
    public boolean startPay(Context context, PayOrderInfo payOrderInfo, String payEntryUrl, ICallback<PayOrderInfo> cb) {
        // Calls within 1000 ms of the last accepted one return false without calling cb: with
        // calls at 5000 and 5600 ms, the second is ignored. The timestamp is stored before
        // validation, so a rejected order still blocks the next second.
        long now = SystemClock.elapsedRealtime();
        long time = now - SdkEntry.lastPayTime;
        if (time < 1000L) {
            return false;
        }
        SdkEntry.lastPayTime = now;
        // Each validation failure below reports -3002 through cb and returns false. A null order
        // throws instead.
        int result = -3002;
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPlatformSDK: payOrderInfo null");
        }
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            String errmsg = context.getString(SdkHelper.resolveResourceId(context, "bdp_sdk_pay_error_5", "string"));
            cb.onCallback(result, errmsg, payOrderInfo);
            return false;
        }
        String productId = payOrderInfo.getProductId();
        if (TextUtils.isEmpty(productId)) {
            String errmsg = context.getString(SdkHelper.resolveResourceId(context, "bdp_sdk_pay_error_2", "string"));
            // This failure passes null data, while the other failures pass the order back.
            cb.onCallback(result, errmsg, null);
            return false;
        }
        String loginUid = BDGameSDK.getLoginUid();
        if (TextUtils.isEmpty(loginUid)) {
            String errr = context.getString(SdkHelper.resolveResourceId(context, "bdp_sdk_pay_error_6", "string"));
            cb.onCallback(result, errr, payOrderInfo);
            return false;
        }
        // The order's cp uid is replaced with the SDK login uid before launch.
        payOrderInfo.setCpUid(loginUid);
        String extInfo = payOrderInfo.getExtInfo();
        JSONObject jsReq = null;
        // extInfo is used only if, after trimming, it parses to a JSON object. A JSON array or
        // malformed text leaves jsReq null and falls into the invalid-extInfo branch.
        if (extInfo != null) {
            String trimmed = extInfo.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    Object parsed = new JSONTokener(trimmed).nextValue();
                    if (parsed instanceof JSONObject) {
                        jsReq = (JSONObject) parsed;
                    }
                } catch (JSONException e) {
                    //解析失败时按无效扩展信息处理
                }
            }
        }
        // productId is merged into the caller's object: {"lv":3} with product p1 becomes
        // {"lv":3,"productId":"p1"}. An existing productId key is overwritten.
        if (jsReq != null) {
            try {
                jsReq.put("productId", productId);
                payOrderInfo.setExtInfo(jsReq.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                String extInfoMsg = e.getMessage();
                cb.onCallback(result, extInfoMsg, payOrderInfo);
                return false;
            }
        } else if (!TextUtils.isEmpty(extInfo)) {
            String extInfoErr = context.getString(SdkHelper.resolveResourceId(context, "bdp_sdk_pay_error_8", "string"));
            cb.onCallback(result, extInfoErr, payOrderInfo);
            return false;
        } else {
            JSONObject productOnly = new JSONObject();
            try {
                productOnly.put("productId", productId);
                payOrderInfo.setExtInfo(productOnly.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                String failedMsg = e.getMessage();
                cb.onCallback(result, failedMsg, payOrderInfo);
                return false;
            }
        }
        Intent intent = new Intent(context, AssistActivity.class);
        // Action 2 is sent with the order and payEntryUrl, null included; VisitorBindClickListener
        // launches with action 1.
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("intent_key_pay_order_info", payOrderInfo);
        intent.putExtra("intent_key_pay_debug_url", payEntryUrl);
        AssistActivity.setInvoker(new CallbackRequest(cb, ConcertActivity.class));
        context.startActivity(intent);
        return true;
    }

    //检查更新
    public boolean checkUpdate(Context context, ICallback<GameUpdateModel> callback) {
        PlatformManager pm = PlatformManager.InstanceHolder.INSTANCE;
        boolean authorized = false;
        // Both context and callback are required; otherwise false is returned and nothing is sent.
        if (context != null && callback != null) {
            authorized = true;
            ICallback<GameUpdateModel> cb = new UpdateCallbackAdapter(pm, callback);
            // The request goes to AppConfig.unionUrl with mode 4 and act 56. Results pass through
            // UpdateCallbackAdapter, which nulls data on non-zero codes, and RetryTaskRunner
            // executes it.
            ApiRequest model = new UpdateCheckRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
            model.setMode(4);
            model.act = 56;
            RequestHandler rh = new RequestHandler<>(context, model, cb);
            new RetryTaskRunner(context, rh).execute();
        }
        return authorized;
    }

    //获取实名认证信息
    public boolean queryRealNameAuthState(Context context, ICallback<Integer> callback) {
        PlatformManager pm = PlatformManager.InstanceHolder.INSTANCE;
        boolean valid = false;
        // Needs a context and a session user. The user's password field is sent with the real-name
        // query, and IntegerCallbackAdapter turns the reply into an Integer for callback.
        if (context != null) {
            LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
            LoginUser user;
            synchronized (sessionManager) {
                user = sessionManager.loginUser;
            }
            if (user != null) {
                valid = true;
                ICallback<RealNameAuthInfo> cb = new IntegerCallbackAdapter(pm, callback);
                TaskLauncher.requestRealNameAuth(context, user.password, "0", 0, cb);
            }
        }
        return valid;
    }

    //通过handler回调当前登录用户的数据
    public boolean queryLastLoginTime(Activity activity, ICallback<Long> cb) {
        PlatformManager pm = PlatformManager.InstanceHolder.INSTANCE;
        LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
        LoginUser user;
        synchronized (sessionManager) {
            user = sessionManager.loginUser;
        }
        // The session snapshot and BDGameSDK.isLogined() must both report a login; otherwise false
        // is returned and cb is never called.
        boolean authorized = (user != null && BDGameSDK.isLogined());

        if (authorized) {
            // Delivered later on the manager's handler, where LastLoginTimeTask reads the session user
            // again.
            pm.handler.post(new LastLoginTimeTask(pm, cb));
        }
        return authorized;
    }
}
