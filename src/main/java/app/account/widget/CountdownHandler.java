/*
 * Drives a resend countdown on a PhoneCodeViewController. start disables the send button and
 * queues the first tick, and each tick updates the button text and queues the next one an interval
 * later. The handler holds the host only weakly. It stops and re-enables the button after the 60th
 * counted second or when the activity is finishing.
 */
package app.account.widget;

import account.upgrade.PhoneCodeViewController;
import app.res.SdkHelper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class CountdownHandler<T> extends Handler {

    public WeakReference<T> hostRef;

    /**
     * Cleared when the countdown ends; any tick that arrives while this is false is dropped.
     */
    public boolean running;
    public long intervalMillis = 1000;

    public CountdownHandler(final T host) {
        this.hostRef = new WeakReference<T>(host);
    }

    public void start() {
        final T host = this.hostRef.get();
        if (host == null) {
            return;
        }

        running = true;
        final Message reMessage = obtainMessage();
        reMessage.what = 0;
        reMessage.arg1 = 0;
        sendMessageDelayed(reMessage, intervalMillis);
        ((PhoneCodeViewController) host).sendCodeView.setEnabled(false);
    }

    @Override
    public void handleMessage(final Message msg) {
        final T host = hostRef.get();
        if (host == null) {
            return;
        }

        if (!running) {
            return;
        }

        // arg1 counts the ticks already shown: tick 0 shows 60, tick 59 shows 1, and tick 60 ends
        // the countdown about 61 intervals after start.
        if (msg.arg1 >= 60 || ((PhoneCodeViewController) host).host.activity.isFinishing()) {
            // 倒计时结束或页面已关闭：停止计时并恢复发送按钮
            running = false;
            removeMessages(0);
            final Object current = hostRef.get();
            if (current != null) {
                final PhoneCodeViewController controller = (PhoneCodeViewController) current;
                controller.sendCodeView.setText(SdkHelper.resolveResourceId(controller.getContext(), "bdp_send_again", "string"));
                controller.sendCodeView.setEnabled(true);
            }
            // No further tick is queued, so a restart is not stopped by a stale one.
            return;
        } else {
            ((PhoneCodeViewController) host).sendCodeView.setText(((PhoneCodeViewController) host).getContext().getString(
                    SdkHelper.resolveResourceId(((PhoneCodeViewController) host).getContext(), "bdp_send_again_format", "string"), 60 - msg.arg1));
        }
        msg.arg1++;
        // The message being handled cannot be re-sent, so a fresh one copies its what and the
        // incremented arg1.
        final Message reMessage = this.obtainMessage();
        reMessage.copyFrom(msg);
        sendMessageDelayed(reMessage, intervalMillis);
    }
}
