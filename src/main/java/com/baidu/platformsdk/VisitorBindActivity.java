/*
 * Runs the guest-to-account upgrade screen. onCreate builds a PageStack on a blank layout, creates
 * the AccountUpgradePage in it and starts VisitorBindTask through a RetryTaskRunner. The static
 * isGuestForbid and current are shared with other code: showIsGuestforbidNote reads them to decide
 * whether closing is blocked and, if it is, raises the note on the live screen. The note's
 * listeners lead back into resumeUpgrade or pageEnd. Both of these clear forbidNote, so the next
 * showForbidNote builds a fresh dialog.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.upgrade.AccountUpgradePage;
import app.account.auth.LoginWatchActivity;
import app.account.auth.VisitorBackKeyListener;
import app.account.auth.VisitorBindClickListener;
import app.account.auth.VisitorBindTask;
import app.account.auth.VisitorDismissClickListener;
import app.net.request.RetryTaskRunner;
import app.res.SdkHelper;
import app.ui.base.PageStack;
import com.baidu.platformsdk.widget.ConfirmDialog;

/**
 * Guest upgrade screen: hosts AccountUpgradePage (mode from the "UPGRADE_TYPE" extra) once the
 * session and login config are ready. While the server forbids guests (isGuestForbid), closing
 * is refused with a note that offers to log in with another account.
 */
public class VisitorBindActivity extends LoginWatchActivity {

    /**
     * Set from the login response "IsGuestForbid"; null or empty when guests may play on.
     */
    public static String isGuestForbid;

    /**
     * The screen currently open, for showIsGuestforbidNote.
     */
    public static VisitorBindActivity current;

    /**
     * Holds the views of this screen and is returned by getViewControllerManager.
     */
    public PageStack pageStack;
    public AccountUpgradePage upgradePage;
    /**
     * The note built by showForbidNote, or null. While it is non-null and showing, further calls
     * do not stack a second copy.
     */
    public ConfirmDialog forbidNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the task starts, so showIsGuestforbidNote can reach this screen as soon as
        // the flow runs. onDestroy clears it only while it still points here.
        current = this;
        View contentView = LayoutInflater.from(this).inflate(SdkHelper.resolveResourceId(this, "bdp_blank", "layout"), null);
        setContentView(contentView);
        pageStack = new PageStack(this, (ViewGroup) contentView);
        // A missing extra gives mode 1.
        upgradePage = new AccountUpgradePage(pageStack, getIntent().getIntExtra("UPGRADE_TYPE", 1));
        // The page is shown by VisitorBindTask once the session and config steps succeeded.
        new RetryTaskRunner(this, new VisitorBindTask(this, this)).execute();
    }

    /**
     * Returns true, after showing the note, when guests are forbidden: the caller must then keep
     * the upgrade screen open. Returns false when closing is allowed.
     */
    public static boolean showIsGuestforbidNote(Context context) {
        if (TextUtils.isEmpty(isGuestForbid)) {
            return false;
        }
        // Read once into a local so the check and the call below use the same screen, even if
        // current changes in between.
        VisitorBindActivity activity = current;
        // With no live screen the note is skipped, but true is still returned, so closing stays
        // refused.
        if (activity != null && !activity.isFinishing()) {
            activity.showForbidNote();
        }
        return true;
    }

    /**
     * Note: "log in with another account" (VisitorBindClickListener) or "go on binding"
     * (VisitorDismissClickListener). Back is swallowed.
     */
    public final void showForbidNote() {
        // Repeated refusals while the note is up do nothing more.
        if (forbidNote != null && forbidNote.isShowing()) {
            return;
        }
        Context context = this;
        ConfirmDialog dialog = new ConfirmDialog(context);
        String note = getString(SdkHelper.resolveResourceId(context, "bdp_account_guest_forbid_note", "string"));
        dialog.setContent(note);
        dialog.setButtonA(getString(SdkHelper.resolveResourceId(context, "bdp_account_guest_forbid_login", "string")),
                new VisitorBindClickListener(this, dialog, context));
        dialog.setButtonB(getString(SdkHelper.resolveResourceId(context, "bdp_account_guest_forbid_bind", "string")),
                new VisitorDismissClickListener(this, dialog));
        dialog.setOnKeyListener(new VisitorBackKeyListener(this));
        // Stored so the check above, resumeUpgrade and pageEnd can find the dialog.
        forbidNote = dialog;
        dialog.show();
    }

    /**
     * Back to the upgrade page after the note: the page stays, only the note closes.
     */
    public final void resumeUpgrade() {
        // Only forgets the dialog; it is not dismissed here, and the page itself is untouched.
        forbidNote = null;
        pageStack.hideKeyboard();
    }

    /**
     * Ends the upgrade screen after the user chose another account: the page closes with the
     * login result, and the guest restriction no longer holds this screen open.
     */
    public final void pageEnd(Context context) {
        forbidNote = null;
        // A screen that is already closing gets no result, though forbidNote was still cleared
        // above.
        if (isFinishing()) {
            return;
        }
        // Delivers result code 0 with the text of bdp_passport_login and no data object.
        upgradePage.finishWithResult(0, context.getString(SdkHelper.resolveResourceId(context, "bdp_passport_login", "string")), null);
    }

    @Override
    public PageStack getViewControllerManager() {
        return pageStack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have set current in its own onCreate, so it is cleared only
        // if it still refers to this one.
        if (current == this) {
            current = null;
        }
    }
}
