/*
 * Application class that forwards attachBaseContext and onCreate to StarUtil, passing itself
 * instead of the incoming base context.
 */
package com.xl.activity;

import android.app.Application;
import android.content.Context;

import com.melvovo.starutil.StarUtil;

public class StarApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		StarUtil.onCreate(this);
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		StarUtil.attachBaseContext(this);
	}
}
