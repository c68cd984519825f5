/*
 * Activity that hosts the phone-binding pages on a blank layout. It pushes one phone page in bind
 * mode and lets that page chain on to the code and success pages through the shared page stack.
 */
package com.baidu.platformsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.upgrade.PhoneLoginView;
import app.account.auth.LoginWatchActivity;
import app.res.SdkHelper;
import app.ui.base.PageStack;

/**
 * Binds a phone number to the logged-in account: the phone page in bind mode
 * (option "4") sends the SMS code (act 66), the code page binds (act 73) and ends on the
 * bind-success page, after which closing reports 0.
 */
public class BindPhoneActivity extends LoginWatchActivity {

    public PageStack pageStack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(SdkHelper.resolveResourceId(this, "bdp_blank", "layout"), null);
        setContentView(contentView);
        pageStack = new PageStack(this, (ViewGroup) contentView);
        // Option "4" puts the phone page in bind mode. No arguments bundle is passed.
        pageStack.push(new PhoneLoginView(pageStack, "4"), null);
    }

    @Override
    public PageStack getViewControllerManager() {
        return pageStack;
    }
}
