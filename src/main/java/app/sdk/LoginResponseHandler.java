/*
 * Turns a login result into the caller's callback: 0 with the localized success text on success,
 * otherwise -21 with the raw json.
 */
package app.sdk;

import android.content.Context;

import app.net.request.TaskLauncher;

import com.baidu.gamesdk.IResponse;

public class LoginResponseHandler implements IResponse {
    public IResponse<Void> callback;
    public Context context;
    public boolean showError = true;

    public LoginResponseHandler(Context context, boolean showError, IResponse<Void> callback) {
        this.callback = callback;
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void onResponse(int rc, String json, Object v) {
        if (rc == 0) {
            int mode = SdkConstants.mode;
            if (this.callback != null) {
                callback.onResponse(0, ResourceUtil.getStringRes(context,"bd_game_login_success"), null);
            }
        } else {

            // When showError is set, a failed login also logs the session out before the caller
            // hears -21.
            if (showError) {
                int mode = SdkConstants.mode;
                TaskLauncher.logout(context);
            }
            if (this.callback != null) {
                // The failure text passed on is the platform's own json, not a localized message.
                callback.onResponse(-21, json, null);
            }
        }
    }
}
