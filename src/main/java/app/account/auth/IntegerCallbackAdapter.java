/*
 * Turns a real-name auth result into an Integer callback. On code 0 the isRealNameAuth value is
 * converted to an int. Any other code passes -1 with the original code and message.
 */
package app.account.auth;

import app.auth.realname.RealNameAuthInfo;

import com.baidu.platformsdk.ICallback;

//Integer类型回调适配器
public class IntegerCallbackAdapter implements ICallback<RealNameAuthInfo> {
    public final ICallback<Integer> delegate;

    public IntegerCallbackAdapter(PlatformManager pm, ICallback<Integer> callback) {
        this.delegate = callback;
    }

    @Override
    public void onCallback(int code, String msg, RealNameAuthInfo data) {
        if (code == 0) {
            try {
                int v = Integer.valueOf(data.isRealNameAuth).intValue();
                this.delegate.onCallback(code, msg, Integer.valueOf(v));
            } catch (Exception e) {
                // Any failure while reading or converting the value, such as null data, becomes
                // code -2 with null message and data.
                this.delegate.onCallback(-2, null, null);
            }
        } else {
            this.delegate.onCallback(code, msg, -1);
        }
    }
}
