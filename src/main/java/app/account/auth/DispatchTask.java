/*
 * Runnable that CallbackDispatcher posts to the main looper; it hands the saved code, message and
 * data to the owner's delegate and logs any exception instead of letting it reach the looper.
 */
package app.account.auth;

import android.util.Log;

//回调分发任务
public class DispatchTask implements Runnable {
    public final CallbackDispatcher owner;
    public final int code;
    public final String message;
    public final Object data;

    public DispatchTask(CallbackDispatcher owner, int code, String message, Object data) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            this.owner.delegate.onCallback(this.code, this.message, this.data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BaiduGameSdkLog", "dispatch2UI", e);
        }
    }
}
