/*
 * Forwards analytics calls to the Facebook SDK's app events. Init keeps the Application, activates
 * the app and turns on automatic event logging. SendAuto maps the app's event names to Facebook's
 * standard ones, and SendPurchase logs a priced purchase. Send and the activity hooks do nothing
 * here.
 */
package com.ixvinia.analytics.facebook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalytics implements Analytics {
	private AppEventsLogger logger;
	private Application application;
	@Override
	public void onCreate(Activity context) {
		
	}

	@Override
	public void onResume(Activity context) {
		
	}

	@Override
	public void Init(Application application) {
		this.application = application;
		AppEventsLogger.activateApp(application);
		// Automatic logging lets the SDK record its own events in addition to the ones sent here.
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		
		// Debug mode is set only when the meta-data value's text is exactly "1".
		boolean Analytics_Debug = String.valueOf(StarUtils.getObjectFromApplicationMetaData(application,"Analytics_Debug")).equals("1");
		if( Analytics_Debug)
		{
			FacebookSdk.setIsDebugEnabled(Analytics_Debug);
		}
	}

	@Override
	public void Send(String eventName, String jsondata) {
		
		
	}

	@Override
	public String getFlag() {
		return "facebook";
	}

	@Override
	public void SendAuto(String eventName, StarExtendDataInfo extendInfo) { 
		Bundle params = new Bundle();
		
		// Unmatched names are logged as given, with an empty Bundle.
		if(("RegistrationComplete").equals(eventName)) 
		{
			eventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
		}
		else if(("CheckoutStart").equals(eventName)) 
		{
			eventName = AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
		}
		else if(("LevelAchieved").equals(eventName)) 
		{
			// "LevelAchieved" becomes the custom name "fb_level". Only the incoming name
			// "fb_mobile_level_achieved" maps to Facebook's standard achieved-level event, and
			// both carry userLv as the level.
			eventName = "fb_level";
			params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, extendInfo.userLv);
		}
		else if(("fb_mobile_level_achieved").equals(eventName)) 
		{
			eventName = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
			params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, extendInfo.userLv);
		}
		else if(("Achievement").equals(eventName)) 
			eventName = AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
		else if(("TutorialComplete").equals(eventName)) 
			eventName = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
		else if(("AddPaymentInfo").equals(eventName)) 
			eventName = AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO;
		

		
		// A new logger is built for each event from the stored Application, so Init must have run.
		AppEventsLogger eventsLogger = AppEventsLogger.newLogger(application);
		eventsLogger.logEvent(eventName, params);
	}

	@Override
	public void SendPurchase(StarExtendDataInfo extendInfo) {
		if( extendInfo.purchase_price == null || extendInfo.purchase_price.equals(""))
			return ;
		
		String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
		
		AppEventsLogger eventsLogger = AppEventsLogger.newLogger(application);
		// The price goes through a double into BigDecimal, so "4.99" becomes 4.99. A non-numeric
		// price throws NumberFormatException, and Currency.getInstance throws
		// IllegalArgumentException unless the meta-data value is an ISO 4217 code.
		BigDecimal bd = BigDecimal.valueOf( Double.parseDouble( extendInfo.purchase_price ) );
		eventsLogger.logPurchase(bd, Currency.getInstance(ANALYTICS_CURRENCY));
	}

	
}
