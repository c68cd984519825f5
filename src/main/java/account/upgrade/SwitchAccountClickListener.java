/*
 * Handles the confirm button of the dialog that offers the existing account. It closes the dialog,
 * broadcasts a successful login, may start AssistActivity to begin a new login, and finishes the
 * upgrade page with code 0. The new login's result goes through a wrapper to LoginSessionManager's
 * logoutCallback. CallbackRequest pairs that wrapper with ConcertActivity before the activity
 * starts.
 */
package account.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.widget.ConfirmDialog;

import app.account.auth.CallbackRequest;
import app.account.auth.SdkEntry;
import app.res.SdkHelper;

/**
 * Confirm button for switching to the existing account.
 */
public class SwitchAccountClickListener implements View.OnClickListener {
    public final AccountUpgradePage page;
    public final ConfirmDialog dialog;

    public SwitchAccountClickListener(AccountUpgradePage accountUpgradePage, ConfirmDialog dialog) {
        super();

        this.page = accountUpgradePage;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        // Sent on every confirm, before any relaunch.
        LoginSessionManager.sendLoginSuccessBroadcast(this.page.getContext());
        // Relaunch only when a logout callback is registered. The wrapper reads logoutCallback
        // when it is invoked, not when it is created.
        if (LoginSessionManager.InstanceHolder.instance.logoutCallback != null) {
            // The intent is started from the host activity, so it needs no new-task flag.
            Context ctx = this.page.host.activity;
            ICallback cb = new ICallback() {
                @Override
                public void onCallback(int resultCode, String desc, Object data) {
                    LoginSessionManager.InstanceHolder.instance.logoutCallback.onCallback(resultCode, desc, (Void) data);
                }
            };
            long now = SystemClock.elapsedRealtime();
            // 1000 ms debounce shared through SdkEntry.lastActionTime. elapsedRealtime is
            // monotonic, so clock changes do not affect it. A tap inside the window skips
            // AssistActivity but still finishes the page.
            if (now - SdkEntry.lastActionTime >= 1000) {
                // Example: a tap at 5000 ms after one at 4500 ms falls inside the window and skips
                // the launch; a tap at 5600 ms starts it and moves lastActionTime to 5600.
                SdkEntry.lastActionTime = now;
                Intent intent = new Intent(ctx , AssistActivity.class);
                intent.putExtra("intent_key_action" , ConcertActivity.ACTION_LOGIN);
                // The invoker is set before startActivity, so the pending request is in place when
                // AssistActivity starts.
                AssistActivity.setInvoker(new CallbackRequest(cb , ConcertActivity.class));
                ctx.startActivity(intent);
            }
        }
        // Finishes with code 0 whether or not AssistActivity was started.
        this.page.finishWithResult(0, this.page.getContext().getString(SdkHelper.resolveResourceId(this.page.getContext(), "bdp_passport_login", "string")), null);
    }
}
