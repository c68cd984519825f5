/*
 * Holds the end of the sequence until two things have happened in either order: the last splash's
 * time is up, and setPlayLast has been called. Whichever comes second calls finish.
 */
package com.xl.splash;

import android.app.Activity;

/**
 * A splash sequence that holds its last splash until setPlayLast is called, e.g. until the game
 * is up. setPlayLast may come before play, and then the last splash ends after its own time.
 */
public class XMSplashSequence2 extends XMSplashSequence {
    private boolean playLast;
    private boolean lastShown;

    /** Lets the last splash go. Any thread. */
    public void setPlayLast(Activity activity) {
        // Posted to the main-thread handler, so playLast and lastShown are only read and written
        // on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLast = true;
                if (lastShown) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onLastShown() {
        lastShown = true;
        // If setPlayLast has not come yet, nothing happens here; its posted Runnable will see
        // lastShown and finish then.
        if (playLast) {
            finish();
        }
    }
}
