/*
 * Activity that hosts the real-name flow on a blank layout and turns its outcome into the common
 * result extras. onCreate builds the page stack and the controller, copies the two intent options
 * into the controller, and only then starts it. The controller reports back through onAuthResult,
 * which maps its values to one code the starter reads.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.auth.BaseActivity;
import app.account.auth.h5.AuthFlowController;
import app.res.SdkHelper;
import app.ui.base.PageStack;

/**
 * Real-name check of the session user. Hosts AuthFlowController, which queries the state
 * (act 55) and shows the server's H5 page when needed. Extras: "bundle_key_login_flow" (true
 * after a login, false before paying) and "bundle_key_auth_type". The result is 0 when the flow
 * may go on; otherwise the flow's flag (1 refused, 2 cashier closed, or the request's error
 * code) with the error text, and the flag again under "intent_key_auth_flag".
 */
public class AuthenticateActivity extends BaseActivity implements AuthFlowController.AuthFlowHost {

    public PageStack pageStack;
    public AuthFlowController authFlow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(SdkHelper.resolveResourceId(this, "bdp_blank", "layout"), null);
        setContentView(contentView);
        pageStack = new PageStack(this, (ViewGroup) contentView);
        authFlow = new AuthFlowController(pageStack, this);
        // The flow defaults to true, the login case, when the extra is missing. authType defaults
        // to 0.
        authFlow.loginFlow = getIntent().getBooleanExtra("bundle_key_login_flow", true);
        authFlow.authType = getIntent().getIntExtra("bundle_key_auth_type", 0);
        // The options are copied first so the flow starts with them in place.
        authFlow.startAuth();
    }

    @Override
    public void onAuthResult(int failed, int flag, String error) {
        // Example mapping: failed 0 gives 0 whatever the flag is. Failed 1 with flag 2 gives 2.
        // Failed 1 with flag 0 gives -1, so a failure never comes back as 0.
        int code = 0;
        if (failed != 0) {
            code = flag != 0 ? flag : -1;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", error);
        // The cast picks the Parcelable overload of putExtra, because a bare null would be
        // ambiguous between overloads.
        intent.putExtra("intent_key_callback_extradata", (Parcelable) null);
        intent.putExtra("intent_key_auth_flag", flag);
        // The result is always RESULT_OK, so starters must read the code extra rather than
        // resultCode to see a failure.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public PageStack getViewControllerManager() {
        return pageStack;
    }
}
