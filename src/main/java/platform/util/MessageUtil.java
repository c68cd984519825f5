/*
 * Static helpers shared by the login and reporting code. They cover access-token injection into
 * URLs, phone and code validation, device-id resolution, HTTP connection setup, network, screen
 * and foreground checks, dp-to-pixel conversion, JSON reads, the signing certificate MD5, toasts,
 * a single-thread executor and auth-state preferences. Shared state lives in the static oaid and
 * isScreenOnMethod fields, and in DeviceIdProvider's cached primary and secondary infos, which
 * getDeviceId fills once per process under IdCacheLock.class.
 */
package platform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.xsecurity.ac.XSH;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.res.SdkHelper;
import app.common.state.AppConfig;
import account.upgrade.LoginSessionManager;
import game.sdk.common.device.DeviceIdProvider;
import game.sdk.common.device.store.IdCacheLock;
import game.sdk.common.device.store.model.DeviceIdInfo;

public class MessageUtil {
    /**
     * Cached once getDeviceToken has pushed the SDK's value into XSH; while it is empty, every
     * call pushes it again.
     */
    public static String oaid;

    /**
     * Overwritten by each isScreenOn call with a fresh reflective lookup.
     */
    public static Method isScreenOnMethod;

    /**
     * Returns null for an empty URL, a URL without ':' or a javascript scheme. Otherwise it
     * returns the URL with every ACCESSTOKEN_PLACEHOLDER replaced by the logged-in user's password
     * field, or by an empty string when no user or value is set.
     */
    public static final String injectAccessToken(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf(":");
            if (index == -1) {
                return null;
            }
            String schema = url.substring(0, index);
            schema = schema.toLowerCase(AppConfig.locale);
            // Lowercases the scheme and strips every character except a-z, 0-9, '/', '+' and '.'.
            // For example, "JAVA SCRIPT:..." becomes "javascript" and is rejected.
            schema = schema.replaceAll("[^a-z0-9/+/-/.]", "");
            schema = schema.trim();
            if ("javascript".equalsIgnoreCase(schema)) {
                return null;
            }
        } else {
            return null;
        }
        try {
            int index = url.indexOf("ACCESSTOKEN_PLACEHOLDER");
            if (index == -1) {
                return url;
            }
            LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
            LoginUser user;
            // Reads the user under the manager's lock, the same monitor as other synchronized
            // access to it, so a half-updated login is not seen.
            synchronized (manager) {
                user = manager.loginUser;
            }
            String token = null;
            if (user == null || user.password == null) {
            	token = "";
            } else {
            	token = user.password;
            }
            
            url = url.replace("ACCESSTOKEN_PLACEHOLDER", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getStringResource(Context context, String name) {
        // Looks the string up by resource name at run time through SdkHelper rather than through a
        // compiled R id.
        int id = SdkHelper.resolveResourceId(context, name, "string");
        return context.getString(id);
    }

    public static boolean isGooglePlayAvailable(Activity context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int errorCode = api.isGooglePlayServicesAvailable(context);
        // Returns true only on SUCCESS; both failure branches show something to the user and
        // return false.
        if (errorCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                MessageUtil.showToastById(context, context.getResources().getIdentifier("bdp_gms_not_support", "string", context.getPackageName()));
                return false;
            } else {
                // Shows the system error dialog with request code 200, which an activity result
                // for that dialog would carry.
                GoogleApiAvailability.getInstance().getErrorDialog(context, errorCode, 200).show();
                return false;
            }
        }
    }

    
    /**
     * 通过正则表达式判断合法手机号
     *
     * @param phoneNumber 手机号
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts an 11-digit number that starts with 1, with an optional +86 prefix, whose
        // following digits fall in one of the listed prefix groups. For example, "+8613812345678"
        // matches 3[4-9] in the first group. Each pattern is compiled again on every call.
        boolean isChinaMobile = TextUtils.isEmpty(phoneNumber) ? false
                : Pattern.compile("(?:^(?:\\+86)?1(?:3[4-9]|4[78]|5[0-27-9]|78|8[2-478]|98)\\d{8}$)"
                        + "|(?:^(?:\\+86)?1440\\d{7}$)|(?:^(?:\\+86)?170[356]\\d{7}$)").matcher(phoneNumber).matches();
        boolean isChinaUnicom = TextUtils.isEmpty(phoneNumber) ? false
                : Pattern.compile("(?:^(?:\\+86)?1(?:3[0-2]|4[56]|5[56]|66|7[156]|8[56])\\d{8}$)"
                        + "|(?:^(?:\\+86)?170[47-9]\\d{7}$)").matcher(phoneNumber).matches();
        boolean isChinaTelecom = TextUtils.isEmpty(phoneNumber) ? false
                : Pattern.compile("(?:^(?:\\+86)?1(?:33|49|53|7[37]|8[019]|99)\\d{8}$)"
                        + "|(?:^(?:\\+86)?1349\\d{7}$)"
                        + "|(?:^(?:\\+86)?1410\\d{7}$)"
                        + "|(?:^(?:\\+86)?170[0-2]\\d{7}$)").matcher(phoneNumber).matches();
        return !TextUtils.isEmpty(phoneNumber) && (isChinaMobile || isChinaUnicom || isChinaTelecom);
    }

    /**
     * Resolves an id in order: the primary cached id, then the secondary one, then
     * DeviceId.getCUID when both are empty.
     */
    public static String getDeviceId(Context context) {
        // both cached ids are built once, guarded by the shared lock class
        if (DeviceIdProvider.primaryInfo == null) {
            // Double-checked on both sides of the lock, so concurrent first calls build the info
            // only once; the second check stops a thread that waited for the lock from overwriting
            // the value.
            synchronized (IdCacheLock.class) {
                if (DeviceIdProvider.primaryInfo == null) {
                    SystemClock.uptimeMillis();
                    DeviceIdProvider provider = DeviceIdProvider.from(context);
                    DeviceIdInfo info = provider.readInfo(null);
                    // When nothing can be read, an empty info marked as generated is cached, so
                    // later calls skip the read.
                    if (info == null) {
                        info = new DeviceIdInfo();
                        info.generated = true;
                    }
                    DeviceIdProvider.primaryInfo = info;
                    SystemClock.uptimeMillis();
                }
            }
        }
        String deviceId = DeviceIdProvider.primaryInfo.getId();
        if (DeviceIdProvider.secondaryInfo == null) {
            synchronized (IdCacheLock.class) {
                if (DeviceIdProvider.secondaryInfo == null) {
                    SystemClock.uptimeMillis();
                    // The secondary info comes from the provider's generator and is cached the
                    // same way as the primary.
                    DeviceIdProvider.secondaryInfo = DeviceIdProvider.from(context).generator.loadInfo();
                    SystemClock.uptimeMillis();
                }
            }
        }
        String backupId = DeviceIdProvider.secondaryInfo.getId();
        if (TextUtils.isEmpty(deviceId)) {
            if (!TextUtils.isEmpty(backupId)) {
                deviceId = backupId;
            } else {
                deviceId = DeviceId.getCUID(context);
            }
        }
        return deviceId;
    }

    /**
     * Creates a connection with 15-second connect and read timeouts, output enabled for a POST
     * body, no caching, and a binary body content type.
     */
    public static HttpURLConnection createConnection(Context context, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        // setFollowRedirects is static, so this turns off automatic redirects for every
        // HttpURLConnection created afterwards in the process, not only this one.
        HttpURLConnection.setFollowRedirects(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("accept", "*/*");
        connection.setRequestProperty("connection", "Keep-Alive");
        connection.setRequestProperty("ACCEPT-LANGUAGE", "zh-cn");
        connection.setRequestProperty("ACCEPT-CHARSET", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/octet-stream");

        return connection;
    }

    /**
     * Requires the active network to be connected; isNetworkAvailable below accepts one that is
     * only available.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    public static String getDeviceToken(Context context, String appKey, int type, String clientId) {
        if(TextUtils.isEmpty(oaid)) {
            XSH.setDid(context, BDGameSDK.oaid);
            oaid = BDGameSDK.oaid;
        }
        // The token always comes from XSH.gzfi with the app key and type.
        return XSH.gzfi(context, appKey, type, null);
    }

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

    public static int dpToPxByDpi(Context context, int dp) {
        // Uses densityDpi / 160 as the scale: at 480 dpi the scale is 3, so 7 dp gives 21.5, which
        // truncates to 21 px.
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160.0f;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns null for a missing key, JSON null or text that cannot be parsed.
     */
    public static Number getNumber(JSONObject jsonObject, String key) {
        Object num = jsonObject.opt(key);
        if (num == null) {
            return null;
        } else if (JSONObject.NULL.equals(num)) {
            return null;
        } else {
            NumberFormat formatter = NumberFormat.getInstance();
            try {
                // Parses the value's text with the default-locale NumberFormat, which returns a
                // Long or a Double. Parsing stops at the first character that cannot be read, so
                // "12abc" yields 12.
                return formatter.parse(num.toString());
            } catch (ParseException e) {
            	e.printStackTrace();
            }
        }
        return null;
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is examined. When none is found or the lookup
                // throws, the fixed fallback at the end is returned.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                // An interface without a hardware address yields an empty string, not the
                // fallback.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte is printed as two uppercase hex digits followed by ':', and a
                    // negative byte such as -1 prints as FF. The trailing colon is removed
                    // afterwards.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 获得签名的MD5校验码
     */
    public static String getSignatureMd5(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        String sign_md5_result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // Hashes the first signing certificate's character form, so the result is 32 lowercase
            // hex characters.
            md.update(packageInfo.signatures[0].toCharsString().getBytes());
            byte[] sign_md5 = md.digest();
            final char hexdigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            StringBuilder hex = new StringBuilder(sign_md5.length * 2);
            for (int i = 0; i < sign_md5.length; i++) {
                // The high nibble comes first: byte 0xA7 becomes "a7".
                hex.append(hexdigits[(sign_md5[i] & 0xf0) >>> 4]);
                hex.append(hexdigits[sign_md5[i] & 0x0f]);
            }

            sign_md5_result = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return sign_md5_result;
    }
    
    
    /**
     * Missing keys and JSON null both give null; any other value is returned as its text, so 5
     * becomes "5".
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        Object value = jsonObject.opt(key);
        if (value == null) {
            return null;
        } else if (JSONObject.NULL.equals(value)) {
            return null;
        } else {
            return value.toString();
        }
    }
    
    public static void showToast(Context context, String message) {
        // A null or empty message shows no toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    
    public static void showToastById(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        }
        if (appProcesses == null) {
            return false;
        }
        // Only the process named exactly like the package counts, and only when its importance is
        // IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        try {
            // Calls isScreenOn through reflection; any failure in the lookup or the call leaves
            // the result false.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = (Boolean) MessageUtil.isScreenOnMethod.invoke(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenOn;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo devInfo = conn.getActiveNetworkInfo();
        return devInfo != null && devInfo.isAvailable();
    }

    @SuppressLint("NewApi")
    public static ExecutorService createExecutor() {
        // One thread with an unbounded queue, so tasks run one at a time in submission order and
        // are never rejected for capacity.
        ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From API 9 the single core thread also stops after 60 s idle, so an unused executor
            // holds no thread.
            mThreadPool.allowCoreThreadTimeOut(true);
        }
        return mThreadPool;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }


    public static int getAppScreenHeight(Context ctx) {
        return ctx.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
    
    public static boolean isValidCode(String code) {
        // Accepts digits only, at least 6 of them and with no upper bound: "123456" passes,
        // "12345a" and "12345" fail.
        if (code == null) {
            return false;
        }
        if (code.length() < 6) {
            return false;
        }
        boolean isMatched = Pattern.compile("[0-9]*").matcher(code).matches();
        return isMatched;
    }

    public static int getScreenOrientation(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns 0 when height exceeds width and 1 otherwise; a square screen counts as 1.
        if(height > width){
            return 0;
        }
        return 1;
    }

    /**
     * 1 for portrait, 0 for landscape (as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT / _LANDSCAPE),
     * the other way round from getScreenOrientation.
     */
    public static int getOrientation(Context ctx) {
        return getScreenOrientation(ctx) == 0 ? 1 : 0;
    }

    /**
     * Type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), -1 when
     * there is none.
     */
    public static int getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * Brings the resources' display metrics in line with the current configuration after a
     * configuration change, so getScreenWidth / getScreenHeight / getScreenOrientation see the
     * new screen.
     */
    public static void updateConfig(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(res.getDisplayMetrics());
        if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
            // Recomputes the pixel size from the configuration's dp size: 360 dp at density 3
            // gives 1080 px.
            dm.widthPixels = (int) (config.screenWidthDp * dm.density + 0.5f);
            dm.heightPixels = (int) (config.screenHeightDp * dm.density + 0.5f);
        }
        res.updateConfiguration(config, dm);
    }

    /**
     * A phone number as typed beside the country spinner (no country code): 5 to 15 digits,
     * spaces and dashes allowed between them.
     */
    public static boolean isPhoneValid(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Separators are removed before the length check: "138-1234 5678" becomes 11 digits and
        // passes.
        String digits = phoneNumber.replaceAll("[ -]", "");
        return Pattern.compile("^[0-9]{5,15}$").matcher(digits).matches();
    }

    public static void saveAuthState(Context context, String openId, String authState) {
		SharedPreferences pref = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        // Each open id gets its own key in the bdp_pref file; commit() writes synchronously before
        // returning.
        editor.putString("authenticate_state" + openId, authState);
        editor.commit();
	}
}
