/*
 * Handles a broadcast with action "com.b.r.p" and ignores a null intent, an empty action or any
 * other action. For that action it reads an hour count from e_2, calls b_2.a, hands the count to
 * d.a in milliseconds, then calls e.a(context).c. Last, it stores the current time through e_2.b.
 * Any Throwable is caught and passed on to d.a().
 */
package com.baidu.xsecurity.rp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.xsecurity.b_2;
import com.baidu.xsecurity.e_2;
import com.baidu.xsecurity.m.d;
import com.baidu.xsecurity.m.e;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equals("com.b.r.p")) {
                    e_2 instance = new e_2(context);
                    // Value is in hours and is multiplied in long arithmetic:
                    // 24 gives 86,400,000 ms.
                    int reportTime = instance.w();
                    new StringBuilder().append(reportTime);
                    b_2.a();
                    // reportTime is in hours
                    d.a(context, reportTime * 3600L * 1000L);
                    e.a(context).c();
                    // The time is stored only after every earlier step has returned, so a throw
                    // before this point leaves the old timestamp in place.
                    instance.b(System.currentTimeMillis());
                }
            } catch (Throwable e) {
                d.a();
            }
        }
    }
}
