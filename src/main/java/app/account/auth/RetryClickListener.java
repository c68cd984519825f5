/*
 * Retry button of the config retry dialog: dismisses this dialog first, then runs a new
 * ConfigRetryTask, so a second failure opens a fresh dialog instead of reusing this one.
 */
package app.account.auth;

import android.app.Dialog;
import android.view.View;

import app.net.request.RetryTaskRunner;

//重试点击监听
public class RetryClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final PlatformManager manager;

    public RetryClickListener(PlatformManager platformManager, Dialog dialog) {
        this.manager = platformManager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        ConfigRetryTask task = new ConfigRetryTask(this.manager, this.manager.context);
        new RetryTaskRunner(this.manager.context, task).execute();
    }
}
