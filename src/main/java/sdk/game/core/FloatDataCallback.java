/*
 * Handles the operation-info response requested by FloatWindowFetcher. It stores the float-window
 * data, schedules the window to show one second later and then reports a state code to the game's
 * floatCallback.
 */
package sdk.game.core;

import android.os.Handler;

import app.account.UserInfoHolder;
import app.announce.AnnounceInfo;
import app.floatwindow.FloatWindowManager;

import com.baidu.platformsdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗数据的回调
 */
public class FloatDataCallback implements ICallback {
    public final GameSdk core;

    public FloatDataCallback(GameSdk core) {
        this.core = core;
    }

    @Override
    public void onCallback(int code, String message, Object data) {
        // data is cast to AnnounceInfo and kept in a static field, where the float window manager
        // can read it.
        FloatWindowManager.sFloatInfo = (AnnounceInfo) data;
        // new Handler() binds to the calling thread's looper, so this callback must arrive on a
        // thread that has one.
        new Handler().postDelayed(new ShowFloatWindowTask(core), 1000);
        UserInfoHolder.getInfoBuilder();

        // json stays null if building the object fails. On success floatCallback receives
        // {"state_code":1021}.
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state_code", 1021);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(core.floatCallback != null) {
            core.floatCallback.onResult(json);
        }
    }
}
