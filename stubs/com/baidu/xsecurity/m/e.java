// Stand-in for the platform's security library (com.baidu.xsecurity, shipped with the platform SDK,
// not served from a public Maven repository): the report itself. The real library uploads a
// security report; this stand-in counts the rounds in the preferences ("xsecurity_rp") and logs
// them.
package com.baidu.xsecurity.m;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class e {
    private static e instance;

    private final Context context;

    private e(Context context) {
        this.context = context;
    }

    public static synchronized e a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new e(app != null ? app : context);
        }
        return instance;
    }

    /** Runs one report round. */
    public void c() {
        SharedPreferences prefs = context.getSharedPreferences("xsecurity_rp", Context.MODE_PRIVATE);
        int rounds = prefs.getInt("rounds", 0) + 1;
        prefs.edit().putInt("rounds", rounds).commit();
        Log.d("xsecurity", "report round " + rounds);
    }
}
