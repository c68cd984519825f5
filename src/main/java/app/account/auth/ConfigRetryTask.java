/*
 * Background config fetch that reports to the manager's loginCallback. Success sends code 0 at
 * once. Failure shows a retry dialog that ignores outside touches and the back key, so the user
 * must choose: retry runs a fresh ConfigRetryTask, and exit reports code -1.
 */
package app.account.auth;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.net.request.QuietTask;
import app.res.SdkHelper;

//配置拉取任务，失败时弹出重试对话框
public class ConfigRetryTask extends QuietTask {
    public final PlatformManager manager;

    public ConfigRetryTask(PlatformManager platformManager, Context context) {
        super(context);
        this.manager = platformManager;
    }

    @Override
    public void onSuccess(Context context) {
        this.manager.loginCallback.onCallback(0, "获取配置信息成功", null);
    }

    @Override
    public void onError(Context context, int errorCode, String errorMsg) {
        // Style, layout and view ids are resolved by name at run time through SdkHelper, so
        // bd_dialog_style_new, bd_dialog_retry, tv_retry and tv_exit must exist in the host
        // resources.
        Dialog dialog = new Dialog(this.manager.context, SdkHelper.getStyleIdentifier(this.manager.context, "bd_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(SdkHelper.getLayoutIdentifier(this.manager.context, "bd_dialog_retry"));
        TextView retryView = (TextView) dialog.findViewById(SdkHelper.getViewIdentifier(this.manager.context, "tv_retry"));
        TextView exitView = (TextView) dialog.findViewById(SdkHelper.getViewIdentifier(this.manager.context, "tv_exit"));
        retryView.setOnClickListener(new RetryClickListener(this.manager, dialog));
        exitView.setOnClickListener(new ExitClickListener(this.manager));
        dialog.setOnKeyListener(new BackKeyListener(this.manager));
        if (this.manager.context != null) {
            dialog.show();
        }
    }
}
