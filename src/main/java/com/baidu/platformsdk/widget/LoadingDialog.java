/*
 * Shows a loading box whose text comes from textResId. loadStatusShow stores the id and applies it
 * at once when the view exists, and onInflateView applies the stored id when the view is first
 * built, so the text is right whichever runs first. Showing is skipped for a finishing activity or
 * a box already up, and hiding dismisses only a box that is showing.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Modal "loading" box shown while a request runs. loadStatusShow shows it (again) with a text,
 * loadStatusHide closes it; both may be called any number of times.
 */
public class LoadingDialog extends BaseDialog {

    public Activity activity;
    public TextView textView;
    /**
     * String resource shown in the box; null or 0 shows bdp_dialog_loading.
     */
    public Integer textResId;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Back and outside touches do not close it: the request that opened it does.
        setCancelable(false);
    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        // Looked up by name at run time: layout bdp_dialog_loading with the TextView txtLoading.
        View view = inflater.inflate(SdkHelper.resolveResourceId(context, "bdp_dialog_loading", "layout"), null);
        this.textView = (TextView) view.findViewById(SdkHelper.resolveResourceId(context, "txtLoading", "id"));
        applyText();
        return view;
    }

    /**
     * Shows the box with the given string resource, or the default loading text for null.
     */
    public void loadStatusShow(Integer textResId) {
        // Stored before the finishing check, so the text is kept even when the box is not shown.
        this.textResId = textResId;
        applyText();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // A second call while the box is showing only changes its text.
        if (!isShowing()) {
            show();
        }
    }

    public void loadStatusHide() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void applyText() {
        // Before the first inflate there is no view yet; onInflateView calls this again.
        if (textView == null) {
            return;
        }
        // Null becomes 0, which then falls back to bdp_dialog_loading below.
        int resId = textResId != null ? textResId.intValue() : 0;
        if (resId == 0) {
            resId = SdkHelper.resolveResourceId(context, "bdp_dialog_loading", "string");
        }
        // If the lookup also yields 0, setText is skipped and the layout's own text stays.
        if (resId != 0) {
            textView.setText(resId);
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        // Keeps the box sized to its content after a rotation.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
