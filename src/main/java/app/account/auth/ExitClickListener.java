/*
 * Exit button of the config retry dialog: reports code -1 with a failure message to the manager's
 * loginCallback; the dialog is not dismissed here.
 */
package app.account.auth;

import android.view.View;

//退出点击监听
public class ExitClickListener implements View.OnClickListener {

    public final PlatformManager manager;

    public ExitClickListener(PlatformManager platformManager) {
        this.manager = platformManager;
    }

    @Override
    public void onClick(View view) {
        this.manager.loginCallback.onCallback(-1, "获取配置信息失败", null);
    }
}
