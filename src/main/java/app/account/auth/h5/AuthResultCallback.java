/*
 * Handles the server's answer to the verification request. It first hides the loading dialog. It
 * then either replaces the current page with the H5 verification page or finishes the flow through
 * finishWithResult. loginUser is kept so that its password can be passed to the page as the access
 * token.
 */
package app.account.auth.h5;

import app.auth.realname.RealNameAuthInfo;

import platform.util.MessageUtil;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;

public class AuthResultCallback implements ICallback {
    public final AuthFlowController flow;
    public final LoginUser loginUser;

    public AuthResultCallback(AuthFlowController authFlow, LoginUser loginUser) {
        this.flow = authFlow;
        this.loginUser = loginUser;
    }

    @Override
    public void onCallback(int responseCode, String responseMessage,
                    Object data) {
        RealNameAuthInfo result = (RealNameAuthInfo)data;
        flow.loadingDialog.loadStatusHide();
        
        if (responseCode == 0 && result != null) {
            // isRealNameAuth "0" leads to the verification page. Any other value saves the
            // returned state and finishes the flow here.
            if ("0".equals(result.isRealNameAuth)) {
                flow.ticket = result.realNameAuthUrl;
                final String cashierPullUp = "0";
                final String cancelExit    = "1";
                String from = flow.loginFlow ? cashierPullUp : cancelExit;
                // In the payment flow, a cashierNeedAuthenticate of 0 skips the page and passes.
                if (!flow.loginFlow && result.cashierNeedAuthenticate == 0) {
                    flow.finishWithResult(true, 0, null);
                } else {
                    H5AuthViewController h5auth = new H5AuthViewController(flow.pageStack, flow.ticket, loginUser.password, from, new AuthResultHandler(flow, result));
                    flow.pageStack.replace(h5auth, null);
                }
            } else {
                MessageUtil.saveAuthState(flow.pageStack.activity, result.baiduOauthId, result.toJson());
                if (!flow.loginFlow) {
                    // isEnterCashier "0" passes. Any other value reports flag 2 with authInfo as
                    // the error text.
                    if (result.isEnterCashier.equals("0")) {
                        flow.finishWithResult(true, 0, null);
                    } else {
                        flow.finishWithResult(false, 2, result.authInfo);
                    }
                } else {
                    flow.finishWithResult(true, 0, null);
                }
            }
        } else {
            // A non-zero code or a missing result passes the server's code and message on as flag
            // and error.
            flow.finishWithResult(false, responseCode, responseMessage);
        }
    }
}
