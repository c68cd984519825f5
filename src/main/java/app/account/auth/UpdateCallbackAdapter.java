/*
 * Relays update-check results to the caller. The GameUpdateModel is passed only on code 0; any
 * other code sends null data with the original code and message. The PlatformManager argument is
 * not kept.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;

//更新回调适配器
public class UpdateCallbackAdapter implements ICallback<GameUpdateModel> {
    public final ICallback<GameUpdateModel> delegate;

    public UpdateCallbackAdapter(PlatformManager pm, ICallback<GameUpdateModel> callback) {
        this.delegate = callback;
    }

    @Override
    public void onCallback(int code, String msg, GameUpdateModel data) {
        if (code == 0) {
            this.delegate.onCallback(code, msg, data);
        } else {
            this.delegate.onCallback(code, msg, null);
        }
    }
}
