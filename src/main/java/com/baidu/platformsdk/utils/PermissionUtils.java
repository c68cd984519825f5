/*
 * Static helpers for two permission checks: the "install unknown apps" permission on Android O and
 * later, and the storage runtime permissions on M and later. The install check only records a
 * preference flag on the first call. On later calls it asks PackageManager and, if installs are
 * not allowed, offers a ConfirmDialog that opens the system setting. Runtime requests keep one
 * listener in a static field, and the Activity must forward its onRequestPermissionsResult here so
 * that listener is called. Each new request replaces the stored listener.
 */
package com.baidu.platformsdk.utils;

import app.res.SdkHelper;
import app.util.PrefsHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.platformsdk.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static PermissionListener mListener;


    //首次启动只记录标记，之后启动时检查是否有安装权限
    public  static  boolean checkApkInstallPermission(Activity activity){
        PrefsHelper helper = PrefsHelper.getInstance(activity);
        boolean has = helper.prefs.getBoolean("bdp_not_first_install",false);
        if(has){
            return getApkInstallPermission(activity);
        }else{
            // 首次安装，写入标记
            SharedPreferences.Editor editor= PrefsHelper.getInstance(activity).prefs.edit();
            editor.putBoolean("bdp_not_first_install",true);
            editor.commit();
        }

        return true;
    }

    //检查是否有权限
    public static boolean getApkInstallPermission(Context activity) {
        // Below O there is no per-app install permission, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(activity)) {
                // The dialog is shown without blocking and false is returned at once. The user's
                // choice is never reported back, so a caller has to check again later.
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setContent(activity.getString(SdkHelper.resolveResourceId(activity,
                        "bdp_account_need_setup_install_permission",
                        "string")));
                dialog.setButtonB(activity.getString(SdkHelper.resolveResourceId(activity,
                        "bdp_account_need_setup_install_permission_comfirm", "string")),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The dialog is dismissed first, then the settings screen is
                                // started from the clicked view's context.
                                startInstallPermissionSettingActivity(view.getContext());
                            }
                        });
                dialog.setButtonA(activity.getString(SdkHelper.resolveResourceId(activity,
                        "bdp_cancel", "string")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return  false;
            }
        }
        return true;
    }


    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        // A null context does nothing.
        if(context==null) return;
        Uri packageURI = Uri
                .parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivity(intent);
    }

    /**
     * 判断是否开启了允许安装来自未知应用权限-兼容8.0安装权限开启
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isHasInstallPermissionWithO(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With a null context the permission is reported as missing.
            if (activity == null) {
                return false;
            }
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 检测读写存储卡的权限
     */
    public  static boolean checkWritePermission(Activity activity){
        // SDK版本大于22，申请SD卡写权限
        // 检测是否需要相关权限，以及是否需要显示权限申请界面
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below M, storage permissions are granted at install, so true is returned without asking.
        // On M and later, the granted callback is empty and denied only shows a toast asking the
        // user to grant the permissions in system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return requestRuntimePermissions(activity, permissions, new PermissionListener() {
                @Override
                public void granted() {

                }

                @Override
                public void denied(List<String> deniedPermissions) {

                    Toast.makeText(activity, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
                }
            });

        }
        return true;
    }

    /**
     * 动态权限的申请
     */
    public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener){
        // The listener is stored before checking, so it is also the one called at once when
        // nothing is missing.
        PermissionUtils.mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested. For example, if READ is granted and
            // WRITE is not, only WRITE goes in the request.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // The request code is fixed at 1, and onRequestPermissionsResult does not look at it.
            // false means the answer arrives later through the listener.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
            return false;
        } else {
            PermissionUtils.mListener.granted();
            return true;
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty grantResults calls neither callback. permissions and grantResults are parallel
        // arrays matched by index.
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.isEmpty()) {
                mListener.granted();
            } else {
                mListener.denied(deniedPermissions);
            }
        }
    }

    /**
     * Receives the outcome of requestRuntimePermissions. denied gets only the names that were
     * refused.
     */
    public interface PermissionListener{

        void granted();         //授予

        void denied(List<String> deniedPermissions);        //拒绝

    }


}
