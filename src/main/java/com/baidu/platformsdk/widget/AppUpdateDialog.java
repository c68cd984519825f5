/*
 * An update prompt that shows the formatted download size in a coloured HTML span, plus an
 * optional install button. onInflateView reads the size, the listener and the force flag once,
 * during the dialog's first onCreate. setApkSize, setButtonA and setForce therefore have to be
 * called before the first show. Force mode turns off cancelling and hides the close button;
 * otherwise close just dismisses.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

public class AppUpdateDialog extends BaseDialog {
    private boolean force = false;
    private View closeBtn;
    private View installBtn;
    private String apkSize;
    private TextView txtContent;
    public AppUpdateDialog(Context context) {
        super(context);
    }
    /**
     * Picks the largest unit whose value stays at or above 1. It rounds half up to two
     * decimals. For example, 1536 gives "1.50K" and 5242880 gives "5.00M". Below 1024 the raw
     * double is printed, so 500 gives "500.0Byte".
     */
    private static String getFormatSize(double size) {
        // size and quotient take turns holding the next unit's value. At each level the value just
        // produced is compared with 1.
        double quotient = size / 1024.0D;
        if (quotient < 1.0D) {
            return size + "Byte";
        } else {
            size = quotient / 1024.0D;
            if (size < 1.0D) {
                // The BigDecimal is built from the double's decimal string, so half-up rounding
                // works on the digits as printed rather than on the binary value.
                BigDecimal kiloBytes = new BigDecimal(Double.toString(quotient));
                return kiloBytes.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                quotient = size / 1024.0D;
                if (quotient < 1.0D) {
                    BigDecimal megaBytes = new BigDecimal(Double.toString(size));
                    return megaBytes.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    size = quotient / 1024.0D;
                    if (size < 1.0D) {
                        BigDecimal gigaBytes = new BigDecimal(Double.toString(quotient));
                        return gigaBytes.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
                    } else {
                        // Above gigabytes the value is always shown in T, however large. For
                        // example, 2^50 bytes gives "1024.00T".
                        BigDecimal teraBytes = new BigDecimal(String.valueOf(size));
                        return teraBytes.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
                    }
                }
            }
        }
    }

    public AppUpdateDialog setApkSize(double size){
        // The size is in bytes and is formatted once, here, into the string the content text
        // shows.
        this.apkSize = getFormatSize(size);
        return this;
    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(SdkHelper.resolveResourceId(context, "bdp_dialog_app_update", "layout"), null);
        txtContent = (TextView) view.findViewById(SdkHelper.resolveResourceId(context, "content_txt", "id"));
        installBtn = view.findViewById(SdkHelper.resolveResourceId(context, "install_btn", "id"));
        closeBtn = view.findViewById(SdkHelper.resolveResourceId(context, "bdp_dialog_app_update_close", "id"));
        // The HTML is only for the coloured font span around the size.
        String html = "(资源大小为<font color='#E69153'>"+apkSize+"</font>，建议在wifi网络下更新)";
        txtContent.setText(Html.fromHtml(html));

        if (listener != null) {
            // The install button is wired and shown only when a listener was set.
            installBtn.setOnClickListener(this.listener);
            installBtn.setVisibility(View.VISIBLE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses; no callback is made.
                dismiss();
            }
        });

        // force is read at inflate time, so changing it after the first show has no effect.
        if(force){
            setCancelable(false);
            closeBtn.setVisibility(View.GONE);
        }
        return view;
    }
    private View.OnClickListener listener;
    public AppUpdateDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
    public AppUpdateDialog setForce(boolean force) {
        this.force = force;
        return this;
    }

}
