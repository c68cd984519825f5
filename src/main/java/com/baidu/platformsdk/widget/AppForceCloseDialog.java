/*
 * A dialog that cannot be cancelled and has a single close button. The button gets a click handler
 * and is made visible only if setButtonA supplied a listener before onInflateView runs.
 * onInflateView runs from BaseDialog.onCreate, so a listener set after the first show does not
 * reach the button.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class AppForceCloseDialog extends BaseDialog{

    private String apkSize;
    public AppForceCloseDialog(Context context) {
        super(context);
        // The back key cannot dismiss it; only the supplied close listener can act.
        setCancelable(false);
    }
    @Override
    public View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(SdkHelper.resolveResourceId(context, "bdp_dialog_app_force_close", "layout"), null);
        closeBtn = view.findViewById(SdkHelper.resolveResourceId(context, "close_btn", "id"));
        // Without a listener the button keeps the visibility the layout gives it and has no
        // handler.
        if (listener != null) {
            closeBtn.setOnClickListener(this.listener);
            closeBtn.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private View closeBtn;
    private View.OnClickListener listener;
    public AppForceCloseDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

}
