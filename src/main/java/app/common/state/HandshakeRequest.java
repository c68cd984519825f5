/*
 * Sets up the encrypted session with the server (the act 1 handshake). buildRequest first makes a
 * fresh 128-bit AES key and puts it, RSA-encrypted with the server's public key, in "Sign". It
 * then adds app and device identifiers, each AES-encrypted with that key. getKey returns this new
 * key instead of the session's, so the answer can be decrypted before any session exists;
 * buildRequest must therefore run before the answer is read. handleResponse acts on errno: 0
 * installs a SessionInfo on the AccountManager and applies the server's settings to AppConfig,
 * AppState, KeepAliveAlarm, ServerClock and the "bdp_pref" preferences, 1002 stores a new public
 * key, 1003 logs out, and 1004 switches to a redirect address once.
 */
package app.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.SdkHelper;
import account.upgrade.LoginSessionManager;
import app.report.tags.TagManager;
import app.util.Base64;
import platform.util.MessageUtil;

public class HandshakeRequest extends ApiRequest<Void> {
    /**
     * Set for the 1004 redirect, the 1002 key update and the 1003 logout; it stays false after a
     * successful handshake and for other codes.
     */
    public boolean sessionReady = false;
    /**
     * Created again on every buildRequest call, so the key that decrypts the answer is the one
     * from the latest body built.
     */
    public byte[] aesKey;
    /**
     * Allows only one redirect per request object; a second 1004 reaches the final else and
     * returns true without changes.
     */
    public boolean redirectHandled = false;

    @Override
    public byte[] getKey() {
        return aesKey;
    }

    @Override
    public String getUrl() {
        // 返回真实的地址
        if (!TextUtils.isEmpty(AppConfig.backCallUrl)) {
            // Once a redirect or a successful handshake has set backCallUrl, later handshakes go
            // there instead of the constructor's address.
            return AppConfig.backCallUrl;
        }
        return null;
    }

    public HandshakeRequest(Context context, String url, AccountManager account) {
        super(context, url, account);
    }

    @Override
    public boolean handleResponse(AccountManager account, int resultCode, Pair<String, Void> data, JSONObject response) {
        String redirectHost = MessageUtil.getJsonString(response, "SdkSysBackCallUrl");
        // Redirect: the answer is accepted and errno 1004 is passed on as the result code, with
        // the new address kept for the next handshake.
        if (resultCode == 1004 && !TextUtils.isEmpty(redirectHost) && !redirectHandled) {
            // 设置回调地址
            AppConfig.backCallUrl = redirectHost;
            sessionReady = true;
            redirectHandled = true;
            Log.d("BaiduPlatformSDK", " sys url redirection.");
            return true;
        } else if (resultCode == 0) {
            // 解析出sessionId
            String sessionIdString = MessageUtil.getJsonString(response, "SessionId");
            if (TextUtils.isEmpty(sessionIdString)) {
                data.first = getErrorMessage();
                return false;
            }
            byte[] sessionId;
            try {
                // The length check counts UTF-8 bytes: 32 ASCII characters pass, while a
                // 32-character id that holds multi-byte characters fails.
                sessionId = sessionIdString.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                sessionId = null;
            }
            if (sessionId == null || sessionId.length != 32) {
                // 解析结果不对
                data.first = getErrorMessage();
                return false;
            }
            // The session pairs the server's id with the key made in buildRequest; getBody and
            // getKey of later requests read both under the account's monitor.
            SessionInfo info = new SessionInfo();
            info.sessionId = sessionId;
            info.aesKey = this.aesKey;
            String keepAliveMessage = "start keep alive:" + SystemClock.elapsedRealtime();
            synchronized (account) {
                account.sessionInfo = info;
            }
            data.first = "ok";

            TagManager.enqueue(context, null);
            final boolean guideUserToBaidu = "1".equals(MessageUtil.getJsonString(response, "GuideUserToBaidu"));
            final boolean payUrlState = "1".equals(MessageUtil.getJsonString(response, "PayUrlState"));
            AppConfig.payUrl = "https://payment.example/cash/game/call";
            // 保活时间间隔
            Number keepAliveMinutes = MessageUtil.getNumber(response, "KeepAliveTime");
            if (keepAliveMinutes != null && keepAliveMinutes.longValue() > 0) {
                KeepAliveAlarm.keepAliveInterval = keepAliveMinutes.longValue() * 60 * 1000;
            }
            KeepAliveAlarm.scheduleTick(context);

            String backCallUrl = MessageUtil.getJsonString(response, "BackCallUrl");
            if (backCallUrl != null) {
                backCallUrl = backCallUrl.trim();
            }
            // The trimmed address is adopted only when java.net.URL accepts it; a malformed one
            // leaves the earlier backCallUrl in place.
            if (!TextUtils.isEmpty(backCallUrl)) {
                // 检查url
                try {
                    new URL(backCallUrl);
                    AppConfig.backCallUrl = backCallUrl;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            String seda = MessageUtil.getJsonString(response, "Seda");
            if (!TextUtils.isEmpty(seda)) {
                BDPlatformSetting.Domain sedaSetting = AppConfig.environment;
            }

            JSONObject configVer = response.optJSONObject("ConfigureVersion");
            if (configVer != null) {
                String basicConfigVer = MessageUtil.getJsonString(configVer, "BasicConfigVer");
                if (!TextUtils.isEmpty(basicConfigVer)) {
                    synchronized (account) {
                    }
                }
            }

            // 同步服务器时间消息
            String serverTime = MessageUtil.getJsonString(response, "ServerTime");
            if (!TextUtils.isEmpty(serverTime)) {
                // The pattern has no zone, so the device's default time zone is used; a parse
                // failure leaves ServerClock unchanged, and both fields are set together under the
                // class lock so readers see a matching pair.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    long serverTimeMillis = sdf.parse(serverTime).getTime();
                    synchronized (ServerClock.class) {
                        ServerClock.serverTimeMillis = serverTimeMillis;
                        ServerClock.elapsedAtSync = SystemClock.elapsedRealtime();
                        System.currentTimeMillis();
                    }
                } catch (ParseException e) {
                }
            }


            // 加载错误描述信息
            JSONObject errorConfigVersion = response.optJSONObject("ConfigureVersion");
            if (errorConfigVersion != null) {
                String errorDescVer = MessageUtil.getJsonString(errorConfigVersion, "ErrorDescVer");
                // Only a non-empty ErrorDescVer starts the check, and it is submitted to
                // ErrorDescLoader.executor, so the task's blocking execute runs off this thread.
                if (!TextUtils.isEmpty(errorDescVer)) {
                    ErrorDescLoader loader = new ErrorDescLoader();
                    ErrorDescLoader.VersionCheckTask loadTask = loader.new VersionCheckTask(context, errorDescVer);
                    ErrorDescLoader.executor.submit(loadTask);
                }
            }

            JSONObject payConfigVersion = response.optJSONObject("ConfigureVersion");
            if (payConfigVersion != null) {
                TextUtils.isEmpty(MessageUtil.getJsonString(payConfigVersion, "PayConfigVer"));
            }

            // 实名认证版本
            JSONObject authConfigVersion = response.optJSONObject("ConfigureVersion");
            if (authConfigVersion != null) {
                String authenticationVer = MessageUtil.getJsonString(authConfigVersion, "RealNameAuthVer");
                if (!TextUtils.isEmpty(authenticationVer)) {
                    int realNameAuthVer = 0;
                    try {
                        // A non-numeric version is stored as 0.
                        realNameAuthVer = Integer.valueOf(authenticationVer);
                    } catch (Exception e) {
                    }
                    SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                    editor.putInt("authenticate_version", realNameAuthVer);
                    editor.commit();
                }
            }

            // sdk配置已经成功加载了
            AppState.AppStateHolder.instance.configLoaded = true;

            // 是否开启91dk登录入口
            try {
                JSONObject sdkConfig = response.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject perfObj = sdkConfig.optJSONObject("sdk_91");
                    if (perfObj != null) {
                        // "1" stores true and any other value stores false; without an "sdk_91"
                        // object the preference is left as it was.
                        boolean pkLoginEntrance = "1".equals(MessageUtil.getJsonString(perfObj, "OpenLogin"));
                        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("is_open_91dk_login_entrance", pkLoginEntrance);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sdk性能测试
            try {
                JSONObject sdkConfig = response.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject perfObj = sdkConfig.optJSONObject("sdk_perf");
                    if (perfObj != null) {
                        boolean isOpenPerf = "1".equals(MessageUtil.getJsonString(perfObj, "Open"));
                        AppState.AppStateHolder.instance.perfEnabled = isOpenPerf;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                JSONObject sdkConfig = response.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject realNameAuthobj = sdkConfig.optJSONObject("sdk_RealNameAuth");
                    if (realNameAuthobj != null) {
                        String isOpen = MessageUtil.getJsonString(realNameAuthobj, "Open");
                        AppState appState = AppState.AppStateHolder.instance;
                        appState.realNameAuthOpen = "1".equals(isOpen);

                        boolean forceRealName = "1".equals(MessageUtil.getJsonString(realNameAuthobj, "Force"));
                        appState.realNameAuthRequired = forceRealName;

                        String checkWay = MessageUtil.getJsonString(realNameAuthobj, "CheckWay");
                        // CheckWay "2" stores false; any other value, including a missing one,
                        // stores true.
                        boolean localCheck = "2".equals(checkWay) ? false : true;
                        appState.realNameAuthCheckWay = localCheck;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 管理活动scheme
            StringBuffer schemeDataBuffer = new StringBuffer();
            try {
                JSONObject sdkConfig = response.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONArray schemeArr = sdkConfig.optJSONArray("sdk_scheme");
                    if (schemeArr != null) {
                        // Schemes are joined with a trailing '#': entries "a" and "b" give "a#b#";
                        // entries without a scheme are skipped, and a non-object element throws,
                        // so nothing is stored.
                        for (int i = 0; i < schemeArr.length(); i++) {
                            JSONObject schemeObj = (JSONObject) schemeArr.get(i);
                            String scheme = MessageUtil.getJsonString(schemeObj, "scheme");
                            if (!TextUtils.isEmpty(scheme)) {
                                schemeDataBuffer.append(scheme).append("#");
                            }
                        }
                        String schemeData = schemeDataBuffer.toString();
                        // When no scheme was found the earlier stored value stays.
                        if (!TextUtils.isEmpty(schemeData)) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                            editor.putString("support_scheme_data", schemeData);
                            editor.commit();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        // 1002: the cached public key is dropped, so the next buildRequest reloads it from "pkm".
        if (resultCode == 1002) {
            // 更新新公钥
            String newKey = MessageUtil.getJsonString(response, "PubKey");
            if (TextUtils.isEmpty(newKey)) {
                data.first = getErrorMessage();
                return false;
            }

            SharedPreferences settings = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
            // 清除内存
            account.rsaHolder.publicKey = null;
            // 更新配置
            SharedPreferences.Editor editor = settings.edit();
            String val = null;
            try {
                // If this encryption fails, val stays null, and on Android putString with null
                // removes the key, so the next handshake falls back to the built-in modulus.
                val = Base64.encode(SdkHelper.aesEncrypt("PREF_KEY_16BYTES", "PREF_KEY_16BYTES", newKey.getBytes("utf-8")));
            } catch (Exception ignored) {
            }
            editor.putString("pkm", val);
            editor.commit();
        } else if (resultCode == 1003) {
            // 下线
            account.logout(context);
        } else {
            // Any other code is accepted unchanged, so setResponse passes the server's errno and
            // message through.
            return true;
        }

        sessionReady = true;

        return true;
    }

    @Override
    public JSONObject buildRequest(AccountManager account) throws JSONException {
        // 生成对称密钥，后续使用这个密钥加密通信
        try {
            // 128 bits gives a 16-byte key; if AES is unavailable the key falls back to an empty
            // array.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            SecretKey seckey = kgen.generateKey();
            aesKey = seckey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            aesKey = new byte[0];
        }
        new String(aesKey);
        JSONObject result = new JSONObject();

        // 使用RSA公钥加密sessionKey
        {
            // 准备公钥
            if (account.rsaHolder == null) {
                account.rsaHolder = new RsaKeyHolder();
            }
            RSAPublicKey publicKey = account.rsaHolder.publicKey;
            if (publicKey == null) {
                SharedPreferences settings = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
                // Reverses the 1002 step: Base64-decode, decrypt and read as UTF-8 hex text; an
                // absent or unreadable value falls back to the built-in hex modulus.
                String pkmBase64 = settings.getString("pkm", null);
                String pkmHex = null;
                if (!TextUtils.isEmpty(pkmBase64)) {
                    byte[] pkmEnc = Base64.decode(pkmBase64);
                    try {
                        byte[] pkmData = SdkHelper.aesDecrypt("PREF_KEY_16BYTES", "PREF_KEY_16BYTES", pkmEnc);
                        pkmHex = new String(pkmData, "utf-8");
                    } catch (Exception ignored) {
                    }
                }

                if (TextUtils.isEmpty(pkmHex)) {
                    pkmHex = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
                }

                BigInteger modulus = new BigInteger(pkmHex, 16);
                // The public exponent 0x10001 is 65537; the modulus is read as a positive hex
                // number.
                BigInteger exponent = new BigInteger("10001", 16);
                byte[] modulusByte = modulus.toByteArray();
                byte[] exponentByte = exponent.toByteArray();
                RSAPublicKey key = null;
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulusByte),
                            new BigInteger(exponentByte));
                    key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
                publicKey = key;
                account.rsaHolder.publicKey = key;
            }

            byte[] toSign = aesKey;
            byte[] encryptedKey = null;
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // The key is encrypted in chunks of blocksize bytes, and each chunk fills
                // outputsize bytes. Example with blocksize 53 and outputsize 64: 16 bytes give
                // leavedsize 16, blocksnum 1, a 64-byte buffer and one doFinal over all 16 bytes.
                // Any exception leaves Sign as the Base64 of an empty array.
                int blocksize = cipher.getBlockSize();
                int outputsize = cipher.getOutputSize(toSign.length);
                int leavedsize = toSign.length % blocksize;
                int blocksnum = leavedsize != 0 ? toSign.length / blocksize + 1 : toSign.length / blocksize;
                encryptedKey = new byte[outputsize * blocksnum];
                for (int i = 0; toSign.length - i * blocksize > 0; i++) {
                    if (toSign.length - i * blocksize > blocksize)
                        cipher.doFinal(toSign, i * blocksize, blocksize, encryptedKey, i * outputsize);
                    else
                        cipher.doFinal(toSign, i * blocksize, toSign.length - i * blocksize, encryptedKey, i * outputsize);
                }
            } catch (Exception e) {
                e.printStackTrace();
                encryptedKey = new byte[0];
            }

            result.put("Sign", Base64.encode(encryptedKey));
        }

        // appKey
        putEncrypted(result, "AppKey", account.appKey);
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String imsi = null;
        try {
            // Any exception here, for example a missing permission, falls back to
            // MessageUtil.getDeviceId.
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            imsi = MessageUtil.getDeviceId(context);
        }
        putEncrypted(result, "IMSI", TextUtils.isEmpty(imsi) ? "" : imsi);

        // imei
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // 没有权限，用替代方案
            imei = MessageUtil.getDeviceId(context);
        }
        putEncrypted(result, "IMEI", TextUtils.isEmpty(imei) ? "" : imei);

        // androidId
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        putEncrypted(result, "AdId", TextUtils.isEmpty(androidId) ? "" : androidId);

        // mac
        String rawMac1 = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rawMac1 = wifiInfo.getMacAddress();

            // Android returns this fixed placeholder when the real Wi-Fi MAC is hidden, so
            // MessageUtil.getMacAddress is tried instead.
            if (rawMac1.equals("02:00:00:00:00:00")){
                rawMac1=MessageUtil.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mac1 = "";
        // Separators are removed and letters upper-cased, so "a1:b2" becomes "A1B2".
        if (!TextUtils.isEmpty(rawMac1)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rawMac1.length(); ++i) {
                char c = rawMac1.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    sb.append(c);
                }
            }
            rawMac1 = sb.toString();
            mac1 = rawMac1.toUpperCase(Locale.getDefault());
        }

        // mac1
        putEncrypted(result, "MAC1", mac1);

        // MAC is the raw WifiInfo value without the fallback, so it can be the normalized
        // placeholder "020000000000" while MAC1 carries the fallback value.
        String mac = "";
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        }
        if (!TextUtils.isEmpty(mac)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length(); ++i) {
                char c = mac.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    sb.append(c);
                }
            }
            mac = sb.toString();
            mac = mac.toUpperCase(Locale.getDefault());
        }
        // mac
        putEncrypted(result, "MAC", mac);

        // oaid
        putEncrypted(result, "OAID", BDGameSDK.oaid);

        // ccid
        String ccid = null;
        try {
            ccid = tm.getSimSerialNumber();
        } catch (Exception e) {
            ccid = MessageUtil.getDeviceId(context);
        }
        putEncrypted(result, "ICCID", ccid == null ? "" : ccid);

        // MCC
        String simOperator_mcc=tm.getSimOperator();
        String mcc="";
        if (!TextUtils.isEmpty(simOperator_mcc)){
            try {
                // The first three characters are parsed as an integer, so leading zeros drop:
                // "12305" gives MCC "123", and the rest, "05", gives MNC "5"; any parse failure
                // leaves the field empty.
                mcc=String.valueOf(Integer.parseInt(simOperator_mcc.substring(0,3)));
            }catch (Exception e){
                mcc="";
            }
        }
        // MCC
        putEncrypted(result, "MCC", mcc);

        // MNC
        String simOperator_mnc=tm.getSimOperator();
        String mnc="";
        if (!TextUtils.isEmpty(simOperator_mnc)){
            try {
                int mnc_s=Integer.parseInt(simOperator_mnc.substring(3));
                // An MNC that still has more than three digits after parsing is sent as empty.
                if (String.valueOf(mnc_s).length()>3){
                    mnc="";
                }else {
                    mnc=String.valueOf(mnc_s);
                }
            }catch (Exception e){
                mnc="";
            }
        }
        // MNC
        putEncrypted(result, "MNC", mnc);

        String cuid;
        try {
           cuid=MessageUtil.getDeviceId(context);
        }catch (Exception e){
            cuid="";
            e.printStackTrace();
        }
        // CUID_ENCRYPT
        putEncrypted(result, "CUID_ENCRYPT", cuid == null ? "" : cuid);

        // 渠道标识类型
        LoginSessionManager manager = account.sessionManager;
        // The first handshake on an account adopts the shared LoginSessionManager and clears its
        // login before use.
        if (manager == null) {
            // 登录管理器初始化
            account.sessionManager = manager = LoginSessionManager.InstanceHolder.instance;
            manager.clearLogin(context);
        }
         int platformType=account.platformType;
        // log输出
        manager.accountType = 2;
        Log.i("BDPlaform", "BDPlatformType: " + platformType + "_" + manager.accountType);
        manager.accountType = 2;
        result.put("AccountTypePrefer", String.valueOf(2));

        String platformVersion="";
        PackageManager pm=context.getPackageManager();
        try {
            // Version name and code come from this app's own package; if the lookup fails they are
            // sent as empty strings.
            PackageInfo pi=pm.getPackageInfo(context.getPackageName(),0);
            platformVersion=pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        result.put("AppVersionName", platformVersion);

        String verString = "";
        // 版本号
        PackageManager packageManager=context.getPackageManager();
        try {
            PackageInfo packageInfo=packageManager.getPackageInfo(context.getPackageName(),0);
            verString=String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        result.put("AppVersionCode", verString);
        return result;
    }

    /**
     * A null or empty value is encrypted as ""; on any exception the key is left out of result and
     * building continues.
     */
    public final void putEncrypted(JSONObject result, String key, String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            String encrypted = Base64.encode(SdkHelper.aesEncryptWithKey(this.aesKey, value.getBytes("utf-8")));
            result.put(key, encrypted);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
