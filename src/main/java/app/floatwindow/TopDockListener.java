/*
 * Runs when the slide to the top edge ends. Unlike the bottom and right listeners it leaves the
 * view as it is and only adds a badge at 0,0 when the unread count is positive.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.res.SdkHelper;

public class TopDockListener extends AnimatorListenerAdapter {
    public final FloatWindowManager owner;

    public TopDockListener(FloatWindowManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FloatWindowManager mgr = owner;
        if (mgr.unreadCount > 0) {
            mgr.addBadge(0, 0, 0, 0, mgr.unreadCount,
                    SdkHelper.getDrawableId(mgr.context, "bd_suspension_left_window_normal_last"));
        }
    }
}
