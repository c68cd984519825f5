// Stand-in for the platform's central SDK app (package com.baidu.platformsdk.wxpay), an app of its
// own on the device, not served here: its service (action com.baidu.platformsdk.aidl.IService),
// which games bind to. It holds the central app's state in memory: the game that bound it
// (initGame), the account signed in on the app's own screen (TempActivity) and the orders paid
// there. Its binder is the service side of app.platform.aidl.IService: it answers the
// transactions IService.Stub.Proxy sends, by the Proxy's codes. It logs what it does, and the
// events games report, under the tag "CentralApp".
package com.baidu.gamesdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.aidl.BDPlatformUserAidl;
import com.baidu.platformsdk.aidl.GameSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CentralService extends Service {
    public static final String PACKAGE = "com.baidu.platformsdk.wxpay";
    public static final String ACTION = "com.baidu.platformsdk.aidl.IService";
    static final String TAG = "CentralApp";
    private static final String DESCRIPTOR = "com.baidu.platformsdk.aidl.IService";

    /** The app's accounts by name, each with the uid it got when first signed in. */
    static final Map<String, String> uids = new LinkedHashMap<>();
    /** The signed-in user, or null. */
    static BDPlatformUserAidl user;
    /** The app id of the game bound last (initGame). */
    static int appId;
    /** Orders paid on the app's pay screen, as logged. */
    public static final List<String> orders = new ArrayList<>();

    private final IBinder binder = new CentralBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Signs in the account typed on the app's screen: a new name gets the next uid; each sign-in a new token. */
    static synchronized BDPlatformUserAidl signIn(String account) {
        String uid = uids.get(account);
        if (uid == null) {
            uid = String.valueOf(880001 + uids.size());
            uids.put(account, uid);
        }
        BDPlatformUserAidl signedIn = new BDPlatformUserAidl();
        signedIn.uid = uid;
        signedIn.displayName = account;
        signedIn.accessToken = UUID.randomUUID().toString().replace("-", "");
        signedIn.userType = BDPlatformUser.UserType.Baidu.ordinal();
        user = signedIn;
        Log.i(TAG, "signed in " + account + " uid " + uid);
        return signedIn;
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
