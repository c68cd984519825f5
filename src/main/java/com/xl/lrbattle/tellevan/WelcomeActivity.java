/*
 * Launch screen that initializes BaiduBridge with an app id and key read from manifest metadata
 * and the configured orientation. On success it starts the next activity from StarUtils and
 * closes. On failure it shows a toast and closes.
 */
package com.xl.lrbattle.tellevan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tellevan.BaiduBridge;
import com.xl.utils.StarUtils;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBDGameSDK();
	}
	/*
	 * 百度init
	 */
	private void initBDGameSDK() {
        // Any "{s}=" text in the metadata value is removed before the id and key reach the bridge.
        String AppId = StarUtils.getObjectFromApplicationMetaData(this,"AppId").toString().replace("{s}=", "");
        String AppKey = StarUtils.getObjectFromApplicationMetaData(this,"AppKey").toString().replace("{s}=", "");
        boolean isLandScape = StarUtils.getLandscape(getApplicationContext());


		BaiduBridge.doinit(this, AppId, AppKey, isLandScape, new BaiduBridge.BaiduBridge_InitcallBack() {

			@Override
			public void initSuccess() {
				Intent next = StarUtils.GetNextActivityIntent(WelcomeActivity.this);
				// With no next activity this screen stays open.
				if (next != null) {
					startActivity(next);
					finish();
				}
			}

			@Override
			public void initError(String msg) {
				Toast.makeText(WelcomeActivity.this, "initialization failed", Toast.LENGTH_LONG).show();
				// The app is left with no screen from here after a failed init.
				finish();
			}
		});

	}
}
