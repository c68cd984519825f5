/*
 * Lets subclasses pass activity results, back presses and resumes to a PageStack by overriding
 * getViewControllerManager. The base returns null, and each handler then only runs the Activity
 * default.
 */
package app.account.auth;

import android.app.Activity;
import android.content.Intent;

import app.ui.base.PageStack;

/**
 * Plain Activity base of the SDK pages. When the activity shows a PageStack, activity results,
 * back presses and resumes are handed to it.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The page stack this activity shows, or null when it has none.
     */
    public PageStack getViewControllerManager() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then the stack sees the result.
        super.onActivityResult(requestCode, resultCode, data);
        PageStack stack = getViewControllerManager();
        if (stack != null) {
            stack.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The top page may consume back or be popped. When no page is left the activity finishes,
     * which the starter sees as RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        PageStack stack = getViewControllerManager();
        // When no stack is shown, back goes straight to the Activity default.
        if (stack != null && stack.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Activity requires super.onResume() to be called; the stack resumes after it.
        super.onResume();
        PageStack stack = getViewControllerManager();
        if (stack != null) {
            stack.onResume();
        }
    }
}
