/*
 * Hosts a payment screen. onCreate inflates the "bdp_blank" layout and wraps its root in a
 * PageStack. It then makes a GooglePayController the current page, passing it the launching
 * intent's extras. getViewControllerManager returns that same stack, so it is null until onCreate
 * has run.
 */
package com.baidu.platformsdk.googlepay;

import app.account.auth.LoginWatchActivity;
import app.pay.google.GooglePayController;
import app.res.SdkHelper;
import app.ui.base.PageStack;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CheckoutActivity extends LoginWatchActivity {
    public GooglePayController payController;
    public PageStack viewControllerManager;
    public static final String ORDER  = "order";
    public static final String CALLBACK_EXTRA = "callback_extra";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(SdkHelper.resolveResourceId(this,
                "bdp_blank", "layout"), null);
        setContentView(contentView);
        // The root view given to setContentView is also the container the PageStack puts its pages
        // into.
        viewControllerManager = new PageStack(this, (ViewGroup)contentView);
        // The controller is built around the stack it is shown in, so the stack has to exist
        // first.
        payController = new GooglePayController(viewControllerManager);
        // May be null when the intent carries no extras; it is passed on unchanged.
        Bundle extras = getIntent().getExtras();
        viewControllerManager.replace(payController, extras);
    }

    @Override
    public PageStack getViewControllerManager() {
        return viewControllerManager;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
