// Stand-in for the platform's device id library (com.baidu.android.common.util.DeviceId, the CUID
// jar shipped with the platform SDK, not served from a public Maven repository): the device id is
// the upper-case hex MD5 of the device's ANDROID_ID and the package name, the CUID that id plus
// "|0" (no IMEI part).
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DeviceId {

    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String input = (androidId == null ? "" : androidId) + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCUID(Context context) {
        return getDeviceID(context) + "|0";
    }
}
