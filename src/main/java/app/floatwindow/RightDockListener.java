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
        RelativeLayout rootLayout = owner.rootLayout;
        if (rootLayout != null) {
            try {
                owner.windowManager.removeView(rootLayout);
                owner.rootLayout = new RelativeLayout(owner.context);
                owner.rootLayout.setId(SdkHelper.getViewIdentifier(owner.context, "bd_float_ball"));

                ImageView iconView = new ImageView(owner.context);
                SplashImageHolder.imageView = iconView;
                iconView.setImageResource(SdkHelper.getDrawableId(owner.context, "bd_suspension_right_window_normal_last"));
                iconView.setAlpha(0.6F);
                owner.rootLayout.setOnTouchListener(owner.touchListener);
                owner.rootLayout.setOnLongClickListener(owner.longClickListener);
                owner.rootLayout.addView(iconView, owner.iconParams);

                owner.windowParams.width = GameEnv.dp2px(owner.context, 15.0F);
                owner.windowParams.height = GameEnv.dp2px(owner.context, 52.0F);
                owner.windowManager.addView(owner.rootLayout, owner.windowParams);

                if (owner.addToWindow() && owner.unreadCount > 0) {
                    owner.addBadge(GameEnv.dp2px(owner.context, 15.0F) - owner.badgeView.getWidth(),
                            0, 0, 0, owner.unreadCount,
                            SdkHelper.getDrawableId(owner.context, "bd_suspension_left_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
