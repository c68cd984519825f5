/*
 * Runnable bound at construction to one GameSdk, whose activity and containerManager it uses when
 * run. The shared FloatWindowManager.sFloatInfo is read at run time, not when the task is built.
 * When the check passes it starts BDContainerActivity with function_code 10002.
 */
package sdk.game.core;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.BDContainerActivity;

import app.announce.AnnounceInfo;
import app.floatwindow.FloatWindowManager;

/**
 * Runs 1 s after float data arrives (FloatDataCallback): puts the float window over the game, or
 * refreshes the one there, and opens the announcement page when the data brings one.
 */
public class ShowFloatWindowTask implements Runnable {
    public final GameSdk core;

    public ShowFloatWindowTask(GameSdk core){
        this.core = core;
    }
    @Override
    public void run() {
        AnnounceInfo info = FloatWindowManager.sFloatInfo;
        // BDGameSDK.showFloatWindow() is evaluated first, so it runs on every call, even when no
        // float info or announce URL is present.
        if (BDGameSDK.showFloatWindow() && info != null && !TextUtils.isEmpty(info.announceUrl)) {
            Intent intent = new Intent(core.activity, BDContainerActivity.class);
            intent.putExtra("function_code", 10002);
            core.containerManager.dispatchIntent(core.activity, intent, null);
        }
    }
}
