// Stand-in for the platform's security library (com.baidu.xsecurity, shipped with the platform SDK,
// not served from a public Maven repository): the report settings kept in the app's preferences
// ("xsecurity_rp"): the report interval in hours (24 unless set) and the time of the last report.
package com.baidu.xsecurity;

import android.content.Context;
import android.content.SharedPreferences;

public class e_2 {
    private final SharedPreferences prefs;

    public e_2(Context context) {
        prefs = context.getSharedPreferences("xsecurity_rp", Context.MODE_PRIVATE);
    }

    /** Report interval in hours. */
    public int w() {
        return prefs.getInt("interval_hours", 24);
    }

    /** Stores the time (ms) of the last report. */
    public void b(long time) {
        prefs.edit().putLong("last_report", time).commit();
    }
}
