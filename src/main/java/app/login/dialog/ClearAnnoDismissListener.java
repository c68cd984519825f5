package app.login.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.floatwindow.DelayedStarter;
import app.floatwindow.FloatWindowManager;
import app.util.PrefsHelper;

public class ClearAnnoDismissListener implements DialogInterface.OnDismissListener{

    public final Context context;
    public final FloatWindowManager.Listener callback;

    public ClearAnnoDismissListener(LoginAdDialog loginAdDialog,Context context, FloatWindowManager.Listener callback) {
        this.context=context;
        this.callback=callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SharedPreferences.Editor editor1= PrefsHelper.getInstance(context).prefs.edit();
        editor1.remove("bdp_actionanno_time");
        editor1.commit();
        SharedPreferences.Editor editor2= PrefsHelper.getInstance(context).prefs.edit();
        editor2.remove("bdp_actionanno_title");
        editor2.commit();
        SharedPreferences.Editor editor3= PrefsHelper.getInstance(context).prefs.edit();
        editor3.remove("bdp_actionanno_content");
        editor3.commit();
        SharedPreferences.Editor editor4= PrefsHelper.getInstance(context).prefs.edit();
        editor4.remove("bdp_actionanno_link");
        editor4.commit();
        SharedPreferences.Editor editor5= PrefsHelper.getInstance(context).prefs.edit();
        editor5.remove("bdp_actionanno_actionnoticeurl");
        editor5.commit();
        SharedPreferences.Editor editor6= PrefsHelper.getInstance(context).prefs.edit();
        editor6.remove("bdp_actionanno_actiontype");
        editor6.commit();

        if(callback != null){
            ((DelayedStarter) callback).start();
        }

    }
}
