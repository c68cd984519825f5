// Stand-in for the AppsFlyer SDK (see AppsFlyerLib): the names of in-app event parameters.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String PRICE = "af_price";
    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";
    public static final String LEVEL = "af_level";
}
