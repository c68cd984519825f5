/*
 * Central state for the game SDK, shared through a lazily created singleton. It holds the game
 * config, current activity, application, the callback for float-window data, the float window
 * manager and the ContainerLauncher. FloatWindowFetcher, FallbackLauncher and ContainerLauncher
 * all read from this one object. release tears down the float window's views, receiver, shake
 * sensor and cached data, then drops the manager so a second call does nothing.
 */
package sdk.game.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.floatwindow.FloatWindowManager;
import ui.splash.SplashImageHolder;
import app.util.Logger;
import sdk.game.view.ContainerLauncher;

/**
 * 百度游戏SDK主要API
 */
@SuppressLint("HandlerLeak")
public class GameSdk  {
    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    public static GameSdk instance = null;

    public static Context contextEtWrapper;

    // 游戏配置信息
    public GameConfig gameConfig;

    // 当前 activity
    public Activity activity;

    public long lastActiveTime;

    // 悬浮窗收到的回调
    public PlatformCallback floatCallback;

    public Application app;

    /**
     * 悬浮窗管理器，详见 FloatWindowManager
     */
    public FloatWindowManager windowManager;

    /**
     * 管理所有的ContainerView，详见 ContainerLauncher
     */
    public ContainerLauncher containerManager;

    // 释放悬浮窗相关资源
    public void release() {

        // Read once into a local, so teardown works on one object even though the field is cleared
        // at the end.
        FloatWindowManager wm = windowManager;
        if(wm != null) {
            wm.cancelAnimations();
            wm.removeScheduledTasks();

            // The splash image is cleared only on this path, when a float window manager exists.
            if (SplashImageHolder.imageView != null) {
                SplashImageHolder.imageView.setImageResource(0);
                SplashImageHolder.imageView = null;
            }

            // 移除气泡提示
            if (wm.bubblePopup != null) {
                wm.bubblePopup.dismiss();
                wm.bubblePopup = null;
            }

            // 移除浮点动画气泡等图标
            if (wm.rootLayout != null) {
                // Exceptions are swallowed. If removeView throws, rootLayout and windowManager
                // keep their values, because they are nulled only after it succeeds.
                try {
                    wm.rootLayout.removeAllViews();
                    wm.windowManager.removeView(wm.rootLayout);
                    wm.rootLayout = null;
                    wm.windowManager = null;
                } catch (Exception e) {}
            }
            if (wm.closeLayout != null) {
                try {
                    wm.closeLayout.removeAllViews();
                    wm.closeWindowManager.removeView(wm.closeLayout);
                    wm.closeIcon = null;
                    wm.closeLayout = null;
                    wm.closeWindowManager = null;
                } catch (Exception e) {}
            }

            try {
                // Unregistered through the manager's own context, the one the receiver was
                // registered with.
                if (wm.receiver != null) wm.context.unregisterReceiver(wm.receiver);
            } catch (Exception e){}

            if (wm.shakeDetector != null) {
                wm.shakeDetector.sensorManager.unregisterListener(wm.shakeDetector);
                wm.shakeDetector = null;
            }
            // Cleared so the data stored by FloatDataCallback does not outlive the window.
            FloatWindowManager.sFloatInfo = null;

            // With the field null, a later release skips everything above.
            windowManager = null;
        }
    }

    /** 未配置游戏信息或 orientation 不为0时视为横屏 */
    public boolean isLandscape() {
        // A null gameConfig counts as landscape. Otherwise any nonzero orientation does, and mode
        // is never consulted.
        return gameConfig == null || gameConfig.orientation != 0;
    }

    public GameSdk() {
        // 添加日志
        Logger.getLogger(FloatWindowFetcher.class.getName());
        // Only containerManager exists after construction. gameConfig, activity and app start null
        // and must be set before the fetcher or launcher use them.
        containerManager = new ContainerLauncher();
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized GameSdk getInstance() {
        if (instance == null) {
            instance = new GameSdk();
        }
        return instance;
    }


}
