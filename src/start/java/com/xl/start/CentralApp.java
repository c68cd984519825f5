package com.xl.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.baidu.gamesdk.impl.CentralService;
import com.baidu.gamesdk.impl.TempActivity;

import org.robolectric.Robolectric;

/**
 * Android's part for the central SDK app: installs its stand-in (stubs/com/baidu/gamesdk/impl) on
 * the device as an app of its own, with its TempActivity and its service, which answers binds with
 * its binder. The start does so with CENTRAL_APP=on; tests call install.
 */
public final class CentralApp {
    private CentralApp() {
    }

    public static void install(Application app) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = CentralService.PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = CentralService.PACKAGE;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = CentralService.PACKAGE;
        activity.name = TempActivity.class.getName();
        activity.exported = true;
        activity.applicationInfo = pkg.applicationInfo;
        ServiceInfo service = new ServiceInfo();
        service.packageName = CentralService.PACKAGE;
        service.name = CentralService.class.getName();
        service.exported = true;
        service.applicationInfo = pkg.applicationInfo;
        pkg.activities = new ActivityInfo[] {activity};
        pkg.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName component = new ComponentName(CentralService.PACKAGE, service.name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(CentralService.ACTION));
        Intent bind = new Intent(CentralService.ACTION).setPackage(CentralService.PACKAGE);
        IBinder binder = Robolectric.buildService(CentralService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }
}
