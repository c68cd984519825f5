package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ui.splash.SplashImageHolder;
import app.util.GameEnv;
import app.res.SdkHelper;

public class BottomDockListener extends AnimatorListenerAdapter {
    public final FloatWindowManager owner;

    public BottomDockListener(FloatWindowManager owner) {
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
                iconView.setImageResource(SdkHelper.getDrawableId(owner.context, "bd_suspension_window_normal_press_last"));
                iconView.setAlpha(0.6F);
                owner.rootLayout.setOnTouchListener(owner.touchListener);
                owner.rootLayout.setOnLongClickListener(owner.longClickListener);
                owner.rootLayout.addView(iconView, owner.iconParams);

                owner.windowParams.width = GameEnv.dp2px(owner.context, 52.0F);
                owner.windowParams.height = GameEnv.dp2px(owner.context, 15.0F);
                owner.windowManager.addView(owner.rootLayout, owner.windowParams);
                owner.windowParams.y = (int) ((float) owner.windowParams.y + owner.iconHeight / 2.0F);

                if (owner.addToWindow() && owner.unreadCount > 0) {
                    owner.addBadge(owner.iconWidth - owner.badgeView.getWidth(),
                            GameEnv.dp2px(owner.context, 15.0F) - owner.badgeView.getHeight(),
                            0, 0, owner.unreadCount,
                            SdkHelper.getDrawableId(owner.context, "bd_suspension_right_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
