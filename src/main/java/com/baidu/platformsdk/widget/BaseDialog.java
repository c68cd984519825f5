/*
 * Base class for the SDK's dialogs. onCreate builds the content through the subclass's
 * onInflateView, then calls the onInitView hook. Every show recomputes the window width from the
 * screen orientation. The class is its own OnClickListener with an empty onClick, so setClickable
 * can send clicks to a subclass's override.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;
import platform.util.MessageUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public Handler mHandler;
    public abstract View onInflateView(LayoutInflater inflater);
    public void onInitView(View view) {

    }

    public BaseDialog(Context context) {
        // The default theme is looked up by the resource name "bdp_dialog_style".
        super(context, SdkHelper.getStyleId(context,"bdp_dialog_style"));
        this.context = context;
        // The Handler is bound to the main looper, so anything posted to it runs on the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        mHandler = new Handler(this.context.getMainLooper());
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = onInflateView(LayoutInflater.from(context));
        setContentView(view);
        onInitView(view);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the width is applied to the window as it is now being shown.
        onScreenOrientationChanged();
    }

    public void onScreenOrientationChanged() {
        try {
            int orient = MessageUtil.getScreenOrientation(context);
            int width = 0;
            int padding = MessageUtil.dpToPx(context, 18.0F);
            // Orientation value 1 uses the screen height and 0 uses the width; any other value
            // leaves width at 0. For example, with value 0, a screen 1080px wide and 18dp equal to
            // 54px gives 1080 - 108 = 972.
            if (orient == 1) {
                width = MessageUtil.getScreenHeight(context) - 2 * padding;
            } else if (orient == 0) {
                width = MessageUtil.getScreenWidth(context) - 2 * padding;
            }
            this.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id is looked up under view; ids that are not found are skipped.
     */
    public void setClickable(View view, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            View v = view.findViewById(ids[i]);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

}
