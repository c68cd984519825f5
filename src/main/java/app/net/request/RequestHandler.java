/*
 * Listener that sends its ApiRequest only after RetryTaskRunner reports success: onSuccess creates
 * a RequestClient and hands it the request and callback, onError forwards failures straight to the
 * callback with null data, and cancel marks the in-flight client cancelled.
 */
package app.net.request;

import app.common.state.ApiRequest;
import app.common.state.RequestClient;

import android.content.Context;

import com.baidu.platformsdk.ICallback;

public class RequestHandler<T> extends ResultHandler {

    public ApiRequest<T> request;
    public ICallback<T> callback;
    public RequestClient executor;

    public RequestHandler(Context context, ApiRequest<T> request, ICallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Context context) {
        // A new client is made per onSuccess call and kept so cancel() can reach it.
        this.executor = new RequestClient();
        this.executor.send(this.request, this.callback);
    }

    @Override
    public final void onFinish(Context context) {}

    @Override
    public final void onError(Context context, int errorCode, String errorMessage) {
        // notify error
        ICallback<T> callback = this.callback;
        if (callback != null) {
            callback.onCallback(errorCode, errorMessage, null);
        }
    }

    @Override
    public final void cancel() {
        // Before onSuccess has run, executor is null and cancel does nothing here.
        if (this.executor != null) {
            this.executor.cancelled = true;
            this.executor = null;
        }
    }
}
