/*
 * Callback a splash sequence calls once, after its splashes end.
 */
package com.xl.splash;

public interface XMSplashListener {
    /** Runs on the UI thread once the last splash is over. */
    void onFinish();
}
