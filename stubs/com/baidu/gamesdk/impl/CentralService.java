// Stand-in for the platform's central SDK app (package com.baidu.platformsdk.wxpay), an app of its
// own on the device, not served here: its service (action com.baidu.platformsdk.aidl.IService),
// which games bind to. It holds the central app's state in memory: the game that bound it
// (initGame), the account signed in on the app's own screen (TempActivity) and the orders paid
// there. Accounts are the platform's: a sign-in asks the platform server (act 300, at the
// meta-data BDP_SERVER_URL of the app it runs in) for the account and its tokens. Being a payment
// app, it answers unpaid: only a test's own call (setNextPayment) makes the next order paid. Its
// binder is the service side of app.platform.aidl.IService: it answers the transactions
// IService.Stub.Proxy sends, by the Proxy's codes. It logs what it does, and the events games
// report, under the tag "CentralApp".
package com.baidu.gamesdk.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.aidl.BDPlatformUserAidl;
import com.baidu.platformsdk.aidl.GameSetting;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CentralService extends Service {
    public static final String PACKAGE = "com.baidu.platformsdk.wxpay";
    public static final String ACTION = "com.baidu.platformsdk.aidl.IService";
    static final String TAG = "CentralApp";
    private static final String DESCRIPTOR = "com.baidu.platformsdk.aidl.IService";

    /** The signed-in user, or null. */
    static BDPlatformUserAidl user;
    /** The app id and key of the game bound last (initGame). */
    static int appId;
    static String appKey;
    /** Orders paid on the app's pay screen, as logged. */
    public static final List<String> orders = new ArrayList<>();
    /** The product whose next order is paid (setNextPayment), or null. */
    static String nextPayment;

    private final IBinder binder = new CentralBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Test hook: the next order of this product is paid. */
    public static synchronized void setNextPayment(String productId) {
        nextPayment = productId;
    }

    /**
     * Signs in the account typed on the app's screen at the platform server (act 300), called off
     * the main thread; null when the server refuses or can't be reached.
     */
    static BDPlatformUserAidl signIn(Context context, String account) {
        try {
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("BDP_SERVER_URL");
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(new JSONObject().put("act", 300).put("appid", String.valueOf(appId))
                        .put("data", new JSONObject().put("AppKey", appKey).put("Account", account))
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            if (reply.optInt("errno", -1) != 0) {
                Log.i(TAG, "sign-in of " + account + " refused: " + reply.optString("errmsg"));
                return null;
            }
            JSONObject result = reply.getJSONObject("data");
            BDPlatformUserAidl signedIn = new BDPlatformUserAidl();
            signedIn.uid = result.getString("Uid");
            signedIn.displayName = result.optString("DisplayName", account);
            signedIn.accessToken = result.getString("AccessToken");
            signedIn.userType = BDPlatformUser.UserType.Baidu.ordinal();
            synchronized (CentralService.class) {
                user = signedIn;
            }
            Log.i(TAG, "signed in " + account + " uid " + signedIn.uid);
            return signedIn;
        } catch (Exception e) {
            Log.i(TAG, "sign-in of " + account + " failed: " + e);
            return null;
        }
    }

    static synchronized void signOut() {
        if (user != null) {
            Log.i(TAG, "signed out " + user.displayName);
        }
        user = null;
    }

    /** The service side of IService: the transactions games send (IService.Stub.Proxy's codes). */
    static class CentralBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 4: { // initGame(GameSetting, IServiceResponse)
                    data.enforceInterface(DESCRIPTOR);
                    GameSetting setting = data.readInt() != 0 ? GameSetting.CREATOR.createFromParcel(data) : null;
                    data.readStrongBinder();
                    appId = setting == null ? 0 : setting.appId;
                    appKey = setting == null ? null : setting.appKey;
                    Log.i(TAG, "game " + appId + " bound");
                    reply.writeNoException();
                    return true;
                }
                case 23: // logout()
                    data.enforceInterface(DESCRIPTOR);
                    signOut();
                    reply.writeNoException();
                    return true;
                case 24: { // getUserInfo()
                    data.enforceInterface(DESCRIPTOR);
                    BDPlatformUserAidl current;
                    synchronized (CentralService.class) {
                        current = user;
                    }
                    reply.writeNoException();
                    if (current == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        current.writeToParcel(reply, 0);
                    }
                    return true;
                }
                case 25: { // reportEvent(String, String)
                    data.enforceInterface(DESCRIPTOR);
                    Log.i(TAG, "game " + appId + " event " + data.readString() + " " + data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
