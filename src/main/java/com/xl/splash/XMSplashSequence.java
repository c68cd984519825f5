/*
 * Plays a list of splashes on the main thread. One Runnable shows the next splash and posts itself
 * again after SHOW_TIME, then calls onLastShown once the list is used up. The plain sequence
 * finishes there, and subclasses can hold the end back. finish posts the listener call and guards
 * it with a flag, so it runs once.
 */
package com.xl.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Shows its splashes one after the other, each for XMAssetSpash.SHOW_TIME, then tells the listener
 * on the UI thread. A sequence plays once: later play calls are ignored.
 */
public class XMSplashSequence {
    /**
     * Bound to the main looper, so every run of next and every finish body touches the
     * unsynchronized fields on one thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final ArrayList<XMAssetSpash> splashes = new ArrayList<XMAssetSpash>();

    private Activity activity;
    private XMSplashListener listener;
    private int index;
    private boolean started;
    private boolean finished;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A finishing activity stops the chain here, and the listener is never called.
            if (activity.isFinishing()) {
                return;
            }
            if (index < splashes.size()) {
                // With three splashes they show at 0, 2000 and 4000 ms, and at 6000 ms index
                // equals 3, so onLastShown runs. An empty list reaches onLastShown at once.
                splashes.get(index++).show(activity);
                handler.postDelayed(this, XMAssetSpash.SHOW_TIME);
            } else {
                onLastShown();
            }
        }
    };

    public void addSplash(XMAssetSpash splash) {
        splashes.add(splash);
    }

    /** Starts showing; call on the UI thread. */
    public void play(Activity activity, XMSplashListener listener) {
        if (started) {
            return;
        }
        started = true;
        this.activity = activity;
        this.listener = listener;
        // Runs synchronously, so the first splash is already shown when play returns; this is why
        // play must be on the UI thread.
        next.run();
    }

    /** Runs once the last splash has had its time; the plain sequence finishes at once. */
    protected void onLastShown() {
        finish();
    }

    /** Ends the sequence on the UI thread, once. */
    protected void finish() {
        // Posted even when called on the UI thread, so the listener runs after the current call
        // finishes; the finished flag makes repeat calls harmless.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }
}
