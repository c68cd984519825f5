package com.ixvinia;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.xl.utils.StarUtils;

public class Bugly {

    public static void Init(Application app){
        // The key only needs to exist, whatever its value. BUGLY_APPID must then be present, or
        // toString throws.
        Object  OPEN_BUGLY = StarUtils.getObjectFromApplicationMetaData(app,"OPEN_BUGLY");
        if(OPEN_BUGLY!=null){
            String BUGLY_APPID = StarUtils.getObjectFromApplicationMetaData(app,"BUGLY_APPID").toString();
            // A setting may point the reports at another server (this machine, where no other is reached).
            Object BUGLY_SERVER_URL = StarUtils.getObjectFromApplicationMetaData(app,"BUGLY_SERVER_URL");
            if(BUGLY_SERVER_URL!=null){
                CrashReport.setServerUrl(BUGLY_SERVER_URL.toString());
            }
            CrashReport.initCrashReport(app.getApplicationContext(), BUGLY_APPID, true);
        }
    }
}
