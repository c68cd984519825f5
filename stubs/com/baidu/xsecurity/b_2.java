// Stand-in for the platform's security library (com.baidu.xsecurity, shipped with the platform SDK,
// not served from a public Maven repository): counts the report alarms received in this process.
package com.baidu.xsecurity;

import android.util.Log;

public class b_2 {
    private static int alarms;

    public static synchronized void a() {
        alarms++;
        Log.d("xsecurity", "report alarm " + alarms);
    }
}
