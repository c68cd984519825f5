/*
 * Wraps an ICallback so the delegate runs on the main thread. Calls from other threads are posted
 * as a DispatchTask to a main-looper Handler, while calls already on the main thread run directly
 * and have delegate exceptions logged instead of thrown.
 */
package app.account.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.platformsdk.ICallback;

//接口回调分发器
public class CallbackDispatcher<T> implements ICallback<T> {
    public ICallback<T> delegate;

    public CallbackDispatcher(ICallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCallback(int code, String msg, T data) {
        // With no delegate, the result is dropped and nothing is posted.
        if (delegate == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new DispatchTask(this, code, msg, data));
        } else {
            try {
                delegate.onCallback(code, msg, data);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BaiduGameSdkLog", "onCallback", e);
            }
        }
    }
}
