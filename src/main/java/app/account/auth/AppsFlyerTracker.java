/*
 * Logs attribution results from the AppsFlyer SDK. The listener field implements its conversion
 * callbacks: success and app-open callbacks print every key/value pair at debug level, and failure
 * callbacks print the error text. Holder gives one shared tracker.
 */
package app.account.auth;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

// Logs AppsFlyer conversion and attribution data.
public final class AppsFlyerTracker {

    //  Instantiate listener
    public AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Each value is looked up again by its key, so entries appear in the map's own
            // iteration order, all under the tag LOG_TAG.
            for (String attrName : conversionData.keySet())
                Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
        }
        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
        }
        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet())
                Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
        }
        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
        }
    };

    /**
     * Holder-class idiom: instance is built the first time Holder is touched, and JVM class
     * initialisation makes that happen once.
     */
    public static class Holder {
        public static final AppsFlyerTracker instance = new AppsFlyerTracker();
    }
}
