/*
 * Receives the outcome of the H5 verification page. A failure in the login flow goes through
 * finishWithResult. In the payment flow it reports to the host directly, so failed depends on the
 * server's cashierNeedAuthenticateForce and not on the shared state. A success saves the returned
 * state, updates the logged-in user, then finishes.
 */
package app.account.auth.h5;

import account.upgrade.LoginSessionManager;

import app.auth.realname.RealNameAuthInfo;

import platform.util.MessageUtil;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.AuthenticateActivity;
import com.baidu.platformsdk.account.coder.LoginUser;

public class AuthResultHandler implements H5AuthViewController.AuthListener {
    public final AuthFlowController flow;
    public final RealNameAuthInfo result;

    public AuthResultHandler(AuthFlowController authFlow, RealNameAuthInfo result) {
        this.flow = authFlow;
        this.result = result;
    }

    public void onAuthFailed() {
        if (flow.loginFlow) {
            flow.finishWithResult(false, 1, null);
        } else {
            // failed is 1, with a toast, only when the server marked payment verification as
            // forced. Otherwise the payment may go on, reported with flag 1.
            boolean needPopTips = result.cashierNeedAuthenticateForce == 1;
            if (needPopTips) {
                if (!flow.loginFlow)
                    Toast.makeText(flow.pageStack.activity, "实名认证失败，退出支付操作", Toast.LENGTH_LONG).show();
            }
            flow.host.onAuthResult(needPopTips ? 1 : 0, 1, null);
            flow.host.finish();
        }
    }

    public void onAuthSuccess(RealNameAuthInfo authResult) {
        MessageUtil.saveAuthState(flow.pageStack.activity, authResult.baiduOauthId, authResult.toJson());
        // If parsing isRealNameAuth or antiAddictionTime throws, the exception is caught and
        // printed. Any user field not yet set keeps its old value, and the flow still finishes
        // below.
        try {
            LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
            LoginUser loginUser;
            synchronized (manager) {
                loginUser = manager.loginUser;
            }
            if (loginUser != null) {
                loginUser.flag = Integer.parseInt(authResult.isRealNameAuth);
                // An empty or null antiAddictionTime keeps the existing expireTime.
                if (!TextUtils.isEmpty(authResult.antiAddictionTime))
                    loginUser.expireTime = Long.parseLong(authResult.antiAddictionTime);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (!flow.loginFlow) {
            // Only "1" reports flag 2 with authInfo, and any other value passes.
            // AuthResultCallback works the other way round: only "0" passes there.
            if (authResult.isEnterCashier.equals("1"))
                flow.finishWithResult(false, 2, authResult.authInfo);
            else
                flow.finishWithResult(true, 0, null);
        } else {
            flow.finishWithResult(true, 0, null);
        }
    }
}
