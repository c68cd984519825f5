/*
 * Runs a CallableWithCallback's callable on whatever thread executes this Runnable and reports the
 * outcome through its callback on that same thread, using code 0 with message "ok" and the value
 * on success.
 */
package app.net.request;

import com.baidu.platformsdk.ICallback;

public class CallableRunnable implements Runnable {

    public final CallableWithCallback request;

    public CallableRunnable(CallableWithCallback request) {
        this.request = request;
    }

    @Override
    public void run() {
        CallableWithCallback task = this.request;
        try {
            // Any exception from call() falls to the catch below; with no callback set, the result
            // or error is simply dropped after printing.
            Object result = task.callable.call();
            ICallback callback = task.callback;
            if (callback != null) {
                // A null result is reported as Integer.MIN_VALUE with no message.
                if (result == null) {
                    callback.onCallback(Integer.MIN_VALUE, null, null);
                } else {
                    callback.onCallback(0, "ok", result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception is reported as Integer.MIN_VALUE with its message.
            if (task.callback != null) {
                task.callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
            }
        }
    }
}
