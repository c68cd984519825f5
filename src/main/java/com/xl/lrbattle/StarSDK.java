/*
 * Bridges the game and the platform. getInstance builds the platform's subclass by reflection. The
 * game-facing methods parse their JSON on the caller's thread and move every platform hook onto
 * the main thread, and the hooks answer the game through the Send*Message methods, which build
 * flat JSON and pass it to UnityPlayer.UnitySendMessage. payInfo and extendInfo are written on the
 * main thread just before their hook runs, so a hook reads the data of its own call. Awake
 * releases registered listeners once the game reports it is up.
 */
package com.xl.lrbattle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixvinia.advertising.TrxqAdvertising;
import com.ixvinia.analytics.TrxqAnalytics;
import com.unity3d.player.UnityPlayer;
import com.xl.data.StarExtendDataInfo;
import com.xl.data.StarPayInfo;
import com.xl.utils.GameInterFace;
import com.xl.utils.StarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's way into the platform. The game calls the capitalised methods (Init, Login, Pay, ...)
 * on getInstance(); a platform subclass com.xl.lrbattle.<p>.StarSDK_<p> does the work in the
 * On*Handler hooks and answers through the Send*Message methods, which reach the game object
 * named by ObserverGameObject.
 */
public abstract class StarSDK {
    private static final String TAG = "StarSDK";

    /** The activity the platform works in: the launcher first, then the game. */
    public static Activity currentActivity;
    /** The game object that receives the answers; until the game sets it, answers are dropped. */
    public static String ObserverGameObject;

    /**
     * Created lazily by getInstance and kept for the process; it stays null while creation fails.
     */
    private static StarSDK _instance;

    /** Filled from the Pay JSON before OnPayHandler runs. */
    protected StarPayInfo payInfo;
    /** Filled from the SubmitExtendData JSON before OnSubmitExtendDataHandler runs. */
    protected StarExtendDataInfo extendInfo;

    /**
     * Starts as "", so login() before any Login lets the platform choose.
     */
    private String loginType = "";
    private boolean isAwake;
    private final List<AwakeListener> awakeListeners = new ArrayList<AwakeListener>();

    public interface AwakeListener {
        void run();
    }

    /**
     * The platform's StarSDK: meta-data Star_PlatformType p makes com.xl.lrbattle.p.StarSDK_p, as
     * MainActivity makes p's LauncherLifeCycle. Null (and tried again next time) when it can't.
     */
    public static synchronized StarSDK getInstance() {
        if (_instance == null) {
            // currentActivity must be set before the first call, because the meta-data is read
            // through it.
            Object platform = StarUtils.getObjectFromApplicationMetaData(currentActivity, "Star_PlatformType");
            try {
                // For example, Star_PlatformType "gp" loads com.xl.lrbattle.gp.StarSDK_gp through
                // its public no-arg constructor; a missing class, a wrong type or an absent key is
                // caught and logged.
                _instance = (StarSDK) Class.forName(
                        "com.xl.lrbattle." + platform + ".StarSDK_" + platform).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "no StarSDK for Star_PlatformType " + platform + ": " + e);
            }
        }
        return _instance;
    }

    // ---- the game's calls ----

    public void Init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnInitHandler();
            }
        });
    }

    /** type names the login way the game asks for; "" lets the platform choose. */
    public void Login(final String type) {
        // A null type is stored as "", the value that lets the platform choose.
        loginType = type == null ? "" : type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnLoginHandlerByType(loginType);
            }
        });
    }

    /** Starts the last login again, e.g. after the person cancelled it. */
    public void login() {
        Login(loginType);
    }

    public void Logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnLogoutHandler();
            }
        });
    }

    /**
     * json: {"cporderid","productName","price","fpid","openid"}. JSON that does not parse is
     * answered with pay code "-1".
     */
    public void Pay(String json) {
        // Parsing happens before the thread hop so bad JSON is answered at once; optString turns
        // missing keys into "".
        final StarPayInfo info = new StarPayInfo();
        try {
            JSONObject jo = new JSONObject(json);
            info.cporderid = jo.optString("cporderid");
            info.productName = jo.optString("productName");
            info.price = jo.optString("price");
            info.fpid = jo.optString("fpid");
            info.openid = jo.optString("openid");
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Pay: bad json " + json);
            SendPayMessage("-1", "invalid pay info");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned here rather than on the caller's thread, so queued Pay calls cannot
                // overwrite each other's info before their hook runs.
                payInfo = info;
                OnPayHandler();
            }
        });
    }

    /**
     * json: {"type","userName","userId","userServerName","userServerId","userLv","userVipLv",
     * "purchase_price","openid"}. The report goes to the analytics too. JSON that does not parse
     * is dropped.
     */
    public void SubmitExtendData(String json) {
        final StarExtendDataInfo info = new StarExtendDataInfo();
        try {
            JSONObject jo = new JSONObject(json);
            info.type = jo.optString("type");
            info.userName = jo.optString("userName");
            info.userId = jo.optString("userId");
            info.userServerName = jo.optString("userServerName");
            info.userServerId = jo.optString("userServerId");
            info.userLv = jo.optString("userLv");
            info.userVipLv = jo.optString("userVipLv");
            info.purchase_price = jo.optString("purchase_price");
            info.openid = jo.optString("openid");
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "SubmitExtendData: bad json " + json);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                extendInfo = info;
                // Analytics see the report before the platform hook, and receive it even when the
                // platform has no handler.
                TrxqAnalytics.SubmitExtendData(info);
                OnSubmitExtendDataHandler();
            }
        });
    }

    /** Types "TrxqAdvertising.*" go to the ads; any other type goes to the platform. */
    public void ExcuteOther(final String type, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Routing is by prefix only, so a type such as "TrxqAdvertising.X" goes to the ads
                // unchanged; a null type goes to the platform.
                if (type != null && type.startsWith("TrxqAdvertising.")) {
                    TrxqAdvertising.ExcuteOther(type, json);
                } else {
                    OnExcuteOtherHandler(type, json);
                }
            }
        });
    }

    /** Answers at once, on the caller's thread; "" when the platform has no such data. */
    public String GetSDKData(String type, String value) {
        // Runs the hook directly, not on the main thread, because the game waits for the returned
        // string.
        String data = OnGetSDKDataHandler(type, value);
        return data == null ? "" : data;
    }

    /** The player wants to leave the game (e.g. the back key): the platform's exit step. */
    public void Exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnExitHandler();
            }
        });
    }

    /** The game is up: lets go of whatever waits for it (e.g. the splash over the game). */
    public void Awake() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the listeners run, so a listener that checks awake() already sees
                // true.
                isAwake = true;
                List<AwakeListener> listeners;
                synchronized (awakeListeners) {
                    // Copied under the lock and run outside it, so a listener may remove itself or
                    // add another while running without disturbing this loop.
                    listeners = new ArrayList<AwakeListener>(awakeListeners);
                }
                // Listeners stay registered after running, so another Awake runs them again; one
                // added after Awake is not run until then.
                for (AwakeListener l : listeners) {
                    l.run();
                }
            }
        });
    }

    /**
     * Lets a caller that registers late see that Awake has already happened and act at once.
     */
    public boolean awake() {
        return isAwake;
    }

    public void addAwakeListener(AwakeListener listener) {
        synchronized (awakeListeners) {
            awakeListeners.add(listener);
        }
    }

    public void removeAwakeListener(AwakeListener listener) {
        synchronized (awakeListeners) {
            awakeListeners.remove(listener);
        }
    }

    // ---- the platform's hooks; the defaults do nothing ----

    protected void OnInitHandler() {
        Log.w(TAG, "Init: no platform handler");
    }

    protected void OnLoginHandlerByType(String loginType) {
        Log.w(TAG, "Login: no platform handler");
    }

    protected void OnLogoutHandler() {
        Log.w(TAG, "Logout: no platform handler");
    }

    protected void OnPayHandler() {
        Log.w(TAG, "Pay: no platform handler");
    }

    protected void OnSubmitExtendDataHandler() {
        Log.w(TAG, "SubmitExtendData: no platform handler");
    }

    protected void OnExcuteOtherHandler(String type, String value) {
        Log.w(TAG, "ExcuteOther " + type + ": no platform handler");
    }

    protected String OnGetSDKDataHandler(String type, String value) {
        // The default answer for data the platform does not provide; GetSDKData also maps a null
        // from an override to "".
        return "";
    }

    protected void OnExitHandler() {
        Log.w(TAG, "Exit: no platform handler");
    }

    // ---- answers to the game ----

    /** {"code"} to GameInterFace.STARSDK_INIT_CALLBACK; "0" = ready. */
    public void SendInitMessage(String code) {
        SendMessage(GameInterFace.STARSDK_INIT_CALLBACK, json("code", code));
    }

    /** {"code","uid","token","msg"} to GameInterFace.STARSDK_LOGIN_CALLBACK; "0" = logged in. */
    public void SendLoginMessage(String code, String uid, String token, String msg) {
        SendMessage(GameInterFace.STARSDK_LOGIN_CALLBACK, json("code", code, "uid", uid, "token", token, "msg", msg));
    }

    /** {"code"} to GameInterFace.STARSDK_LOGOUT_CALLBACK; "0" = logged out. */
    public void SendLogoutMessage(String code) {
        SendMessage(GameInterFace.STARSDK_LOGOUT_CALLBACK, json("code", code));
    }

    /** {"code","msg"} to GameInterFace.STARSDK_PAY_CALLBACK; "0" = paid. */
    public void SendPayMessage(String code, String msg) {
        SendMessage(GameInterFace.STARSDK_PAY_CALLBACK, json("code", code, "msg", msg));
    }

    /** {"code"} to GameInterFace.STARSDK_PAY_CANCEL_CALLBACK. */
    public void SendPayCancelMessage(String code) {
        SendMessage(GameInterFace.STARSDK_PAY_CANCEL_CALLBACK, json("code", code));
    }

    /** {"code"} to GameInterFace.STARSDK_EXIT_CALLBACK; "0" = the player chose to exit. */
    public void SendExitMessage(String code) {
        SendMessage(GameInterFace.STARSDK_EXIT_CALLBACK, json("code", code));
    }

    /** Calls method of the game object ObserverGameObject with json; dropped while it is unset. */
    public void SendMessage(String method, String json) {
        // isEmpty covers both null and "", so nothing reaches Unity until the game names its
        // receiver.
        if (TextUtils.isEmpty(ObserverGameObject)) {
            Log.w(TAG, "no ObserverGameObject, dropped " + method + " " + json);
            return;
        }
        // Unity delivers this to the named object's method, with json as its single string
        // argument.
        UnityPlayer.UnitySendMessage(ObserverGameObject, method, json);
    }

    /** A JSON object of the key/value pairs; a null value is sent as "". */
    private static String json(String... keyValues) {
        JSONObject jo = new JSONObject();
        try {
            // Reads key/value pairs, and a trailing key with no value is skipped; json("code",
            // "0", "msg", null) gives {"code":"0","msg":""}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jo.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json: " + e);
        }
        // A JSONException is only logged; the pairs put before it are still sent.
        return jo.toString();
    }

    private static void runOnUiThread(Runnable r) {
        // On the main thread the task runs at once, before the caller returns; from any other
        // thread it is posted to the main looper and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
