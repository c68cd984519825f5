/*
 * onInflateView reads title, content, buttonText and buttonListener once, when it builds the
 * layout, so values set after that are not shown. The view references are kept in fields for later
 * access. onScreenOrientationChanged resets the window width from the current orientation and
 * keeps the height to its content.
 */
package app.ui.dialog;

import platform.util.MessageUtil;
import app.res.SdkHelper;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.platformsdk.widget.BaseDialog;

/**
 * Dialog with a title, linkified text and one optional button, which stays open until code
 * dismisses it.
 */
public class SingleButtonDialog extends BaseDialog {

    public String title;
    public String content;
    public String buttonText;
    public TextView titleView;
    public TextView contentView;
    public TextView buttonView;
    public View.OnClickListener buttonListener;

    @Override
    public View onInflateView(LayoutInflater layoutInflater) {
        // Resource ids are looked up by name at runtime, so the layout and view ids must keep
        // these exact names.
        View dialogView = layoutInflater.inflate(SdkHelper.resolveResourceId(this.context, "bdp_dialog_sure", "layout"),
                null);

        // The lookups are cast without checks, so each of these ids must name a TextView in the
        // layout.
        this.titleView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "txtTitle", "id"));
        this.contentView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "txtContent", "id"));
        this.buttonView = (TextView) dialogView.findViewById(SdkHelper.resolveResourceId(this.context, "btnA", "id"));

        // An empty or null title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }

        if (!TextUtils.isEmpty(this.content)) {
            // The link mask has to be set before setText, because the text is scanned for phone
            // numbers when it is set.
            this.contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            this.contentView.setText(this.content);
        }

        // The button is shown only when both its text and its listener are set. Otherwise its
        // visibility stays as the layout defines it.
        if (!TextUtils.isEmpty(this.buttonText) && this.buttonListener != null) {
            this.buttonView.setText(this.buttonText);
            // Clicks go only to the given listener; nothing here dismisses the dialog.
            this.buttonView.setOnClickListener(this.buttonListener);
            this.buttonView.setVisibility(View.VISIBLE);
        }

        // Back and outside touches do not close the dialog.
        setCancelable(false);
        return dialogView;
    }

    /**
     * Only hands the context on; the content fields start null until set.
     */
    public SingleButtonDialog(Context context) {
        super(context);
    }

    @Override
    public void onScreenOrientationChanged() {
        // The dialog width is the chosen screen side less 25dp of margin on each side. For
        // example, if 25dp is 75px, a 1080px side gives 930px. Any orientation value other than 1
        // or 0 leaves the width at 0.
        int orientation = MessageUtil.getOrientation(this.context);
        int screenPadding = MessageUtil.dpToPx(this.context, 25.0f);
        int dialogWidth = 0;

        if (orientation == 1) {
            int screenWidth = MessageUtil.getScreenWidth(this.context);
            dialogWidth = screenWidth - 2 * screenPadding;
        } else if (orientation == 0) {
            int screenHeight = MessageUtil.getScreenHeight(this.context);
            dialogWidth = screenHeight - 2 * screenPadding;
        }

        Window window = getWindow();
        // setLayout replaces both dimensions, and WRAP_CONTENT keeps the height to the inflated
        // content.
        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
