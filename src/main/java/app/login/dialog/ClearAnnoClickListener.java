/*
 * Click handler that removes the six stored announcement entries (time, title, content, link,
 * notice URL, action type) from PrefsHelper's preferences file and then dismisses its dialog. Each
 * key is removed through its own editor and committed synchronously, so the file is already
 * updated when dismiss runs and any dismiss listener reading those keys finds them gone.
 * ClearAnnoDismissListener removes the same keys, so both routes leave the same stored state.
 */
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
        // PrefsHelper.getInstance keeps the first Context it ever received, so this context only
        // matters if no PrefsHelper exists yet.
        SharedPreferences.Editor timeEditor = PrefsHelper.getInstance(context).prefs.edit();
        timeEditor.remove("bdp_actionanno_time");
        timeEditor.commit();
        SharedPreferences.Editor titleEditor = PrefsHelper.getInstance(context).prefs.edit();
        titleEditor.remove("bdp_actionanno_title");
        titleEditor.commit();
        SharedPreferences.Editor contentEditor = PrefsHelper.getInstance(context).prefs.edit();
        contentEditor.remove("bdp_actionanno_content");
        contentEditor.commit();
        SharedPreferences.Editor linkEditor = PrefsHelper.getInstance(context).prefs.edit();
        linkEditor.remove("bdp_actionanno_link");
        linkEditor.commit();
        SharedPreferences.Editor noticeUrlEditor = PrefsHelper.getInstance(context).prefs.edit();
        noticeUrlEditor.remove("bdp_actionanno_actionnoticeurl");
        noticeUrlEditor.commit();
        SharedPreferences.Editor actionTypeEditor = PrefsHelper.getInstance(context).prefs.edit();
        actionTypeEditor.remove("bdp_actionanno_actiontype");
        actionTypeEditor.commit();

        // Dismissal comes last, so the keys are cleared before the dialog's own dismiss listener
        // fires.
        dialog.dismiss();
    }
}
