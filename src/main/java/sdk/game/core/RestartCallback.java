/*
 * Starts the login flow with the context passed in at construction, but only for code 0. Other
 * codes, the message, the data and the GameSdk argument are ignored.
 */
package sdk.game.core;

import android.content.Context;

import app.res.SdkHelper;

import com.baidu.platformsdk.ICallback;

/**
 * 回调成功时启动登录流程
 */
public class RestartCallback implements ICallback {
    public final Context appContext;

    public RestartCallback(GameSdk core, Context context) {
        appContext = context;
    }

    @Override
    public void onCallback(int code, String message, Object data) {
        if (code == 0) {
            SdkHelper.startLoginFlow(appContext);
        }
    }
}
