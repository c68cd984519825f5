/*
 * Runs when the float ball's slide to the right edge ends and rebuilds the ball as a narrow docked
 * strip. It removes the old root view, builds a new RelativeLayout with a dimmed icon and the
 * owner's touch and long-click listeners, and adds it back at 15×52 dp without moving y. It also
 * repoints the static SplashImageHolder to the new icon and, when there are unread messages, adds
 * a badge at x = 15 dp minus the badge width, y = 0.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ui.splash.SplashImageHolder;
import app.util.GameEnv;
import app.res.SdkHelper;

public class RightDockListener extends AnimatorListenerAdapter {
    public final FloatWindowManager owner;

    public RightDockListener(FloatWindowManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FloatWindowManager mgr = owner;
        RelativeLayout rootLayout = mgr.rootLayout;
        // A missing root view makes this a no-op, and any exception in the rebuild is caught and
        // printed.
        if (rootLayout != null) {
            try {
                mgr.windowManager.removeView(rootLayout);
                mgr.rootLayout = new RelativeLayout(mgr.context);
                mgr.rootLayout.setId(SdkHelper.getViewIdentifier(mgr.context, "bd_float_ball"));

                ImageView iconView = new ImageView(mgr.context);
                SplashImageHolder.imageView = iconView;
                iconView.setImageResource(SdkHelper.getDrawableId(mgr.context, "bd_suspension_right_window_normal_last"));
                iconView.setAlpha(0.6F);
                mgr.rootLayout.setOnTouchListener(mgr.touchListener);
                mgr.rootLayout.setOnLongClickListener(mgr.longClickListener);
                mgr.rootLayout.addView(iconView, mgr.iconParams);

                mgr.windowParams.width = GameEnv.dp2px(mgr.context, 15.0F);
                mgr.windowParams.height = GameEnv.dp2px(mgr.context, 52.0F);
                mgr.windowManager.addView(mgr.rootLayout, mgr.windowParams);

                if (mgr.addToWindow() && mgr.unreadCount > 0) {
                    mgr.addBadge(GameEnv.dp2px(mgr.context, 15.0F) - mgr.badgeView.getWidth(),
                            0, 0, 0, mgr.unreadCount,
                            SdkHelper.getDrawableId(mgr.context, "bd_suspension_left_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
