/*
 * Confirm button of the visitor-bind dialog. It closes the dialog and broadcasts login success. If
 * the session manager holds a logoutCallback, it launches AssistActivity with action 1 and relays
 * that screen's result to the callback. When VisitorBindActivity.isGuestForbid is non-empty, it
 * also ends the activity's page.
 */
package app.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import account.upgrade.LoginSessionManager;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.widget.ConfirmDialog;

public class VisitorBindClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final VisitorBindActivity activity;
    public final Context context;

    public VisitorBindClickListener(VisitorBindActivity visitorBindActivity, ConfirmDialog confirmDialog, Context context) {
        this.activity = visitorBindActivity;
        this.dialog = confirmDialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        LoginSessionManager.sendLoginSuccessBroadcast(this.context);
        if (LoginSessionManager.InstanceHolder.instance.logoutCallback != null) {
            // The relay reads logoutCallback again when the result arrives, so whichever callback
            // is set at that moment receives it.
            ICallback<Void> relay = new ICallback<Void>() {
                @Override
                public void onCallback(int code, String msg, Void data) {
                    LoginSessionManager.InstanceHolder.instance.logoutCallback.onCallback(code, msg, data);
                }
            };
            long now = SystemClock.elapsedRealtime();
            // This shares SdkEntry's throttle. With the last launch at 10000 ms, a tap at 10800
            // skips the launch, while one at 11000 launches and stores 11000. Either way, the
            // broadcast above has already been sent.
            if (now - SdkEntry.lastActionTime >= 1000L) {
                SdkEntry.lastActionTime = now;
                Intent intent = new Intent(context, AssistActivity.class);
                intent.putExtra("intent_key_action", 1);
                AssistActivity.setInvoker(new CallbackRequest(relay, ConcertActivity.class));
                context.startActivity(intent);
            }
        }
        if (!TextUtils.isEmpty(VisitorBindActivity.isGuestForbid)) {
            this.activity.pageEnd(this.context);
        }
    }
}
