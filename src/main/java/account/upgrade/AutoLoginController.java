/*
 * Page shown while a saved account signs in automatically. It inflates the layout and keeps
 * references to the views it needs, and it holds the state that the login tasks, the dot animator
 * and the button listeners read and write. The cancelled flag is the shared gate: whichever of
 * them sets it first wins, and later runs see it set and do nothing. The request in flight is kept
 * in loginRequest so that release can cancel it when the page is torn down.
 */
package account.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.request.Cancelable;
import app.common.state.AppState.AppStateHolder;
import app.ui.base.PageController;
import app.ui.base.PageStack;
import app.res.SdkHelper;

public class AutoLoginController extends PageController {
    public boolean autoLoginEnabled = false;
    public LinearLayout accountLayout;
    public View autoLoginBody;
    public View changeAccountButton;
    /**
     * Set when a login attempt starts or the user leaves the page; it also ends
     * LoadingDotsAnimator's loop.
     */
    public boolean cancelled = false;
    public TextView loadingDotsText;
    public TextView loadingText;
    /**
     * Runner for the current auto-login request, assigned by AutoLoginTask and reset to null in
     * release.
     */
    public Cancelable loginRequest;
    public TextView loginTypeText;

    /** Delivers a result no sooner than one second after the callback was created. */
    public abstract class DelayedCallback {
        public long startTime = SystemClock.elapsedRealtime();

        public abstract void onResult(int code, String message, Object result);

        /**
         * Pads the wait to one second. If 300 ms have passed, onResult runs 700 ms later through a
         * Handler on the calling thread's looper; if 1000 ms or more have passed, it runs at once.
         */
        public void dispatchResult(final int code, final String message, final Object result) {
            long elapsed = SystemClock.elapsedRealtime() - this.startTime;
            if (1000 - elapsed > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DelayedCallback.this.onResult(code, message, result);
                    }
                }, 1000 - elapsed);
            } else {
                onResult(code, message, result);
            }
        }
    }

    public AutoLoginController(PageStack pageStack) {
        super(pageStack);
    }

    @Override
    public View createView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(SdkHelper.resolveResourceId(activity, "bdp_view_controller_account_login_auto", "layout"), null);
        this.accountLayout = (LinearLayout) view.findViewById(SdkHelper.resolveResourceId(activity, "lin_account", "id"));
        this.loginTypeText = (TextView) view.findViewById(SdkHelper.resolveResourceId(activity, "txt_login_type", "id"));
        this.loadingText = (TextView) view.findViewById(SdkHelper.resolveResourceId(activity, "txt_now_logining", "id"));
        this.loadingDotsText = (TextView) view.findViewById(SdkHelper.resolveResourceId(this.host.activity, "txt_now_logining_point", "id"));
        this.changeAccountButton = view.findViewById(SdkHelper.resolveResourceId(activity, "btn_change_account", "id"));
        this.autoLoginBody = view.findViewById(SdkHelper.resolveResourceId(activity, "auto_login_body", "id"));
        return view;
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
    }

    @Override
    public void release() {
        super.release();
        // Cancelling and dropping the request keeps a late reply from arriving after the page is
        // released.
        if (this.loginRequest != null) {
            this.loginRequest.cancel();
            this.loginRequest = null;
        }
    }

    /**
     * Does nothing when no login type is stored. Otherwise it hides the keyboard, pops the top
     * page and pushes a PhoneLoginView built with that login type.
     */
    public final void loginWithSavedAccount() {
        String loginType = AppStateHolder.instance.loginType;
        if (!TextUtils.isEmpty(loginType)) {
            PhoneLoginView view = new PhoneLoginView(this.host, loginType);
            PageStack stack = this.host;
            stack.hideKeyboard();
            stack.popCount(1);
            stack.push(view, null);
        }
    }

    /**
     * Makes the body, the change-account button and the account area visible, and sets the loading
     * caption from a string resource.
     */
    public void showAutoLoginState() {
        this.autoLoginBody.setVisibility(View.VISIBLE);
        this.changeAccountButton.setVisibility(View.VISIBLE);
        this.accountLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText(SdkHelper.resolveResourceId(getContext(), "bdp_account_autologin_now_logining", "string"));
    }
}
