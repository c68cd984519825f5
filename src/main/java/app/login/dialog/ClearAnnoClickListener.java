package app.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.util.PrefsHelper;

public class ClearAnnoClickListener implements View.OnClickListener{

    public final Context context;
    public final Dialog dialog;

    public ClearAnnoClickListener(LoginAdDialog loginAdDialog,Context context, Dialog dialog) {
        this.context=context;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor1 = PrefsHelper.getInstance(context).prefs.edit();
        editor1.remove("bdp_actionanno_time");
        editor1.commit();
        SharedPreferences.Editor editor2 = PrefsHelper.getInstance(context).prefs.edit();
        editor2.remove("bdp_actionanno_title");
        editor2.commit();
        SharedPreferences.Editor editor3 = PrefsHelper.getInstance(context).prefs.edit();
        editor3.remove("bdp_actionanno_content");
        editor3.commit();
        SharedPreferences.Editor editor4 = PrefsHelper.getInstance(context).prefs.edit();
        editor4.remove("bdp_actionanno_link");
        editor4.commit();
        SharedPreferences.Editor editor5 = PrefsHelper.getInstance(context).prefs.edit();
        editor5.remove("bdp_actionanno_actionnoticeurl");
        editor5.commit();
        SharedPreferences.Editor editor6 = PrefsHelper.getInstance(context).prefs.edit();
        editor6.remove("bdp_actionanno_actiontype");
        editor6.commit();

        dialog.dismiss();
    }
}
