/*
 * Startup hooks for an Application, plus a metadata lookup. onCreate asks MiitHelper for device
 * IDs and keeps the supplier from its callback in idSupplier, which Device reads later. It then
 * initializes WorkManager and three SDKs. attachBaseContext installs MultiDex, and getMeta reads
 * application metadata through the current Unity activity.
 */
package com.melvovo.starutil;

import android.app.Application;

import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.ixvinia.Bugly;
import com.ixvinia.advertising.TrxqAdvertising;
import com.ixvinia.analytics.TrxqAnalytics;
import com.unity3d.player.UnityPlayer;
import com.xl.utils.MiitHelper;
import com.xl.utils.StarUtils;

public class StarUtil {

	/**
	 * Stays null until the MiitHelper callback runs; Device.GetDeviceId falls back to another ID
	 * while it is unset.
	 */
	public static IdSupplier idSupplier;

	public static void onCreate(final Application app) {
		try {
			MiitHelper miithelp = new MiitHelper(new MiitHelper.AppIdsUpdater() {
				@Override
				public void OnIdsAvalid( boolean isSupport, IdSupplier _supplier) {
					idSupplier = _supplier;
				}
			});
			miithelp.getDeviceIds(app);
		}
		catch (Exception e)
		{
			System.out.println(">>>>>>>>>>>>>>>>>>>>异常提示，不会引起闪退>>>>>>>>>>>>>>>>>>>>>>>");
			e.printStackTrace();
		}

		// No merged manifest starts WorkManager here: the app does, once per process.
		try {
			// The IllegalStateException from a repeat initialization is swallowed.
			WorkManager.initialize(app, new Configuration.Builder().build());
		}
		catch (IllegalStateException e)
		{
		}

		Bugly.Init(app);
		TrxqAdvertising.Init(app);
		TrxqAnalytics.Init(app);
	}
	public static void attachBaseContext(final Application app) {
		try {
			MultiDex.install(app);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getMeta(String key) {
		Object val = StarUtils.getObjectFromApplicationMetaData(UnityPlayer.currentActivity,key);
		if(val == null)
			return "";
		return val.toString();
	}
}
