/*
 * A progress dialog for a download that cannot be dismissed by the user. onInflateView keeps
 * references to the progress bar and label, and updateProcess writes the percentage into both.
 * Calls made before the dialog is first created change nothing, because both views are still null
 * then.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadApkDialog extends BaseDialog {
    private int loadingCount;
    private Object sync = new Object();

    public DownloadApkDialog(Context context) {
        super(context, SdkHelper.getStyleId(context,"bdp_dialog_style"));
        // Neither the back key nor an outside tap closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void updateProcess(final int rate) {
        if (txtDes != null) {
            // For example, rate 42 gives the "bd_downloading" string followed by "(42%)". The
            // bar's maximum comes from the layout.
            txtDes.setText(getContext().getString(SdkHelper.resolveResourceId(getContext(), "bd_downloading","string")) + "(" + rate + "%)");
        }

        if (progressBar != null) {
            progressBar.setProgress(rate);
        }
    }
    private String des;
    private TextView txtDes;
    private ProgressBar progressBar;
    @Override
    public View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(SdkHelper.resolveResourceId(getContext(),
                "bdp_dialog_download_app_loading", "layout"), null);
        progressBar = (ProgressBar) view.findViewById(SdkHelper.resolveResourceId(getContext(),
                "progressBar", "id"));
        txtDes = (TextView) view.findViewById(SdkHelper.resolveResourceId(getContext(),
                "txtDes", "id"));
        return view;
    }
}
