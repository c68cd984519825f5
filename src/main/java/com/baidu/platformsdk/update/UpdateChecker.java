/*
 * Runs the update step at most once per process. checkOnce guards with the static checked flag,
 * and check hands a non-null answer to showUpdate, whose button leads through the permission
 * checks to download. download runs fetch on RequestClient.submitPool and posts the outcome back
 * through the progress dialog's handler. The handler then either installs the package or shows a
 * failure toast, followed by showForceClose for a forced update. The file name joins the package
 * name and the version, so a second download of the same version overwrites the first.
 */
package com.baidu.platformsdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.widget.AppForceCloseDialog;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.baidu.platformsdk.widget.DownloadApkDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.account.auth.SdkEntry;
import app.common.state.AccountManager;
import app.common.state.RequestClient;
import app.res.SdkHelper;
import app.util.GameEnv;

/**
 * The update step of a start: once the SDK is initialized, the first time the game's activity
 * comes up (BDGameSDK.onResume) the server is asked for a newer package (SdkEntry.checkUpdate,
 * act 56). A newer one shows AppUpdateDialog; "install" needs the storage and install permissions
 * (PermissionUtils), downloads the package into the SDK's download folder (GameEnv) under
 * DownloadApkDialog and hands it to the system installer. A forced update leaves only
 * AppForceCloseDialog after that (or after a failed download), whose button closes the game.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    /** Authority of the provider that hands the package to the installer (manifest). */
    public static final String AUTHORITY_SUFFIX = ".bdp.fileprovider";

    /**
     * Process-wide flag read only by checkOnce; check itself has no guard.
     */
    private static boolean checked;

    /** Asks for an update the first time it is called after the SDK's init. */
    public static synchronized void checkOnce(Activity activity) {
        // An empty appId means init has not run yet. checked stays false, so a later call can
        // still check.
        if (checked || TextUtils.isEmpty(AccountManager.ApiEndpoints.instance.appId)) {
            return;
        }
        // Set before the request, so calls serialized by synchronized ask only once, even if that
        // request fails.
        checked = true;
        check(activity);
    }

    public static void check(final Activity activity) {
        SdkEntry.Holder.instance.checkUpdate(activity, new ICallback<GameUpdateModel>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, GameUpdateModel update) {
                // A failure is only logged, and checkOnce will not retry because checked is
                // already set.
                if (resultCode != 0) {
                    Log.w(TAG, "update check failed " + resultCode + " " + resultDesc);
                } else if (update != null && !activity.isFinishing()) {
                    showUpdate(activity, update);
                }
            }
        });
    }

    static void showUpdate(final Activity activity, final GameUpdateModel update) {
        final AppUpdateDialog dialog = new AppUpdateDialog(activity);
        dialog.setApkSize(update.size).setForce(update.force).setButtonA(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check that asks the person returns false; the next tap goes on.
                if (PermissionUtils.checkWritePermission(activity) && PermissionUtils.checkApkInstallPermission(activity)) {
                    // The dialog is dismissed only when both permissions hold, so it stays up for
                    // another tap.
                    dialog.dismiss();
                    download(activity, update);
                }
            }
        });
        dialog.show();
    }

    static void download(final Activity activity, final GameUpdateModel update) {
        final DownloadApkDialog progress = new DownloadApkDialog(activity);
        progress.show();
        // Uses public storage under GameEnv.downloadDirSuffix; fetch creates the folder when it is
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory(), GameEnv.downloadDirSuffix);
        // For example, package com.foo.game with versionName 2.1 gives com.foo.game-2.1.apk.
        final File apk = new File(dir, activity.getPackageName() + "-" + update.versionName + ".apk");
        // The network work runs off the main thread, and the dialog's handler brings the result
        // back.
        RequestClient.submitPool.submit(new Runnable() {
            @Override
            public void run() {
                final boolean done = fetch(update.downloadUrl, apk, progress);
                // Dismissing, installing and showing toasts touch the UI, so they are posted back
                // rather than run on the pool thread.
                progress.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (done) {
                            install(activity, apk);
                        } else {
                            Toast.makeText(activity, SdkHelper.resolveResourceId(activity,
                                    "bdp_update_download_failed", "string"), Toast.LENGTH_LONG).show();
                        }
                        // A forced update ends in the close dialog whether the download succeeded
                        // or not.
                        if (update.force) {
                            showForceClose(activity);
                        }
                    }
                });
            }
        });
    }

    /** Downloads url into file, telling progress the percentage; false on any failure. */
    static boolean fetch(String url, File file, final DownloadApkDialog progress) {
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            // If a missing folder cannot be created, fetch fails before opening any connection.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't make " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any non-2xx status fails; for example, 404 / 100 = 4.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length. Progress then stays at 0 and the length check at
            // the end is skipped.
            long total = connection.getContentLength();
            long read = 0;
            int lastRate = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // For example, 512000 of 1024000 bytes gives 50. The long product keeps read *
                    // 100 from overflowing on large files.
                    final int rate = total > 0 ? (int) (read * 100 / total) : 0;
                    // Posts only when the whole percentage changes, at most 101 times, not once
                    // per 8 KB buffer.
                    if (rate != lastRate) {
                        lastRate = rate;
                        progress.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.updateProcess(rate);
                            }
                        });
                    }
                }
            }
            // A stream that ends short of the announced length gives false; with no length known,
            // reading to the end gives true.
            return total <= 0 || read == total;
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed", e);
            // Removes any partial file left by the failed attempt.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Hands the package to the system installer. */
    static void install(Activity activity, File apk) {
        // The authority is the package name plus AUTHORITY_SUFFIX. The content URI, together with
        // FLAG_GRANT_READ_URI_PERMISSION below, lets the installer read the file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /** The game can't go on without the update: the only way out closes it. */
    static void showForceClose(final Activity activity) {
        new AppForceCloseDialog(activity).setButtonA(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // After finish, System.exit(0) ends the whole process rather than just this
                // activity.
                System.exit(0);
            }
        }).show();
    }
}
