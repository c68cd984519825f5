/*
 * Setters store texts and listeners and return this, so calls can be chained before show.
 * onInflateView looks up the three views by name and passes each button with its text and listener
 * to showButton. Listeners are attached as given, so a click does nothing to the dialog unless the
 * listener acts on it.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog with a text and two buttons, A and B, each shown only once its text and listener are
 * set. Like SingleButtonDialog it stays open until a listener dismisses it; the setters must run
 * before the first show, because the layout is filled when the dialog is created.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * When this is null or empty, the layout's own text stays in the content view.
     */
    public String content;
    public String buttonAText;
    public String buttonBText;
    public View.OnClickListener buttonAListener;
    public View.OnClickListener buttonBListener;
    public TextView contentView;
    public TextView buttonAView;
    public TextView buttonBView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
        this.buttonAText = text;
        this.buttonAListener = listener;
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        this.buttonBText = text;
        this.buttonBListener = listener;
        return this;
    }

    @Override
    public View onInflateView(LayoutInflater layoutInflater) {
        // Looked up by name at run time: layout bdp_dialog_confirm with txtContent, btnA, btnB.
        View dialogView = layoutInflater.inflate(SdkHelper.resolveResourceId(this.context, "bdp_dialog_confirm", "layout"),
                null);
        // The casts require txtContent, btnA and btnB to be TextViews or subclasses of TextView,
        // such as Button.
        this.contentView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "txtContent", "id"));
        this.buttonAView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "btnA", "id"));
        this.buttonBView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "btnB", "id"));

        if (!TextUtils.isEmpty(this.content)) {
            this.contentView.setText(this.content);
        }
        // For example, setButtonA with a text but a null listener leaves button A GONE.
        showButton(this.buttonAView, this.buttonAText, this.buttonAListener);
        showButton(this.buttonBView, this.buttonBText, this.buttonBListener);

        // Back and outside touches do not close the dialog; one of the buttons has to.
        setCancelable(false);
        return dialogView;
    }

    /**
     * Needs both a text and a listener. GONE, rather than INVISIBLE, means a hidden button takes
     * no room in the layout.
     */
    private static void showButton(TextView button, String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text) && listener != null) {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
