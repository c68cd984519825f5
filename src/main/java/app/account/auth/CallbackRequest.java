/*
 * Pairs a callback with the class it targets. retryCount starts at zero, and defaultTimeout is one
 * shared static value of 1000.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;

public class CallbackRequest implements Request {
    public static int defaultTimeout = 1000;
    public Class<?> targetClass;
    public ICallback callback;

    public int    retryCount;
    public CallbackRequest(ICallback callback, Class<?> targetClass) {
        this.callback = callback;
        this.targetClass = targetClass;
    }
}
