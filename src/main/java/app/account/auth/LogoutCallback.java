/*
 * Reacts to login-broadcast results for a LoginWatchActivity. Code -1003 first shows the
 * invalid-passport toast, then closes the flow the same way as code 0. If the activity has a
 * PageStack it is destroyed; otherwise the activity finishes. Other codes are ignored.
 */
package app.account.auth;

import android.util.Log;

import platform.util.MessageUtil;
import com.baidu.platformsdk.ICallback;

public class LogoutCallback implements ICallback<Void> {

    public final LoginWatchActivity owner;

    public LogoutCallback(LoginWatchActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, Void extra) {
        switch (resultCode) {
            case -1003:
                // The toast text is looked up by name with getIdentifier in the owner's package,
                // not through SdkHelper.
                Log.i("GameService", "LoginWatchActivity onDispatchLogout");
                // 通知用户
                MessageUtil.showToastById(this.owner,
                        this.owner.getResources().getIdentifier("bdp_passport_invalid_passport", "string", this.owner.getPackageName()));
                // 关闭所有登录流程Activity
                if (this.owner.getViewControllerManager() != null) {
                    this.owner.getViewControllerManager().destroy();
                } else {
                    this.owner.finish();
                }
                break;

            case 0:
                // 关闭所有登录流程Activity
                if (this.owner.getViewControllerManager() != null) {
                    this.owner.getViewControllerManager().destroy();
                } else {
                    this.owner.finish();
                }
                break;

            default:
                break;
        }
    }
}
