/*
 * Runs the real-name verification step of an account flow. startAuth either finishes at once or,
 * when a user is logged in, shows a loading dialog and sends a verification request;
 * AuthResultCallback then drives the rest of the flow. Every path ends by reporting to the host
 * and then closing it. loginFlow picks between the login flow and the payment flow, so it must be
 * set before startAuth.
 */
package app.account.auth.h5;

import account.upgrade.LoginSessionManager;

import app.common.state.AppState;
import app.net.request.TaskLauncher;
import app.ui.base.PageStack;

import android.widget.Toast;

import com.baidu.platformsdk.AuthenticateActivity;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.widget.LoadingDialog;

public class AuthFlowController {
    public PageStack                  pageStack; // 展示UI控件
    public AuthFlowHost               host;      // 调用方实例
    public LoadingDialog              loadingDialog; // 请求时展示的等待框

    /**
     * Set by AuthResultCallback to the verification page address the server returns, then handed
     * to the H5 page as its base URL.
     */
    public String                     ticket;	  // 票据
    public boolean                    loginFlow = true;  // 流程，是帐户登录流程
    public int                        authType = 0; // 认证项类型

    public interface AuthFlowHost {
        /** failed is 1 when the flow must stop (login or pay refused), 0 when it may go on. */
        void onAuthResult(int failed, int flag, String error);
        void finish();
    }

    public AuthFlowController(PageStack stack, AuthFlowHost host) {
        this.pageStack = stack;
        this.host = host;
        loadingDialog = new LoadingDialog(stack.getActivity());
    }

    public final void finishWithResult(boolean cancelExitCashier, int flag, String error) {
        final AppState state = AppState.AppStateHolder.instance;

        // needPopTips is false, and the logout toast shows, only when cancelExitCashier is false,
        // the shared state requires verification and this is the login flow.
        boolean needPopTips = !(cancelExitCashier == false && state.realNameAuthRequired && loginFlow);
        if (!needPopTips) {
            if (loginFlow)
                Toast.makeText(pageStack.activity, "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }
        // The host gets passed ^ 1 as failed. If cancelExitCashier is false and verification is
        // required, passed is 0 and failed is 1. Every other case gives failed 0, so a false
        // argument alone does not stop the flow.
        int passed = cancelExitCashier == false && state.realNameAuthRequired ? 0 : 1;
        host.onAuthResult(passed ^ 1, flag, error);
        host.finish();
    }

    public final void startAuth() {
        final AppState info = AppState.AppStateHolder.instance;
        // In the login flow with verification switched off, the flow finishes as passed without
        // sending any request.
        if (!info.realNameAuthOpen && loginFlow) {
            finishWithResult(true, 0, null);
        } else {
            LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
            LoginUser loginUser;
            synchronized (manager) {
                loginUser = manager.loginUser;
            }
            if (loginUser != null) {
                loadingDialog.loadStatusShow(null);
                final String cashierPullUp = "0";
                final String cancelExit    = "1";
                // The server is told "0" for the login flow and "1" for the payment flow, and
                // loginUser.password goes as the token.
                String from = loginFlow ? cashierPullUp : cancelExit;
                TaskLauncher.requestRealNameAuth(pageStack.activity, loginUser.password, from, authType, new AuthResultCallback(AuthFlowController.this, loginUser));
            } else {
                // With no logged-in user this is reported with flag 1. That stops the flow only
                // when verification is required.
                finishWithResult(false, 1, null);
            }
        }
    }
}
