/*
 * Click listener that logs a cp_login_ad_click event and opens its fixed URL in whatever app
 * handles browsable VIEW intents, mirroring LoginAdJsBridge.openBrowser but without closing any
 * dialog.
 */
package app.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.StatisticsHelper;

public class OpenUrlClickListener implements View.OnClickListener{
    public final Context context;
    public final String url;

    public OpenUrlClickListener(LoginAdDialog loginAdDialog,Context context,String url) {
        this.context=context;
        this.url=url;
    }

    @Override
    public void onClick(View v) {
        StatisticsHelper.getInstance(context).logEvent("cp_login_ad_click");
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, only intent filters decide which app opens the URL.
        it.setComponent(null);
        it.setSelector(null);
        context.startActivity(it);
    }
}
