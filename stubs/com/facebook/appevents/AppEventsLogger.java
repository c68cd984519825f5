// Stand-in for the Facebook SDK app events (com.facebook.android:facebook-core): served as an AAR,
// but it needs its own manifest, resources and a chain of further AARs this build does not merge.
// It keeps what the SDK would upload: every event is logged (tag "AppEventsLogger"), in order.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    /** Counts an app activation, as the SDK does when the app comes up. */
    public static void activateApp(Application application) {
        new AppEventsLogger(application).log("fb_mobile_activate_app", new Bundle());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, parameters != null ? parameters : new Bundle());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        params.putDouble("_valueToSum", purchaseAmount.doubleValue());
        log(AppEventsConstants.EVENT_NAME_PURCHASED, params);
    }

    /**
     * Writes the event to the log at once and uploads nothing; the Facebook SDK batches events and
     * sends them to its servers.
     */
    private void log(String eventName, Bundle params) {
        StringBuilder sb = new StringBuilder(eventName).append(" {");
        String sep = "";
        for (String key : params.keySet()) {
            sb.append(sep).append(key).append('=').append(params.get(key));
            sep = ", ";
        }
        String line = sb.append("} app=").append(packageName).toString();
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, line);
        }
        Log.i(TAG, "event " + line);
    }

}
