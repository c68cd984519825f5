package app.sdk;

import android.content.Context;

import app.net.request.TaskLauncher;

import com.baidu.gamesdk.IResponse;

/**
 * rc 0 reports 0 with the localized success text. Any other rc reports -21 with the original json.
 */
public class LoginResponseHandler implements IResponse {
    public IResponse<Void> callback;
    public Context context;
    public boolean showError = true;

    public LoginResponseHandler(Context context, boolean showToast, IResponse<Void> cb) {
        this.callback = cb;
        this.context = context;
        showError = showToast;
    }

    @Override
    public void onResponse(int rc, String json, Object v) {
        if (rc == 0) {
            final Context appContext = this.context;
            int mode = SdkConstants.mode;
            if (this.callback != null) {
                callback.onResponse(0, ResourceUtil.getStringRes(appContext,"bd_game_login_success"), null);
            }
        } else {

            // When showError is set, a failure logs out before the callback is told.
            if (showError) {
                final Context appContext = this.context;
                int mode = SdkConstants.mode;
                TaskLauncher.logout(appContext);
            }
            if (this.callback != null) {
                callback.onResponse(-21, json, null);
            }
        }
    }
}
