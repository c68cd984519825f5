/*
 * Registers a second package named CentralService.PACKAGE in Robolectric's shadow package manager,
 * with a TempActivity and a CentralService that answers CentralService.ACTION. It then builds that
 * service once and ties its onBind binder to the bind intent, so the app's bindService with an
 * equal intent is handed this binder and connected to the component. Everything happens on shadows
 * of the given Application. It must run before the app first looks for the package or binds, so
 * the caller installs it before launching.
 */
package com.xl.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.baidu.gamesdk.impl.CentralService;
import com.baidu.gamesdk.impl.TempActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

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
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The applicationInfo's packageName must match, or lookups through the package manager
        // would not find the application.
        packages.installPackage(pkg);
        packages.addActivityIfNotPresent(new ComponentName(CentralService.PACKAGE, TempActivity.class.getName()));
        ComponentName component = new ComponentName(CentralService.PACKAGE, CentralService.class.getName());
        packages.addServiceIfNotPresent(component);
        // The filter lets resolveService and queryIntentServices for ACTION find the component,
        // not only explicit intents.
        packages.addIntentFilterForService(component, new IntentFilter(CentralService.ACTION));
        Intent bind = new Intent(CentralService.ACTION).setPackage(CentralService.PACKAGE);
        // The service is created once here; every later bind with this intent receives this same
        // binder object.
        IBinder binder = Robolectric.buildService(CentralService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }
}
