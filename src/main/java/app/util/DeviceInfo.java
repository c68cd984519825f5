/*
 * Holds one shared TelephonyManager field, null until some caller assigns it.
 */
package app.util;

import android.telephony.TelephonyManager;

public final class DeviceInfo {

    public static TelephonyManager telephonyManager;


}
