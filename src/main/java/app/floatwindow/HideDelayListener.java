/*
 * Once an animation ends, schedules an EdgeHideTask after delayMillis, both queued in pendingTasks
 * and posted to the handler.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class HideDelayListener extends AnimatorListenerAdapter {
    public final long delayMillis;
    public final FloatWindowManager owner;

    public HideDelayListener(FloatWindowManager owner, long delay) {
        this.owner = owner;
        this.delayMillis = delay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Nothing is scheduled if the window no longer shows or animationsCancelled is set.
        if (owner.isShowing() && !owner.animationsCancelled) {
            FloatWindowManager.EdgeHideTask task = owner.new EdgeHideTask();
            owner.pendingTasks.add(task);
            owner.handler.postDelayed(task, delayMillis);
        }
    }
}
