// Stand-in for the AppsFlyer SDK (see AppsFlyerLib): the names of the predefined in-app events.
package com.appsflyer;

public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
    public static final String ADD_PAYMENT_INFO = "af_add_payment_info";
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
