/*
 * Static hooks for returning to the game. launchApp hands the data to an externally set
 * restartHandler if there is one. Otherwise it relaunches the app's own launch activity through
 * the activity held by the GameSdk singleton. defaultHandler does the same relaunch as a
 * PlatformCallback. Both paths need GameSdk.getInstance().activity to be set.
 */
package sdk.game.core;

import android.content.Intent;

/**
 * 返回时动作
 */
public class FallbackLauncher {
    /** 回到游戏界面打开游戏，可以被外部指定 */
    public static PlatformCallback restartHandler;
    public static PlatformCallback closeHandler;
    public static PlatformCallback customHandler;
    /** 默认处理 */
    public static PlatformCallback defaultHandler = new PlatformCallback() {

        @Override
        public void onMessage(String data) {
            Intent intent = GameSdk.getInstance().
                    activity.getPackageManager().
                    getLaunchIntentForPackage(GameSdk.getInstance().activity.getPackageName());
            // CLEAR_TOP clears any activities stacked above an existing launch activity instead of
            // starting a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            GameSdk.getInstance().activity.startActivity(intent);
        }
    };

    /**
     * 打开应用
     *
     * @param data 传给 restartHandler 的数据
     */
    public static void launchApp(String data) {
        if(restartHandler != null) {
            // An externally set handler takes priority; the built-in relaunch below runs only when
            // it is null.
            restartHandler.onResult(data);
        }
        else {
            Intent intent = GameSdk.getInstance().
                    activity.getPackageManager().
                    getLaunchIntentForPackage(GameSdk.getInstance().activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            GameSdk.getInstance().activity.startActivity(intent);
        }
    }
}
