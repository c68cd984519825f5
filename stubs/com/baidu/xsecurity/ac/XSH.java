// Stand-in for the platform's security library (com.baidu.xsecurity, a native library shipped
// with the platform SDK, not served from a public Maven repository). The real library builds an
// encrypted device fingerprint ("zid"); this stand-in returns a SHA-256 digest of its inputs and
// the device id set with setDid, in hex, so equal inputs give equal tokens on one device; being
// given the device id starts the library's periodic report (m.d, rp.receiver.Receiver).
package com.baidu.xsecurity.ac;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.xsecurity.e_2;
import com.baidu.xsecurity.m.d;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XSH {
    private static String did;

    private static boolean reportArmed;

    /**
     * Takes the device id. The first call in a process also arms the periodic security report
     * (broadcast "com.b.r.p"): due one interval after the last report, at once when none was made.
     */
    public static synchronized void setDid(Context context, String deviceId) {
        did = deviceId;
        if (!reportArmed && context != null) {
            reportArmed = true;
            SharedPreferences prefs = context.getSharedPreferences("xsecurity_rp", Context.MODE_PRIVATE);
            long due = prefs.getLong("last_report", 0L) + new e_2(context).w() * 3600L * 1000L;
            d.a(context, Math.max(0L, due - System.currentTimeMillis()));
        }
    }

    /**
     * Token for data of the given type: hex SHA-256 of device id, package, app key, type and data.
     */
    public static String gzfi(Context context, String appKey, int type, String data) {
        String deviceId;
        synchronized (XSH.class) {
            deviceId = did;
        }
        String input = (deviceId == null ? "" : deviceId) + "\n"
                + (context == null ? "" : context.getPackageName()) + "\n"
                + (appKey == null ? "" : appKey) + "\n" + type + "\n" + (data == null ? "" : data);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
