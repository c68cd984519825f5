/*
 * Reports the client's online state to the server and turns the reply into an optional notice on
 * the main thread. buildRequest sends the access token and a foreground flag. handleResponse reads
 * OnlineTime and quitDialog and, when both allow it, posts an OnlineTimeNotifier for the shared
 * LoginSessionManager.
 */
package app.common.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import account.upgrade.OnlineTimeNotifier;
import account.upgrade.LoginSessionManager;
import platform.util.MessageUtil;

public class OnlineTimeRequest extends ApiRequest<Void> {
    /** Act of the heartbeat (the platform server's online-time report). */
    public static final int ACT = 35;
    /**
     * Sent as AccessToken by buildRequest, so it must be set before the request is built.
     */
    public String accessToken;

    public OnlineTimeRequest(Context context, String url, AccountManager account) {
        super(context, url, account);
    }

    /**
     * The url given to the constructor is ignored here. This returns AppConfig.backCallUrl, or
     * null when that value is empty.
     */
    @Override
    public String getUrl() {
        // 返回真实的地址
        if (!TextUtils.isEmpty(AppConfig.backCallUrl)) {
            return AppConfig.backCallUrl;
        }
        return null;
    }

    /**
     * Only resultCode 0 is read, and the method returns true either way. quitDialog counts only
     * when it is a JSON boolean, so a string "true" or a missing key leaves it false. The notifier
     * is posted only when OnlineTime is present, quitDialog is true and signCallback is set, and
     * that last test is made while holding the manager's lock.
     */
    @Override
    public boolean handleResponse(AccountManager account, int resultCode, Pair<String, Void> data, JSONObject response) {
        if (resultCode == 0) {
            // 在线时长
            Number onlineTime = MessageUtil.getNumber(response, "OnlineTime");

            // 时长弹窗控制
            boolean quitDialog = false;
            final Object quitDialogValue = response.opt("quitDialog");
            if (quitDialogValue == null || JSONObject.NULL.equals(quitDialogValue)) {
                // not show or null
            } else if ((quitDialogValue instanceof Boolean)) {
                quitDialog = (Boolean) quitDialogValue;
            }

            if (onlineTime != null && quitDialog) {
                LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
                long onlineMillis = onlineTime.longValue();
                synchronized (manager) {
                    if (manager.signCallback != null) {
                        new Handler(Looper.getMainLooper()).post(new OnlineTimeNotifier(manager, onlineMillis));
                    }
                }
            }

            data.first = "ok";
        }
        return true;
    }

    @Override
    public JSONObject buildRequest(AccountManager account) throws JSONException {
        JSONObject result = new JSONObject();
        // accessToken
        result.put("AccessToken", accessToken);

        // Foreground is 1 only when the screen is on and the app is in front. A lit screen with
        // the app in the background sends 0.
        boolean foreground = MessageUtil.isScreenOn(context) && MessageUtil.isAppInForeground(context);
        result.put("Foreground", foreground ? 1 : 0);
        return result;
    }
}
