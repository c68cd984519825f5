/*
 * When a docking animation ends, shrinks the root layout to a 15×52 dp strip and replaces its icon
 * with a faded edge image. The unread badge is drawn again if needed.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ui.splash.SplashImageHolder;
import app.util.GameEnv;
import app.res.SdkHelper;

public class LeftDockListener extends AnimatorListenerAdapter {
    public final FloatWindowManager owner;

    public LeftDockListener(FloatWindowManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FloatWindowManager mgr = owner;
        RelativeLayout rootLayout = mgr.rootLayout;
        if (rootLayout != null) {
            try {
                ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
                rootLayout.removeView(SplashImageHolder.imageView);
                lp.width = GameEnv.dp2px(mgr.context, 15.0F);
                lp.height = GameEnv.dp2px(mgr.context, 52.0F);
                rootLayout.setLayoutParams(lp);

                ImageView iconView = new ImageView(mgr.context);
                // Any other code that reads SplashImageHolder.imageView now gets this new view.
                SplashImageHolder.imageView = iconView;
                iconView.setImageResource(SdkHelper.getDrawableId(mgr.context, "bd_suspension_left_window_normal_last"));
                // 0.6 alpha makes the docked icon partly transparent.
                iconView.setAlpha(0.6F);
                rootLayout.addView(iconView, mgr.iconParams);

                // The badge is drawn only when addToWindow() returns true and the unread count is
                // positive. A count of 0 leaves the strip bare.
                if (mgr.addToWindow() && mgr.unreadCount > 0) {
                    mgr.addBadge(0, 0, 0, 0, mgr.unreadCount,
                            SdkHelper.getDrawableId(mgr.context, "bd_suspension_right_window_tvbg"));
                }
            } catch (Exception e) {
                // On an exception the later steps are skipped, so the layout may keep some changes
                // and not others.
                e.printStackTrace();
            }
        }
    }
}
