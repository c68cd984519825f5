/*
 * Pairs a Callable with the ICallback that receives its result; CallableRunnable reads both public
 * fields when it runs.
 */
package app.net.request;

import com.baidu.platformsdk.ICallback;

import java.util.concurrent.Callable;

public class CallableWithCallback<T> {

    public Callable<T> callable;
    public ICallback<T> callback;

    public CallableWithCallback(Callable<T> callable, ICallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }
}
