/*
 * Pass-through ICallback<Void> that forwards each result unchanged to the wrapped callback; the
 * SdkEntry argument is ignored.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;

//空回调适配器
public class VoidCallbackAdapter implements ICallback<Void> {
    public final ICallback<Void> delegate;

    public VoidCallbackAdapter(SdkEntry sdkEntry, ICallback<Void> callback) {
        this.delegate = callback;
    }

    @Override
    public void onCallback(int code, String msg, Void data) {
        delegate.onCallback(code, msg, data);
    }
}
