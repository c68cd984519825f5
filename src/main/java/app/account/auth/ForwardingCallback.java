/*
 * Pass-through ICallback<Void> that relays code, message and data unchanged to the wrapped
 * callback; the PlatformManager argument is ignored.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;

//转发回调数据
public class ForwardingCallback implements ICallback<Void> {
    public final ICallback<Void> delegate;

    public ForwardingCallback(PlatformManager pm, ICallback<Void> callback) {
        this.delegate = callback;
    }

    @Override
    public void onCallback(int code, String msg, Void data) {
        this.delegate.onCallback(code, msg, data);
    }
}
