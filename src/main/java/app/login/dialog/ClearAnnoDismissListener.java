/*
 * Dismiss listener that, whenever its dialog closes by any route, removes the same six
 * bdp_actionanno_* keys from PrefsHelper's preferences and then calls start on the stored
 * FloatWindowManager.Listener. Clearing happens before start, so whatever start triggers no longer
 * finds the stored announcement. Because it runs on every dismissal, a click handler that only
 * dismisses still ends up clearing these keys.
 */
package app.login.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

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
        // commit() writes synchronously and returns only once the change is stored, unlike
        // apply(); six separate editors mean six separate writes.
        SharedPreferences.Editor timeEditor= PrefsHelper.getInstance(context).prefs.edit();
        timeEditor.remove("bdp_actionanno_time");
        timeEditor.commit();
        SharedPreferences.Editor titleEditor= PrefsHelper.getInstance(context).prefs.edit();
        titleEditor.remove("bdp_actionanno_title");
        titleEditor.commit();
        SharedPreferences.Editor contentEditor= PrefsHelper.getInstance(context).prefs.edit();
        contentEditor.remove("bdp_actionanno_content");
        contentEditor.commit();
        SharedPreferences.Editor linkEditor= PrefsHelper.getInstance(context).prefs.edit();
        linkEditor.remove("bdp_actionanno_link");
        linkEditor.commit();
        SharedPreferences.Editor noticeUrlEditor= PrefsHelper.getInstance(context).prefs.edit();
        noticeUrlEditor.remove("bdp_actionanno_actionnoticeurl");
        noticeUrlEditor.commit();
        SharedPreferences.Editor actionTypeEditor= PrefsHelper.getInstance(context).prefs.edit();
        actionTypeEditor.remove("bdp_actionanno_actiontype");
        actionTypeEditor.commit();

        // callback may be null; the keys are then still cleared but nothing is started.
        if(callback != null){
            callback.start();
        }

    }
}
