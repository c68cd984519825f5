/*
 * Activity that shows one platform web view at a time and swaps it on request. onCreate registers
 * this instance as GameSdk's container and starts listening for the close broadcast. It then picks
 * a view type from the intent and hands the choice to initView, which builds the view and replaces
 * the current one. The fields currentView and currentType always describe what is on screen.
 * onDestroy undoes the registration and the receiver in reverse, releases the view, and tells the
 * app the H5 page has closed.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import app.floatwindow.FloatWebView;
import app.floatwindow.UserCenterWebView;
import app.floatwindow.FloatWindowManager;
import sdk.game.core.GameSdk;
import sdk.game.view.ContainerLauncher;
import sdk.game.view.ViewType;
import ui.AdViewBase;

/**
 * Hosts the platform's web views: the user center (UserCenterWebView, view id 308) and the
 * announcement (FloatWebView, 309). The view comes from the intent's sdk_view_id, or from its
 * function_code (10001 user center, 10002 announcement); the page from bdp_operate_url. While
 * alive it is GameSdk's container, so ContainerLauncher switches views here through initView and
 * the views close it through containerActivity. It also closes on the "com.baidu.platform.close"
 * broadcast, and announces ACTION_H5_CLOSE when gone so the float ball comes back.
 */
public class BDContainerActivity extends Activity {
    public static final String ACTION_CLOSE = "com.baidu.platform.close";
    public static final String ACTION_H5_CLOSE = "com.baidu.platform.ACTION_H5_CLOSE";

    public AdViewBase currentView;
    public ViewType currentType;
    public BroadcastReceiver closeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration happens before any view is built, so the launcher can reach this activity
        // while initView runs. onDestroy clears the registration only if it still points here, so
        // a newer container is never unhooked.
        GameSdk.getInstance().containerManager.containerActivity = this;

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        // From API 33 a runtime receiver needs an export flag. NOT_EXPORTED accepts the close
        // broadcast only from senders inside this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }

        Intent intent = getIntent();
        // sdk_view_id wins. An id that matches no ViewType.code falls through to function_code, so
        // an intent carrying only function_code 10002 opens the announcement.
        ViewType viewType = viewTypeOf(intent.getIntExtra("sdk_view_id", 0));
        if (viewType == null) {
            int functionCode = intent.getIntExtra("function_code", 0);
            if (functionCode == 10001) {
                viewType = ViewType.VT_FloatView;
            } else if (functionCode == 10002) {
                viewType = ViewType.VT_AnnounceView;
            }
        }
        // Neither extra named a supported view, so the activity closes instead of showing an empty
        // window.
        if (viewType == null) {
            finish();
            return;
        }
        initView(viewType, intent.getStringExtra("bdp_operate_url"));
    }

    /**
     * Shows the view of viewType with data (the page URL; when null, the URL of the launcher's
     * last intent, then the user-center URL of the float data). A view that can't be built leaves
     * the current one; with none shown the activity finishes.
     */
    public void initView(ViewType viewType, Object data) {
        // Fallback chain for the page URL: the argument, then bdp_operate_url from the launcher's
        // stored intent, and, for the user center only, sFloatInfo.url further down.
        if (data == null) {
            ContainerLauncher launcher = GameSdk.getInstance().containerManager;
            if (launcher.intent != null) {
                data = launcher.intent.getStringExtra("bdp_operate_url");
            }
        }
        AdViewBase view;
        if (viewType == ViewType.VT_FloatView) {
            // The cast assumes data is a String. The user-center URL replaces both null and "".
            if (TextUtils.isEmpty((String) data) && FloatWindowManager.sFloatInfo != null) {
                data = FloatWindowManager.sFloatInfo.url;
            }
            view = new UserCenterWebView(this);
        } else if (viewType == ViewType.VT_AnnounceView) {
            view = new FloatWebView(this);
        } else {
            view = null;
        }
        if (view != null) {
            view.update(data);
            // update leaves container null when it has nothing to show. reset then releases the
            // half-built view before it is dropped.
            if (view.container == null) {
                // nothing to show (the announcement has no page)
                view.reset();
                view = null;
            }
        }
        if (view == null) {
            // A failed switch keeps a working page on screen. The activity closes only when the
            // failure leaves it with nothing at all.
            if (currentView == null) {
                finish();
            }
            return;
        }
        // The old view is released only after the new one has built successfully, so a failed
        // build never leaves a blank screen.
        releaseCurrentView();
        currentView = view;
        currentType = viewType;
        setContentView(view.container);
    }

    /**
     * Recycles and resets the shown view, then clears both fields together so they stay in step.
     */
    private void releaseCurrentView() {
        if (currentView != null) {
            currentView.recycle();
            currentView.reset();
            currentView = null;
            currentType = null;
        }
    }

    @Override
    public void onDestroy() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        // The receiver is unregistered before the view goes, so no late close broadcast acts on a
        // half-torn-down activity.
        releaseCurrentView();
        ContainerLauncher launcher = GameSdk.getInstance().containerManager;
        if (launcher.containerActivity == this) {
            launcher.containerActivity = null;
        }
        // setPackage restricts the close notice to this app's own receivers.
        sendBroadcast(new Intent(ACTION_H5_CLOSE).setPackage(getPackageName()));
        super.onDestroy();
    }

    /**
     * Linear scan over ViewType.values(). The first type whose code matches is returned, and null
     * when none does.
     */
    private static ViewType viewTypeOf(int code) {
        for (ViewType type : ViewType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
