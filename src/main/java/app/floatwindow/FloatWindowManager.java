/*
 * Shows a draggable floating ball in its own window over the host activity, snaps it to the left
 * or right screen edge after a drag, and fades or tucks it away after idle delays. One touch
 * listener handles drags, taps and dropping the ball on a close target, and a tap opens a profile
 * page through BDGameSDK or a container activity. Running animators and posted runnables are kept
 * in two lists, so a new touch or redraw can cancel them first. A broadcast receiver redraws the
 * ball on message, gift and page-close events. createWindow may also show a login notice dialog
 * before it hands over to a DelayedStarter.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.BDPlatformUser;

import sdk.game.core.FallbackLauncher;
import sdk.game.core.GameSdk;
import app.account.UserInfoHolder;
import app.announce.AnnounceInfo;
import app.login.dialog.ClearAnnoClickListener;
import app.login.dialog.ClearAnnoDismissListener;
import app.login.dialog.DismissCallbackListener;
import app.login.dialog.LoginAdDialog;
import app.login.dialog.OpenUrlClickListener;
import ui.splash.FloatingPopup;
import ui.splash.SplashImageHolder;
import app.util.Config;
import app.util.GameEnv;
import app.util.Logger;
import app.util.PrefsHelper;
import app.res.SdkHelper;
import app.util.StatisticsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The touch listener, the posted runnables and the animator listeners all read and write the
 * public fields below. imageView, handler, imageUpdater, paused and imageResId are inherited from
 * SplashImageHolder. imageView and paused must be static there, because the static methods here
 * assign them without an instance.
 */
@SuppressLint("NewApi")
public class FloatWindowManager extends SplashImageHolder {
    /**
     * Static, so every instance shares it. loadUserState reads the profile URL and unread count
     * from it, and the bubble and click code read the bubble fields. When it is null there is no
     * hint icon, and the bubble task returns before showing anything.
     */
    public static AnnounceInfo sFloatInfo;
    public static final String TAG;

    public TextView badgeView;
    public RelativeLayout.LayoutParams badgeParams;
    public ViewGroup.LayoutParams iconParams;
    public TextView bubbleContent;
    public TextView bubbleClose;
    public TextView bubbleGo;
    /**
     * Posted for five seconds after a bubble appears. Both bubble listeners remove it first, so it
     * cannot fire after the bubble is gone.
     */
    public ClearPopupTask hideBubbleTask;
    public String actionType;
    /**
     * The top limit for dragging. loadUserState falls back to 50 pixels when the system dimension
     * cannot be read.
     */
    public int statusBarHeight;
    public ImageView closeIcon;//关闭按钮
    public RelativeLayout closeLayout;
    /**
     * The x offset inside the ball where the finger went down. Each move subtracts it, so the ball
     * keeps that offset under the finger instead of jumping.
     */
    public int touchOffsetX;
    /**
     * The raw down position. On release it is compared with the release position to tell a tap
     * (under 10 pixels on both axes) from a drag.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Set by loadUserState: 0 marks a logged-in guest and picks the visitor icon in createWindow.
     * 1 to 3 stand for the other account kinds, and the default stays 0 when no user is found.
     */
    public int userType;
    public LayoutInflater inflater;
    public WindowManager.LayoutParams windowParams;//main
    public WindowManager.LayoutParams closeParams;//close
    public FloatingPopup bubblePopup;
    public ActionReceiver receiver;
    public ObjectAnimator edgeAnimator;
    /**
     * The position of the last move that was acted on. Moves within 10 pixels of it are ignored,
     * and the next vertical step is measured from it.
     */
    public float lastRawX = 0;
    public float lastRawY = 0;
    /**
     * True once a gesture has moved the ball. clickListener returns at once while it is true, so a
     * drag does not also count as a tap.
     */
    public boolean touchConsumed = false;
    public Context context = null;
    public Display display = null;//屏幕对象（主要用来获得屏幕宽高）
    public RelativeLayout rootLayout = null;//主页面
    public WindowManager windowManager = null;
    public WindowManager closeWindowManager = null;
    /**
     * A cache that isShowing rewrites on every call.
     */
    public boolean visible = true;
    /**
     * True when sFloatInfo reports unread items. It chooses between the plain icons and the hint
     * icons everywhere an icon is set.
     */
    public boolean hasHint = false;
    /**
     * loadUserState replaces it with sFloatInfo.url whenever sFloatInfo is present.
     */
    public String profileUrl = "https://profile.example/static/profile.html";
    /**
     * Set true on finger down and false on release. While it is true, the fade and hide runnables
     * and the dock listeners do nothing, so cancelling animators does not start a new chain.
     */
    public boolean animationsCancelled = false;
    /**
     * Every animator started by animateProperty, so cancelAnimations can stop them. The
     * copy-on-write list lets a listener add to it while cancelAnimations is looping over it.
     */
    public List<ObjectAnimator> animators = new CopyOnWriteArrayList<ObjectAnimator>();
    /**
     * Runnables posted through the handler that removeScheduledTasks can take back. Runnables
     * posted directly to the handler are not listed here.
     */
    public List<Runnable> pendingTasks = new CopyOnWriteArrayList<Runnable>();
    /**
     * 140 until ShowEntranceTask replaces both sizes with the measured icon size. The slide and
     * dock offsets are computed from these sizes.
     */
    public int iconWidth = 140;
    public int iconHeight = 140;
    /**
     * A touch release only ever assigns 1 or 3. getEdgeIconRes and both edge animations switch on
     * all four values and do nothing for any other value.
     */
    public int edgeSide = 1;//左上右下等于1234
    /**
     * Set when a release counts as a tap, so that release schedules no fade. It is cleared at the
     * end of the same release.
     */
    public boolean bubbleDisabled = false;
    /**
     * Inflated once in createWindow and reused by each bubble popup.
     */
    public View bubbleView = null;
    public int unreadCount = 0;
    /**
     * The 200 ms slide to the edge after a release. cancelAnimations cancels it separately,
     * because it is not in the animators list.
     */
    public ValueAnimator edgeAnimatorValue = null;
    /**
     * Set once the ball is dropped on the close target. From then on, refresh and ActionReceiver
     * ignore every event until setSuppressed clears it.
     */
    public boolean suppressed = false;
    /**
     * Recorded on finger down. A tap opens the profile page only when it is true; otherwise the
     * tap just schedules the fade.
     */
    public boolean openWebEntry = false;
    /**
     * Left true only when the game runs in landscape and Config.level is 1; the constructor clears
     * it otherwise.
     */
    public boolean enabled = true;
    /** Read by DelayedStarter: when set, the bubble is scheduled without delay. */
    public String pendingUrl;

    /**
     * The broadcast actions createWindow registers ActionReceiver for. ActionReceiver compares
     * each incoming action against these constants.
     */
    private static final String ACTION_HAS_MESSAGE = "com.baidu.ACTION_MESSAGE_REFRESH";
    private static final String ACTION_HAS_GIFT = "com.baidu.ACTION_GIFT_REFRESH";
    private static final String ACTION_VISITOR_UPDATE = "com.baidu.ACTION_VISITOR_UPDATE";
    private static final String ACTION_UI_REFRESH = "com.baidu.ACTION_UI_REFRESH";
    private static final String ACTION_H5_CLOSE = "com.baidu.platform.ACTION_H5_CLOSE";
    private static final String PLATFORM_ACTION_HOTGAME = "com.baidu.platform.ACTION_JUMP_HOTGAME";

    /**
     * actionnotice 气泡关闭的监听器
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancels the pending auto-dismiss first, so it cannot later dismiss a newer bubble.
            handler.removeCallbacks(hideBubbleTask);
            // Nothing happens and no event is logged unless a bubble is actually attached.
            if (bubblePopup != null && bubblePopup.attached) {
                bubblePopup.dismiss();
                bubblePopup = null;
                // Clears the static paused flag that ShowBubbleTask set when it showed the bubble.
                setPopupShowing(false);
                StatisticsHelper.getInstance(context).logEvent(
                        "cp_bigbubble_close_click");
            }
        }
    };
    /**
     * actionnotice 气泡点击的监听器
     */
    public View.OnClickListener goClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handler.removeCallbacks(hideBubbleTask);

            // With no announcement info, a fresh object is used instead, so the action checks run
            // without a null reference.
            AnnounceInfo bubble = sFloatInfo != null ? sFloatInfo : new AnnounceInfo();
            // Action "2" opens bubbleTarget as a page through showWithUrl. Action "3" treats
            // bubbleTarget as a package name to launch.
            if ("2".equals(bubble.bubbleAction)) {// 设置点击链接
                showWithUrl(FloatWindowManager.this, bubble.bubbleTarget);
            } else if ("3".equals(bubble.bubbleAction) && !TextUtils.isEmpty(bubble.bubbleTarget)) {// 设置跳转app
                // getPackageInfo throws NameNotFoundException when the package is not installed.
                // The catch only prints it, so no app is launched.
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(bubble.bubbleTarget, 0);

                    if (packageInfo != null) {
                        // The launch intent can be null for a package that has no launcher
                        // activity; then nothing starts.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(bubble.bubbleTarget);
                        if (context != null && intent != null) {
                            context.startActivity(intent);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The bubble is dismissed whatever the action did, and the shared paused flag is reset
            // directly.
            if (bubblePopup != null && bubblePopup.attached) {
                bubblePopup.dismiss();
                bubblePopup = null;
                paused = false;
            }
            StatisticsHelper.getInstance(context).logEvent(
                    "cp_bigbubble_click");
        }
    };

    /**
     * Handles the whole gesture: down stops all motion, move drags the window, and up/cancel
     * either drops the ball on the close target, or snaps it to an edge and treats a short gesture
     * as a tap.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        //既是拖拽，也是单击事件
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // The view handles the event first so its own pressed state stays current. The
                // result is returned only for actions not handled below.
                boolean defaultAction = view.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        touchConsumed = false;
                        // Must be set before cancelAnimations. Cancelling fires each animator's
                        // end listener, and the dock and hide listeners check this flag to avoid
                        // starting a new animation.
                        animationsCancelled = true;
                        touchOffsetX = (int) event.getX();
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();

                        downRawX = event.getRawX();
                        downRawY = event.getRawY();

                        // 判断按下的时候，气盖是否为完整显示（宽高相等）
                        if (imageView != null) {
                            openWebEntry = imageView.getWidth() == imageView.getHeight();
                        }
                        // Drops the image updater and all tracked runnables and animators, then
                        // resetIcon redraws the ball at full size in its pressed state.
                        handler.removeCallbacks(imageUpdater);
                        removeScheduledTasks();
                        cancelAnimations();
                        resetIcon(FloatWindowManager.this);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {

                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // The window was removed by an earlier drop on the close target, so no
                        // move is handled.
                        if (rootLayout == null) {
                            return false;
                        }
                        int[] layoutLocation = new int[2];
                        rootLayout.getLocationOnScreen(layoutLocation);
                        int layoutY = layoutLocation[1];//状态栏的高度（假如有的话）+现有气盖的Y值

                        // Jitter filter. From a last point of (500, 800), a move to (506, 805) is
                        // ignored. The last point is not updated, so small steps add up until one
                        // axis passes 10 pixels.
                        if (Math.abs(x - lastRawX) <= 10 && Math.abs(y - lastRawY) <= 10) {
                            touchConsumed = false;

                            return touchConsumed;
                        }

                        // Horizontal position follows the finger, minus the offset recorded on
                        // finger down.
                        windowParams.x = x - touchOffsetX;
                        //当气盖准备往上移动时，如果itemY值已经小于状态栏的高度就不能再往上移动
                        if (layoutY < (statusBarHeight + 10) && (y - lastRawY) < 0) {
                            windowParams.y = windowParams.y + 0;
                        //当气盖准备往下移动时，如果itemY值已经是最底部，Y值不改变
                        } else if (layoutY == (display.getHeight() - view.getHeight()) && (y - lastRawY) > 0) {
                            // The bottom check is an exact equality, so only a window sitting
                            // exactly at the bottom stops a downward move.
                            windowParams.y = windowParams.y + 0;
                        } else {
                            // Otherwise y moves by the vertical distance since the last handled
                            // move.
                            windowParams.y = (int) (windowParams.y + (y - lastRawY));
                        }

                        if (windowManager != null) {
                            // updateViewLayout returns false instead of throwing when the activity
                            // is finishing or the update fails.
                            updateViewLayout(view, windowParams);
                            Logger.getLogger(TAG).info("------- x :" + windowParams.x + "---y:" + windowParams.y);
                        }

                        // The close target appears only once a real drag has begun.
                        if (closeLayout != null) {
                            closeLayout.setVisibility(View.VISIBLE);
                        }

                        //获取关闭按钮的区域的坐标
                        int[] location = new int[2];
                        if (closeIcon != null)
                        {
                            closeIcon.getLocationOnScreen(location);
                            // The hit test uses the finger's raw position, not the ball's bounds,
                            // with strict edges. Passing over the close target swaps in its
                            // highlighted image.
                            if (x > location[0] && x < location[0] + closeIcon.getWidth() &&
                                    y > location[1] && y < location[1] + closeIcon.getHeight()) {

                                closeIcon.setImageResource(SdkHelper.getDrawableId(context, "bd_suspension_close_move"));

                            } else {
                                closeIcon.setImageResource(SdkHelper.getDrawableId(context, "bd_suspension_close_normal"));
                            }
                        }
                        lastRawX = x;
                        lastRawY = y;

                        // A real move was made, so the click listener ignores any click this
                        // gesture produces.
                        touchConsumed = true;
                        return touchConsumed;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        //获取关闭按钮的区域的坐标
                        int[] location = new int[2];
                        if (closeIcon != null)
                        {
                            closeIcon.getLocationOnScreen(location);

                            //如果手指离开屏幕时，气盖的位置在关闭按钮范围内，将气盖移除
                            if (upX > location[0] && upX < location[0] + closeIcon.getWidth() &&
                                    upY > location[1] && upY < location[1] + closeIcon.getHeight()) {

                                // Releasing over the close target clears the flag, stops all tasks
                                // and animators, and removes both windows. Any failure, such as a
                                // view already removed, is only printed.
                                animationsCancelled = false;
                                removeScheduledTasks();
                                cancelAnimations();
                                try {
                                    closeWindowManager.removeView(closeLayout);
                                    rootLayout.removeAllViews();
                                    windowManager.removeView(rootLayout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Hides the ball for good: refresh and ActionReceiver ignore
                                // everything until setSuppressed clears this.
                                suppressed = true;
                                return true;
                            }

                            // A release anywhere else just hides the close target again.
                            if (closeLayout != null) {
                                closeLayout.setVisibility(View.GONE);
                            }
                        }

                        animationsCancelled = false;

                        //手指离开屏幕时的位置
                        int end = (int) event.getRawX();
                        int endY = (int) event.getRawY();

                        int[] layoutLocation = new int[2];
                        if (rootLayout == null) {
                            return true;
                        }
                        // Swaps the pressed image back to the idle icon before the snap.
                        setIdleIcon();

                        // 根据本按钮的位置判断贴附边缘
                        rootLayout.getLocationOnScreen(layoutLocation);

                        int itemX = layoutLocation[0];//离开屏幕后的位置
                        int itemY = layoutLocation[1];//状态栏的高度（假如有的话）+现有气盖的Y值

                        // A very large jump since the last move, with a 1080-pixel display at
                        // least 540 pixels. The ball snaps to x = 0 only when it sits on the left
                        // half. It returns without animating, running the tap check or scheduling
                        // a fade. passThrough only returns its argument.
                        if (Math.abs(end - lastRawX) >= display.getWidth() / 2) {

                            if (itemX < display.getWidth() / 2) {
                                windowParams.x = 0;
                                passThrough(FloatWindowManager.this, true);
                            } else {
                                passThrough(FloatWindowManager.this, false);
                            }
                            updateViewLayout(view, windowParams);

                            return false;
                        }

                        // Start values are captured before windowParams is changed, so the slide
                        // runs from the current spot to the target.
                        int startX = windowParams.x;
                        final int startY = windowParams.y;

                        // The side depends on where the finger lifts. On a 1080-pixel display,
                        // lifting at 400 targets x = 0 on side 1. Lifting at 700 targets x = 1080
                        // on side 3.
                        if (end < display.getWidth() / 2) {
                            windowParams.x = 0;
                            edgeSide = 1;
                        } else {
                            windowParams.x = display.getWidth();
                            edgeSide = 3;//手指离开时气盖的位置，判断展示的是哪一边
                        }

                        // Counts as a drag if either axis moved 10 or more pixels from the down
                        // point. Otherwise the release is a tap.
                        if (Math.abs(end - downRawX) >= 10 || Math.abs(endY - downRawY) >= 10) {//判断气盖是否为拖动
                            touchConsumed = true;
                        } else {
                            // Must be false before onClick, because clickListener returns at once
                            // while it is true. bubbleDisabled then stops this release from
                            // scheduling a fade.
                            touchConsumed = false;
                            clickListener.onClick(rootLayout);
                            bubbleDisabled = true;
                        }

                        switch (edgeSide) {
                            case 1: {

                                // Animates x from the captured start to the edge over 200 ms,
                                // writing each frame into windowParams and pushing it to the
                                // window through addToWindow.
                                edgeAnimatorValue = ValueAnimator.ofInt(startX, windowParams.x).setDuration(200);
                                edgeAnimatorValue.start();
                                edgeAnimatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        windowParams.x = value;
                                        addToWindow();
                                    }
                                });
                                break;
                            }
                            case 3: {

                                edgeAnimatorValue = ValueAnimator.ofInt(startX, windowParams.x).setDuration(200);
                                edgeAnimatorValue.start();
                                edgeAnimatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        windowParams.x = value;
                                        addToWindow();
                                    }
                                });

                                break;
                            }
                            case 4: {

                                // Shifts y down from its start by the space left below the ball,
                                // display height minus itemY minus view height, so the bottom edge
                                // meets the screen bottom.
                                edgeAnimatorValue = ValueAnimator.ofInt(0, display.getHeight() - itemY - view.getHeight()).setDuration(200);
                                edgeAnimatorValue.start();
                                edgeAnimatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        windowParams.y = startY + value;
                                        addToWindow();
                                    }
                                });

                                break;
                            }
                            case 2: {

                                // Shifts y up by itemY, so the ball's top reaches the top of the
                                // screen.
                                edgeAnimatorValue = ValueAnimator.ofInt(0, -itemY).setDuration(200);
                                edgeAnimatorValue.start();
                                edgeAnimatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        windowParams.y = startY + value;
                                        addToWindow();
                                    }
                                });

                                break;
                            }
                            default:
                                break;
                        }
                        // Near an edge, the ball is within 20 pixels of a side or of the bottom.
                        // With a 1080-pixel display and a 156-pixel view, itemX above 904 counts
                        // as near the right side.
                        if (itemX < 20
                                || itemX > display.getWidth() - view.getWidth() - 20
                                || itemY > display.getHeight() - view.getHeight() - 20) {
                            if (!bubbleDisabled) {//点击气盖的时候会为true
                                // A drag that ends near an edge starts the fade at once. This
                                // return skips the delayed fade and the flag reset below;
                                // bubbleDisabled is already false on this path.
                                scheduleHideNow(FloatWindowManager.this);
                                Logger.getLogger(TAG).info("吸附：mLayoutLocationX:" + itemX + "---mLayoutLocationY:" + itemY);

                                animationsCancelled = false;
                                return touchConsumed;
                            }
                        }

                        // Records the edge selector for the side just chosen.
                        imageResId = getEdgeIconRes();
                        // Any other drag fades after four seconds. A tap skips this, and the flag
                        // is then cleared for the next gesture.
                        if (!bubbleDisabled) {
                            scheduleHideAfterDelay(FloatWindowManager.this);
                        }
                        bubbleDisabled = false;
                        animationsCancelled = false;
                    }
                    break;
                    default:
                        // Other actions, such as extra pointers, return whatever the view's own
                        // handler returned.
                        animationsCancelled = false;
                        return defaultAction;
                }
            } catch (Exception e) {
                // Any exception ends the gesture with the current touchConsumed value.
                e.printStackTrace();
                return touchConsumed;
            }

            return touchConsumed;
        }
    };
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed, so the normal touch handling still
            // sees them.
            return false;
        }
    };
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 拖动产生的点击直接返回
            if (touchConsumed) {
                return;
            }
            // Without a login, a tap only starts an account change when the service is bound.
            // Otherwise it hands result code 2005 to FallbackLauncher.
            if (!BDGameSDK.isLogined()) {
                if (BDGameSDK.mIService != null) {
                    BDGameSDK.changeAccount();
                } else {
                    FallbackLauncher.launchApp(UserInfoHolder.getInfoBuilder().buildResult(2005, null, null, null));
                }
                return;
            }
            // A fully shown ball opens the profile page. A docked or shrunken ball only schedules
            // the fade.
            if (openWebEntry) {
                showWithUrl(FloatWindowManager.this, profileUrl);
            } else {
                scheduleHideAfterDelay(FloatWindowManager.this);
            }
        }
    };
    public ShakeDetector shakeDetector;

    static {
        TAG = "c";
    }

    /**
     * Stops all motion and tracked runnables and schedules a fade for four seconds later. It then
     * shows the page through BDGameSDK when its service is bound, or through the container
     * activity otherwise.
     */
    public static void showWithUrl(FloatWindowManager entrance, String url) {
        entrance.cancelAnimations();
        entrance.removeScheduledTasks();

        DelayedFadeTask task = entrance.new DelayedFadeTask(4000);
        entrance.pendingTasks.add(task);
        entrance.handler.postDelayed(task, 4000);

        if (BDGameSDK.mIService != null) {
            Log.i("GameService", "start showFloatView:" + url);
            try {
                // 调用中心SDK的showFloatView，需要BDGameSDK.mIService!=null
                Log.i("Changer", "start url:" + url + "start buildH5Data:" + UserInfoHolder.getInfoBuilder().build());
                // entrance.context must be an Activity for this call; any exception from the cast
                // or the call is printed and swallowed.
                BDGameSDK.showFloatView((Activity) entrance.context,
                        2, url,
                        UserInfoHolder.getInfoBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "showFloatView  native");
            entrance.openH5Page(url);
        }
    }

    /**
     * Does nothing without a root layout. Otherwise it stops everything and shrinks both the
     * layout and the window to 52 dp.
     */
    public static void resetIcon(FloatWindowManager entrance) {
        if (entrance.rootLayout != null) {
            entrance.handler.removeCallbacks(entrance.imageUpdater);
            entrance.removeScheduledTasks();
            entrance.cancelAnimations();

            entrance.rootLayout.removeAllViews();

            ViewGroup.LayoutParams params = entrance.rootLayout.getLayoutParams();
            params.width = GameEnv.dp2px(entrance.context, 52F);
            params.height = GameEnv.dp2px(entrance.context, 52F);
            entrance.rootLayout.setLayoutParams(params);
            entrance.windowParams.width = GameEnv.dp2px(entrance.context, 52F);
            entrance.windowParams.height = GameEnv.dp2px(entrance.context, 52F);
            // A fresh pressed-state icon is added only when the window update succeeded, for
            // example not while the activity is finishing.
            if (entrance.addToWindow()) //刷新悬浮球
            {
                imageView = new ImageView(entrance.context);
                String imgRes = entrance.hasHint ? "bd_suspension_window_normal_hint_press"
                        : "bd_suspension_window_normal_press";
                imageView.setImageResource(SdkHelper.getDrawableId(entrance.context, imgRes));
                entrance.rootLayout.addView(imageView, entrance.iconParams);
            }
        }
    }

    /**
     * Queues a fade with no delay. It is still tracked in pendingTasks, so the next touch can
     * remove it before it runs.
     */
    public static void scheduleHideNow(FloatWindowManager entrance) {
        DelayedFadeTask task = entrance.new DelayedFadeTask(0);
        entrance.pendingTasks.add(task);
        entrance.handler.postDelayed(task, 0);
    }

    /**
     * Gives up early without a logged-in user or a user type. In that case userType, actionType,
     * the status bar height and the hint fields keep their earlier values.
     */
    public final void loadUserState() {
        BDPlatformUser user = BDGameSDK.getLoginUser(GameSdk.getInstance().activity);
        if (user == null) {
            return;
        }
        BDPlatformUser.UserType type = user.getUserType();
        if (type == null) {
            return;
        }
        // The first user kind maps to 3, or to 0 when logged in as a guest. The second maps to 2
        // and the third to 1. Any other type leaves userType unchanged.
        if (type == BDPlatformUser.UserType.Baidu) {
            userType = 3;
            if (BDGameSDK.isLogined() && user.isGuest()) {
                userType = 0;
            }
        } else if (type == BDPlatformUser.UserType._91) {
            userType = 2;
        } else if (type == BDPlatformUser.UserType.Duoku) {
            userType = 1;
        }
        // Caches the same login-notice type that createWindow reads again from preferences.
        actionType = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_actiontype", "");

        // 获取当前手机状态栏高度
        int sbar;
        try {
            // Reads the system status bar dimension through reflection. Any failure gives -1,
            // which becomes 50 pixels below.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object dimens = clazz.newInstance();
            int resId = Integer.parseInt(clazz.getField("status_bar_height").get(dimens).toString());
            sbar = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
            sbar = -1;
        }
        statusBarHeight = sbar;

        if (statusBarHeight == -1) {
            statusBarHeight = 50;
        }
        // The hint only shows while the stored unread count is above zero. For example, a count of
        // 3 sets hasHint, and 0 clears it.
        AnnounceInfo info = sFloatInfo;
        if (info != null) {
            profileUrl = info.url;
            unreadCount = info.unreadCount;
            hasHint = unreadCount > 0;
        } else {
            unreadCount = 0;
            hasHint = false;
        }
    }

    public final void createWindow() {
        try {
            // The receiver is registered only once. If registration throws, it is reset to null so
            // a later call tries again.
            if (receiver == null) {
                receiver = new ActionReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_HAS_GIFT);
                filter.addAction(ACTION_HAS_MESSAGE);
                filter.addAction(ACTION_VISITOR_UPDATE);
                filter.addAction(ACTION_UI_REFRESH);
                filter.addAction(ACTION_H5_CLOSE);
                filter.addAction(PLATFORM_ACTION_HOTGAME);
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            receiver = null;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        windowParams = new WindowManager.LayoutParams();

        // Not focusable, so keys stay with the game. Not touch modal, so touches outside the ball
        // still reach the activity. Keep-screen-on holds while the window is attached.
        windowParams.gravity = Gravity.LEFT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // 窗口的宽和高
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // The inflater must exist before createCloseWindow, which inflates the close target with
        // it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //创建关闭按钮窗口
        createCloseWindow();

        // Must run before the icon is chosen, because userType and hasHint decide which image is
        // used.
        loadUserState();//加载用户状态，比如是否登陆等
        rootLayout = new RelativeLayout(context);
        rootLayout.setId(SdkHelper.getViewIdentifier(context, "bd_float_ball"));
        // Created here, so nothing may post runnables before createWindow has run.
        handler = new Handler();

        imageView = new ImageView(context);

        iconParams = new ViewGroup.LayoutParams(GameEnv.dp2px(context, 52F), GameEnv.dp2px(context, 52F));
        // The bubble layout is inflated once and kept for later bubble popups.
        bubbleView = inflater.inflate(
                SdkHelper.getLayoutIdentifier(context, "bd_dialog_float_big_bubble"), null);
        if (userType == 0) {

            imageView.setImageResource(SdkHelper.getDrawableId(context, "bd_suspension_window_visitor_hint"));
        } else {
            imageView.setImageResource(SdkHelper.getDrawableId(context, "bd_suspension_start_normal_01"));
        }

        rootLayout.setOnTouchListener(touchListener);// 拖动
        rootLayout.setOnLongClickListener(longClickListener);

        imageResId = getEdgeIconRes();

        // 向WINDOW管理器添加控件

        imageView.setVisibility(View.INVISIBLE);
        // Added invisible, because its size is only known after layout. ShowEntranceTask reveals
        // it 800 ms later and reads the measured size.
        rootLayout.addView(imageView, iconParams);

        windowManager.addView(rootLayout, windowParams);


        if (imageView != null) {
            handler.postDelayed(new ShowEntranceTask(), 800);
        }

        // 登录活动公告
        LoginAdDialog loginAdDialog = LoginAdDialog.getLoginAdInstance();
        // With no notice type, or any type other than "1" or "2", the starter runs at once. The
        // notice dialogs start it from their dismiss listeners.
        DelayedStarter starter = new DelayedStarter(this);
        if (context != null) {
            String noticeType = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_actiontype", "");
            if (TextUtils.isEmpty(noticeType)) {
                starter.start();
            } else {
                if (noticeType.equals("1")) {
                    // Type "1" builds a native notice dialog that cannot be cancelled. It uses a
                    // portrait or landscape layout, and its title, time, HTML body and link come
                    // from preferences.
                    Dialog dialog = new Dialog(context,
                            context.getResources()
                            .getIdentifier("bd_dialog_style_actionnotice", "style", context.getPackageName()));
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DismissCallbackListener(loginAdDialog, starter));
                    String layoutName = !GameSdk.getInstance().isLandscape() ? "bd_dialog_actionnotice_port" : "bd_dialog_actionnotice_land";
                    dialog.setContentView(context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()));
                    TextView titleView = (TextView) dialog.findViewById(context.getResources()
                            .getIdentifier("bd_actionnotice_toptitle", "id", context.getPackageName()));
                    TextView timeView = (TextView) dialog.findViewById(context.getResources()
                            .getIdentifier("bd_actionnotice_actiontime", "id", context.getPackageName()));
                    WebView contentView = (WebView) dialog.findViewById(context.getResources()
                            .getIdentifier("bd_actionnotice_actioncontent", "id", context.getPackageName()));
                    LinearLayout closeView = (LinearLayout) dialog.findViewById(context.getResources()
                            .getIdentifier("bd_ll_actionnotice_close", "id", context.getPackageName()));
                    Button linkButton = (Button) dialog.findViewById(context.getResources()
                            .getIdentifier("bd_bt_actionnotice_link", "id", context.getPackageName()));
                    String title = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_title", "");
                    String content = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_content", "");
                    String time = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_time", "");
                    String link = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_link", "");
                    titleView.setText(title);
                    // Stored times use '#' between parts, and each '#' is shown as '-'.
                    String timeText = time.replace("#", "-");
                    timeView.setText(context.getResources()
                            .getString(context.getResources()
                            .getIdentifier("bd_actionnotice_time", "string", context.getPackageName())) + timeText);
                    // Backslashes are stripped from the stored body before it is loaded as HTML.
                    String html = content.replace("\\", "");
                    contentView.getSettings().setDefaultTextEncodingName("UTF-8");
                    contentView.setBackgroundColor(Color.parseColor("#00000000"));
                    contentView.loadData(html, "text/html; charset=UTF-8", null);
                    // The link button appears only for a non-empty link starting with "http";
                    // otherwise it keeps its layout visibility.
                    if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                        linkButton.setVisibility(View.VISIBLE);
                        linkButton.setOnClickListener(new OpenUrlClickListener(loginAdDialog, context, link));
                    }
                    closeView.setOnClickListener(new ClearAnnoClickListener(loginAdDialog, context, dialog));
                    dialog.show();
                } else if (noticeType.equals("2")) {
                    // Type "2" shows a web notice in the LoginAdDialog's own dialog. Touches
                    // outside do not close it, and dismissing it clears the notice and runs the
                    // starter.
                    loginAdDialog.dialog = new Dialog(context,
                            context.getResources()
                            .getIdentifier("bd_dialog_style_actionnotice", "style", context.getPackageName()));
                    String layoutName = !GameSdk.getInstance().isLandscape() ? "bd_dialog_actionnotice_h5_port" : "bd_dialog_actionnotice_h5_land";
                    loginAdDialog.dialog.setContentView(context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()));
                    WebView webView = (WebView) loginAdDialog.dialog.findViewById(context.getResources()
                            .getIdentifier("wv_actionnotice_content", "id", context.getPackageName()));
                    String noticeUrl = PrefsHelper.getInstance(context).prefs.getString("bdp_actionanno_actionnoticeurl", "");
                    loginAdDialog.dialog.setCanceledOnTouchOutside(false);
                    loginAdDialog.dialog.setOnDismissListener(new ClearAnnoDismissListener(loginAdDialog, context, starter));
                    WebSettings settings = webView.getSettings();
                    // JavaScript and DOM storage are on so the page can call the LoginAdJsBridge
                    // registered below.
                    settings.setJavaScriptEnabled(true);
                    settings.setDefaultTextEncodingName("UTF-8");
                    settings.setAppCacheEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webView.setBackgroundColor(Color.parseColor("#00000000"));
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new WebViewClient());
                    webView.addJavascriptInterface(loginAdDialog.new LoginAdJsBridge(context), "BaiDuMobileGameJsBridge");
                    // With no stored URL, the dialog is never shown and the starter runs at once.
                    if (TextUtils.isEmpty(noticeUrl)) {
                        starter.start();
                    } else {
                        webView.loadUrl(noticeUrl);
                        loginAdDialog.dialog.show();
                    }
                } else {
                    starter.start();
                }
                // Logged for every non-empty notice type, even ones that show no dialog.
                StatisticsHelper.getInstance(context).logEvent("cp_login_ad_show");
            }
        }
        // The badge is created hidden, with zero margins and the left background.
        addBadge(0, 0, 0, 0, 2, SdkHelper.getDrawableId(context, "bd_suspension_left_window_tvbg"));
        badgeView.setVisibility(View.INVISIBLE);
    }

    public static void scheduleHideAfterDelay(FloatWindowManager entrance) {
        DelayedFadeTask task = entrance.new DelayedFadeTask(4000);
        entrance.pendingTasks.add(task);
        entrance.handler.postDelayed(task, 4000);
    }

    /**
     * Always sends function code 10001 to the container manager. The URL extra is added only when
     * a URL is given, so a null or empty URL opens the container without it.
     */
    public void openH5Page(String url) {
        Intent intent = new Intent(context, BDContainerActivity.class);
        intent.putExtra("function_code", 10001);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("bdp_operate_url", url);
        }
        GameSdk.getInstance().containerManager.dispatchIntent(context, intent, null);
    }

    /**
     * Order matters: context must be set before createWindow, which uses it for every window,
     * receiver and resource call.
     */
    public FloatWindowManager(Context context) {
        super(context);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (rootLayout != null) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 2) {
                    if (rootLayout != null) {
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        this.context = context;
        // In portrait, or when Config.level is not 1, enabled is cleared; the window is still
        // created.
        if (!GameSdk.getInstance().isLandscape() || Config.level != 1) {
            enabled = false;
        }
        this.createWindow();
        // The callback passed here overrides no methods.
        shakeDetector = new ShakeDetector(context, new SensorCallback() {
        });
        SdkHelper.showMessageDialog(context);
    }

    /**
     * Like the setters below, it writes the field and returns the same value, so callers can set
     * and test in one expression.
     */
    public static boolean setSuppressed(FloatWindowManager entrance, boolean suppressed) {
        entrance.suppressed = suppressed;
        return suppressed;
    }

    /**
     * paused is static, so this affects every instance.
     */
    public static boolean setPopupShowing(boolean showing) {
        paused = showing;
        return showing;
    }

    public static boolean isTouchConsumed(FloatWindowManager entrance) {
        return entrance.touchConsumed;
    }

    public static boolean setTouchConsumed(FloatWindowManager entrance, boolean consumed) {
        entrance.touchConsumed = consumed;
        return consumed;
    }

    public static boolean setAnimationsCancelled(FloatWindowManager entrance, boolean cancelled) {
        entrance.animationsCancelled = cancelled;
        return cancelled;
    }

    public static ValueAnimator getEdgeAnimatorValue(FloatWindowManager entrance) {
        return entrance.edgeAnimatorValue;
    }

    public static boolean setOpenWebEntry(FloatWindowManager entrance, boolean open) {
        entrance.openWebEntry = open;
        return open;
    }

    /**
     * Returns carry unchanged and never touches entrance.
     */
    public static boolean passThrough(FloatWindowManager entrance, boolean carry) {
        return carry;
    }

    public static boolean setBubbleDisabled(FloatWindowManager entrance, boolean disabled) {
        entrance.bubbleDisabled = disabled;
        return disabled;
    }

    /**
     * Cancels each tracked animator, then empties the list and cancels the edge slide. Callers set
     * animationsCancelled first when end listeners must not start new animations. Any exception is
     * ignored.
     */
    public final void cancelAnimations() {
        try {
            for (ObjectAnimator animator : animators) {
                animator.cancel();
            }
            animators.clear();
            ValueAnimator animator = edgeAnimatorValue;
            if (animator != null) {
                animator.cancel();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Does nothing before the root layout exists. The badge is added on top of the icon at 12 by
     * 14 dp, with the given margins and background.
     */
    public final void addBadge(int left, int top, int right, int bottom, int align, int resid) {
        // 增加角标
        if (rootLayout == null) {
            return;
        }
        badgeView = new TextView(context);
        badgeView.setText("");
        badgeView.setTextSize(6);
        badgeView.setTextColor(Color.parseColor("#ffffff"));
        badgeView.setBackgroundResource(resid);
        badgeView.setAlpha(0.6f);
        badgeParams = new RelativeLayout.LayoutParams(GameEnv.dp2px(context, 12F), GameEnv.dp2px(context, 14F));
        badgeView.setGravity(Gravity.CENTER);
        badgeParams.setMargins(left, top, right, bottom);
        rootLayout.addView(badgeView, badgeParams);
    }

    /**
     * Only runs above API 11; on older versions nothing animates and no listener fires.
     * edgeAnimator always points to the latest animator, and every one is tracked for
     * cancelAnimations.
     */
    @SuppressLint("NewApi")
    public final void animateProperty(Object target, String prop,
                                      float start, float end, long duration,
                                      TimeInterpolator interpolator,
                                      AnimatorListenerAdapter lis) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            edgeAnimator = ObjectAnimator.ofFloat(target, prop, new float[]{start, end});
            edgeAnimator.setDuration(duration).setInterpolator(interpolator);
            if (lis != null) {
                edgeAnimator.addListener(lis);
            }
            animators.add(edgeAnimator);
            edgeAnimator.start();
            Logger.getLogger(TAG).info("animator:" + start + ":" + end + ":" + imageView.getWidth() + ":" + imageView.getHeight());
        }
    }

    /**
     * context must be an Activity, because the cast sits outside the try. It returns false when
     * the activity is finishing or the update throws, for example because the view is no longer
     * attached.
     */
    public boolean updateViewLayout(View view, WindowManager.LayoutParams params) {
        if (!((Activity) context).isFinishing()) {
            try {
                windowManager.updateViewLayout(view, params);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Removes only the runnables registered in pendingTasks, then forgets them; runnables posted
     * directly stay queued.
     */
    public final void removeScheduledTasks() {
        for (Runnable run : pendingTasks) {
            handler.removeCallbacks(run);
        }
        pendingTasks.clear();
    }

    /**
     * Returns 0 for any side outside 1 to 4.
     */
    public final int getEdgeIconRes() {
        int res = 0;
        switch (edgeSide) {
            case 1: {
                res = SdkHelper.getDrawableId(context, "bd_suspension_btn_left_selector");
                break;
            }
            case 2: {
                res = SdkHelper.getDrawableId(context, "bd_suspension_btn_top_selector");
                break;
            }
            case 3: {
                res = SdkHelper.getDrawableId(context, "bd_suspension_btn_right_selector");
                break;
            }
            case 4: {
                res = SdkHelper.getDrawableId(context, "bd_suspension_btn_bottom_selector");
                break;
            }

            default:
                res = 0;
                break;
        }
        return res;
    }

    public boolean isShowing() {
        // Counts as showing only when the root layout exists and is VISIBLE.
        visible = rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
        return visible;
    }

    /*
     * 创建关闭窗口
     */
    public final void createCloseWindow() {
        // Failures are only printed. closeLayout may then stay null, which is why every use of it
        // checks for null.
        try {
            closeWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            closeParams = new WindowManager.LayoutParams();

            // A full-width strip along the bottom centre, with the same focus and touch flags as
            // the ball window.
            closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            closeParams.format = PixelFormat.TRANSLUCENT;
            // 窗口的宽和高
            closeParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            closeParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            closeParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            closeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            //关闭按钮所在的布局
            closeLayout = (RelativeLayout) inflater.inflate(SdkHelper.getLayoutIdentifier(context, "bd_floatview_close"), null);
            closeIcon = (ImageView) closeLayout.findViewById(SdkHelper.getViewIdentifier(context, "bd_iv_icon"));
            // Hidden until a drag begins, and hidden again on release.
            closeLayout.setVisibility(View.GONE);
            closeWindowManager.addView(closeLayout, closeParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {

        // Ignored after the ball has been dropped on the close target. Otherwise it reloads user
        // state, so a new unread count changes the icon, then replays the entry slide.
        if (rootLayout != null && !suppressed) {
            loadUserState();
            showEdgeAnimation();
        }
    }

    public boolean addToWindow() {

        // Returns false when the activity is finishing or the update fails; callers then skip
        // rebuilding the icon.
        return updateViewLayout(rootLayout, windowParams);
    }

    public final void setIdleIcon() {
        ImageView icon = imageView;
        if (icon != null) {
            // Idle icon, plain or with the hint marker depending on hasHint.
            String imgRes = !hasHint ? "bd_suspension_window_normal" : "bd_suspension_window_normal_hint";
            icon.setImageResource(SdkHelper.getDrawableId(context, imgRes));
        }
    }

    public final void resetIconView() {
        if (rootLayout == null) {
            return;
        }
        // Replaces the icon view with a new one showing the edge selector for the current side,
        // and drops the badge.
        rootLayout.removeAllViews();
        imageView = new ImageView(context);
        imageView.setImageResource(getEdgeIconRes());
        rootLayout.addView(imageView, iconParams);
    }

    public final void showEdgeAnimation() {
        // 播放气盖动画，然后四秒钟后气盖逐渐隐藏
        removeScheduledTasks();
        cancelAnimations();
        if (rootLayout == null)
            return;
        // Clears the layout and shrinks the window to 52 dp, then rebuilds the icon only if that
        // update succeeds.
        rootLayout.removeAllViews();
        WindowManager.LayoutParams params = windowParams;
        params.width = GameEnv.dp2px(context, 52F);
        params.height = GameEnv.dp2px(context, 52F);
        if (addToWindow())
        {
            imageView = new ImageView(context);
            setIdleIcon();
            rootLayout.addView(imageView, iconParams);

            // The icon slides in from outside its edge over 250 ms. For side 1 with a 140-pixel
            // icon, x goes from -140 to 0 with an overshoot.
            final int showDuration = 250;
            String prop = "";
            float startVal = 0, endVal = 0;
            BaseInterpolator interpolator = null;
            // When the slide ends, a fade is scheduled four seconds later.
            AnimatorListenerAdapter lis = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    scheduleHideAfterDelay(FloatWindowManager.this);
                }
            };
            switch (edgeSide) {
                case 1: {
                    prop = "x";
                    startVal = -iconWidth;
                    endVal = 0;
                    interpolator = new OvershootInterpolator();
                    break;
                }
                case 2: {
                    prop = "y";
                    startVal = -iconHeight;
                    endVal = 0;
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                }
                case 3: {
                    prop = "x";
                    startVal = iconWidth;
                    endVal = 0;
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                }
                case 4: {
                    prop = "y";
                    startVal = iconHeight;
                    endVal = 0;
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                }
                default:
                    // An unknown side leaves the icon in place with no animation and no fade
                    // scheduled.
                    return;
            }
            animateProperty(imageView, prop, startVal, endVal, showDuration, interpolator, lis);
        }
    }

    /**
     * Hides the icon by sliding it off its edge, then brings part of it back dimmed to 0.6 alpha
     * so it stays reachable.
     */
    public class EdgeHideTask implements Runnable {
        @Override
        public void run() {
            // Does nothing while the ball is hidden or a finger is down.
            if (isShowing() && !animationsCancelled) {
                final ImageView icon = imageView;
                if (icon == null) {
                    return;
                }
                // 根据方向去自动隐藏
                String prop = "";
                float start = 0;
                float end = 0;
                BaseInterpolator interpolator = null;
                AnimatorListenerAdapter lis = null;
                switch (edgeSide) {
                    case 1: {
                        prop = "x";
                        start = icon.getX();
                        // Slides out to one full icon width left of its spot.
                        end = -iconWidth;
                        interpolator = new AccelerateInterpolator();
                        lis = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!animationsCancelled) {
                                    resetIconView();
                                    if (imageView != null) {
                                        imageView.setAlpha(0.6f);
                                        // Brings the icon back in to 11/14 of its width, so with a
                                        // 140-pixel icon x goes from -140 to -110 and 30 pixels
                                        // show.
                                        animateProperty(imageView, "x", -iconWidth, -iconWidth * 11 / 14f, 250, new OvershootInterpolator(),
                                                new LeftDockListener(FloatWindowManager.this));
                                    }
                                }
                            }
                        };
                        break;
                    }
                    case 2: {
                        prop = "y";
                        start = icon.getY();
                        end = -iconHeight;
                        interpolator = new AccelerateDecelerateInterpolator();
                        lis = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!animationsCancelled) {
                                    resetIconView();
                                    // The top case keeps a third of the height visible: for a
                                    // 140-pixel icon, y goes from -140 to -140 + 46 = -94, using
                                    // integer division. It leaves alpha unchanged.
                                    animateProperty(imageView, "y", -iconHeight, -iconHeight + iconHeight / 3, 250, new OvershootInterpolator(),
                                            new TopDockListener(FloatWindowManager.this));
                                }
                            }
                        };
                        break;
                    }
                    case 3: {
                        prop = "x";
                        start = icon.getX();
                        end = iconWidth;
                        interpolator = new AccelerateDecelerateInterpolator();
                        lis = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!animationsCancelled) {
                                    resetIconView();
                                    imageView.setAlpha(0.6f);
                                    // Mirrors the left case: x goes from 140 to 110.
                                    animateProperty(imageView, "x", iconWidth, iconWidth * 11 / 14f, 250, new OvershootInterpolator(),
                                            new RightDockListener(FloatWindowManager.this));
                                }
                            }
                        };
                        break;
                    }
                    case 4: {
                        prop = "y";
                        start = icon.getY();
                        end = iconHeight;
                        interpolator = new AccelerateDecelerateInterpolator();
                        lis = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!animationsCancelled) {
                                    resetIconView();
                                    imageView.setAlpha(0.6f);
                                    // Same as the right case on y: from 140 to 110.
                                    animateProperty(imageView, "y", iconHeight, iconHeight * 11 / 14f, 250, new OvershootInterpolator(),
                                            new BottomDockListener(FloatWindowManager.this));
                                }
                            }
                        };
                        break;
                    }
                    default:
                        return;
                }
                // Starts the slide out; its end listener starts the dock slide.
                animateProperty(icon, prop, start, end, 250, interpolator, lis);
            }
        }
    }

    /**
     * Posted with a delay and tracked in pendingTasks. The same delay is passed on to the listener
     * that runs after the fade.
     */
    public class DelayedFadeTask implements Runnable {
        public long delayMillis;

        @Override
        public void run() {
            long delay = this.delayMillis;
            // Skipped while the ball is hidden or a finger is down, so a drag that starts in time
            // stops the fade.
            if (isShowing() && !animationsCancelled) {
                ImageView icon = imageView;
                if (icon != null) {
                    // Fades the icon from full to half opacity over 200 ms, then hands control to
                    // HideDelayListener with the stored delay.
                    animateProperty(icon, "alpha", 1, 0.5f, 200, new LinearInterpolator(),
                            new HideDelayListener(FloatWindowManager.this, delay));
                }
            }
        }

        public DelayedFadeTask(long delayMillis) {
            this.delayMillis = delayMillis;
        }
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After the ball has been dropped on the close target, every broadcast is ignored.
            if (suppressed) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_HAS_MESSAGE == action || ACTION_HAS_MESSAGE.equals(action)) {
                // A negative count is ignored. The ball is redrawn only when sFloatInfo exists and
                // the count changed; for example, 2 arriving while 2 is stored does nothing.
                int count = intent.getIntExtra("unreadCount", 0);
                if (count >= 0) {
                    AnnounceInfo info = sFloatInfo;
                    if (info != null && info.unreadCount != count) {
                        info.unreadCount = count;
                        refresh();
                    }
                }
            } else if (ACTION_HAS_GIFT == action || ACTION_HAS_GIFT.equals(action)) {
                // Gift and visitor updates always reload user state and replay the entry
                // animation.
                refresh();
            } else if (ACTION_VISITOR_UPDATE == action ||
                    ACTION_VISITOR_UPDATE.equals(action)) {
                refresh();
            } else if (ACTION_UI_REFRESH.equals(action)) {
                // Posts HideLayoutRunnable after 50 ms; it is not tracked in pendingTasks.
                handler.postDelayed(new HideLayoutRunnable(FloatWindowManager.this), 50);

            } else if (ACTION_H5_CLOSE == action ||
                    ACTION_H5_CLOSE.equals(action)) {
                // When the web page closes, the close target is hidden. 100 ms later it is set
                // invisible and the entry slide replays.
                if (closeLayout != null) {
                    closeLayout.setVisibility(View.GONE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closeLayout != null) {
                            closeLayout.setVisibility(View.INVISIBLE);
                        }
                        showEdgeAnimation();
                    }
                }, 100);
            }
        }
    }

    public class HideCloseTask implements Runnable {
        @Override
        public void run() {
            // Schedules the normal four-second fade and hides the close target.
            scheduleHideAfterDelay(FloatWindowManager.this);
            if (closeLayout != null) {
                closeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示气盖运行体
     */
    public class ShowEntranceTask implements Runnable {

        @Override
        public void run() {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                // Runs after layout, so the measured icon size replaces the 140-pixel default used
                // by later slides.
                iconWidth = imageView.getWidth();
                iconHeight = imageView.getHeight();
                // Slides in from one icon width to the left over 250 ms. When the slide ends, the
                // frame animation starts.
                animateProperty(imageView, "x", -iconWidth, 0, 250, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        ImageView entranceImage = imageView;
                        if (entranceImage == null) {
                            return;
                        }

                        String imgRes = !hasHint ? "bd_float_frameanimation_nomal"
                                : "bd_float_frameanimation_nomal_hint";
                        entranceImage.setImageResource(SdkHelper.getDrawableId(context, imgRes));
                        // The chosen resource must be a frame animation, because the drawable is
                        // cast to AnimationDrawable before it is started.
                        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                        anim.start();
                        // One second later, HideCloseTask schedules the fade and hides the close
                        // target.
                        handler.postDelayed(new HideCloseTask(), 1000);
                    }
                });
            }
        }
    }

    /**
     * actionnotice 取消气泡
     */
    public class ClearPopupTask implements Runnable {
        @Override
        public void run() {
            // Runs five seconds after a bubble appears. It clears the static paused flag only if
            // the bubble was still attached.
            if (bubblePopup != null && bubblePopup.attached) {
                bubblePopup.dismiss();
                bubblePopup = null;
                paused = false;
            }
        }

    }

    /**
     * actionnotice 气泡的显示
     */
    public class ShowBubbleTask implements Runnable {

        @Override
        public void run() {
            // Shows a bubble only for type "1" or "2" with non-empty text and button label. Any
            // other case returns silently.
            AnnounceInfo bubble = sFloatInfo;
            if (bubble == null || TextUtils.isEmpty(bubble.bubbleType)
                    || (!"1".equals(bubble.bubbleType) && !"2".equals(bubble.bubbleType))) {
                return;
            }
            if (TextUtils.isEmpty(bubble.bubbleContent)) {
                return;
            }
            if (TextUtils.isEmpty(bubble.bubbleButton)) {
                return;
            }
            // 当气泡已经显示着，不再显示新的气泡
            if (bubblePopup == null || !bubblePopup.attached) {
                // Marks the shared state as paused while the bubble is up; dismissing the bubble
                // clears it.
                paused = true;
                bubblePopup = new FloatingPopup(context, bubbleView);
                // 224 dp wide. Height -2 is the WRAP_CONTENT value.
                bubblePopup.width = GameEnv.dp2px(context, 224F);
                bubblePopup.height = -2;
                bubblePopup.animationStyle = SdkHelper.getStyleIdentifier(context, "bd_floatbigbubble");
                bubblePopup.touchable = true;
                bubbleContent = (TextView) bubbleView
                        .findViewById(SdkHelper.getViewIdentifier(context, "tv_float_big_bubble_content"));
                bubbleClose = (TextView) bubbleView
                        .findViewById(SdkHelper.getViewIdentifier(context, "tv_float_big_bubble_close"));
                bubbleGo = (TextView) bubbleView
                        .findViewById(SdkHelper.getViewIdentifier(context, "tv_float_big_bubble_go"));
                View bubbleContainer = bubbleView.findViewById(SdkHelper.getViewIdentifier(context, "ll_float_big_bubble_contain"));
                // Type "1" hides the close label and makes the main button close the bubble.
                if ("1".equals(bubble.bubbleType)) {
                    bubbleClose.setVisibility(View.INVISIBLE);
                    bubbleGo.setOnClickListener(closeClickListener);
                    bubbleContent.setText(bubble.bubbleContent);
                    bubbleGo.setText(bubble.bubbleButton);
                } else if ("2".equals(bubble.bubbleType)) {
                    bubbleContent.setText(bubble.bubbleContent);
                    bubbleGo.setText(bubble.bubbleButton);
                    bubbleClose.setOnClickListener(closeClickListener);
                    bubbleGo.setOnClickListener(goClickListener);
                    bubbleContainer.setOnClickListener(goClickListener);
                }
                FloatingPopup popup = bubblePopup;
                // The popup window sits 65 dp right and 10 dp down from the screen's left-gravity
                // origin.
                int offsetX = GameEnv.dp2px(context, 65F);
                int offsetY = GameEnv.dp2px(context, 10F);
                // Attaches the popup window here instead of through a show call, and marks it
                // attached first so later checks see it as showing.
                if (!popup.attached && popup.anchorView != null) {
                    popup.preparePopup();
                    popup.attached = true;
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    int style = popup.animationStyle;
                    params.windowAnimations = style == -1 ? 0 : style;
                    View content = popup.anchorView;
                    Context popupContext;
                    // Without content, context or a window manager, the bubble cannot be attached,
                    // and this throws instead.
                    if (content == null || (popupContext = popup.context) == null || popup.windowManager == null) {
                        throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
                    }
                    popup.popupView = content;
                    popup.lastWidth = params.width;
                    popup.lastHeight = params.height;
                    params.x = offsetX;
                    params.y = offsetY;
                    params.format = PixelFormat.RGBA_8888;
                    params.gravity = Gravity.LEFT;
                    params.width = popup.width;
                    params.height = popup.height;
                    params.packageName = popupContext.getPackageName();
                    popup.windowManager.addView(popup.popupView, params);
                }
                StatisticsHelper.getInstance(context).logEvent(
                        "cp_bigbubble_show");

                // A new auto-dismiss runnable for each bubble, posted directly and not tracked in
                // pendingTasks.
                hideBubbleTask = new ClearPopupTask();
                handler.postDelayed(hideBubbleTask, 5000);
            }
        }
    }

    /**
     * Started when the login notice is gone (or there is none), to schedule the bubble.
     */
    public interface Listener {
        /**
         * Called to begin the step that follows the login notice.
         */
        void start();
    }

    /**
     * The shake listener ShakeDetector calls back; it re-shows the float ball of its outer manager.
     */
    public class SensorCallback implements ShakeListener {
        /**
         * The same object as FloatWindowManager.this, exposed as a field.
         */
        public final FloatWindowManager outer = FloatWindowManager.this;
    }
}
