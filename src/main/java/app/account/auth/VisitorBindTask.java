/*
 * Background task for the visitor-bind screen. On success it pushes the activity's upgrade page
 * onto its page stack. On failure it shows the error as a toast, releases the upgrade page and
 * finishes the activity.
 */
package app.account.auth;

import android.content.Context;

import app.net.request.QuietTask;
import platform.util.MessageUtil;

import com.baidu.platformsdk.VisitorBindActivity;

public class VisitorBindTask extends QuietTask {
    public final VisitorBindActivity activity;

    public VisitorBindTask(VisitorBindActivity visitorBindActivity, Context context) {
        super(context);
        this.activity = visitorBindActivity;
    }

    @Override
    public void onSuccess(Context context) {
        this.activity.pageStack.push(this.activity.upgradePage, null);
    }

    @Override
    public void onError(Context context, int errorCode, String errorMsg) {
        MessageUtil.showToast(context, errorMsg);
        this.activity.upgradePage.release();
        this.activity.finish();
    }
}
