// Stand-in for the game platform's server (outside this project, not reachable here): a small HTTP
// server on loopback that speaks the SDK's own protocol (see app.common.state.ApiRequest): a POST
// of {"act", "mode", "appid", "sid", "data"} answered with {"errno", "errmsg", "data"}, data of
// mode 4 under the session's AES key. It holds the apps it serves (a JSON file read at start:
// {"<appid>": {"appKey", "settings"}}), the sessions of the handshake (act 1) and the accounts it
// creates, in memory. Each act is one handler method of dispatch().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
    /** Server failure while answering. */
    public static final int ERR_SERVER = 1000;
    /** Unknown appid, or an AppKey that is not the app's. */
    public static final int ERR_APP = 1001;
    /** The handshake's Sign is not under the server's key: data carries PubKey. */
    public static final int ERR_PUBKEY = 1002;
    /** Unknown or missing session (sid) for an act that needs one. */
    public static final int ERR_SESSION = 1003;
    /** Handshakes go to another address: data carries SdkSysBackCallUrl. */
    public static final int ERR_REDIRECT = 1004;
    /** A body or field that can't be read or decrypted. */
    public static final int ERR_REQUEST = 1005;
    /** An act this server does not serve. */
    public static final int ERR_ACT = 1006;

    /** Path of url(). */
    public static final String PATH = "/platform";
    /** Device fields of the handshake, each AES-encrypted with the client's new key. */
    private static final String[] DEVICE_FIELDS = {"IMSI", "IMEI", "AdId", "MAC1", "MAC", "OAID", "ICCID",
            "MCC", "MNC", "CUID_ENCRYPT"};
    private static final String[] GUEST_CONFIG = {"show_login_default", "support_guest", "regist_default",
            "upgrade_default", "allow_guest_pay", "gray_mode"};

    /** An app the server serves: its key and the settings its answers are made from. */
    public static final class App {
        public final String appId;
        public final String appKey;
        public final JSONObject settings;

        App(String appId, String appKey, JSONObject settings) {
            this.appId = appId;
            this.appKey = appKey;
            this.settings = settings;
        }
    }

    /** A session set up by the handshake. */
    public static final class Session {
        public final String id;
        public final String appId;
        /** Device fields and versions the client sent, in the clear. */
        public final JSONObject device;
        final byte[] aesKey;

        Session(String id, String appId, byte[] aesKey, JSONObject device) {
            this.id = id;
            this.appId = appId;
            this.aesKey = aesKey;
            this.device = device;
        }
    }

    /** An account the server holds. */
    public static final class Account {
        public final String accountId;
        public final String appId;
        public String userName;
        public String displayName;
        public String accessToken;
        public String autoLoginSign;
        public boolean guest;
        public boolean hasPhone;

        Account(String accountId, String appId) {
            this.accountId = accountId;
            this.appId = appId;
        }

        /** The login result fields the SDK reads. */
        JSONObject loginResult() throws JSONException {
            return new JSONObject()
                    .put("AccessToken", accessToken)
                    .put("AutoLoginSign", autoLoginSign)
                    .put("AccountID", accountId)
                    .put("HasPhoneNum", hasPhone ? "1" : "0")
                    .put("UserName", userName)
                    .put("DisplayName", displayName)
                    .put("IsGuest", guest ? "1" : "0");
        }
    }

    /** One request: its envelope, the session of its sid (null when unknown) and its parameters. */
    static final class Call {
        String path;
        int act;
        int mode;
        String appId;
        String sid;
        Session session;
        JSONObject params;
    }

    /** One answer; data goes out encrypted with key, or as a plain object when key is null. */
    static final class Answer {
        final int errno;
        final String errmsg;
        final JSONObject data;
        final byte[] key;

        Answer(int errno, String errmsg, JSONObject data, byte[] key) {
            this.errno = errno;
            this.errmsg = errmsg;
            this.data = data;
            this.key = key;
        }
    }

    private final HttpServer http;
    private final PrintStream out;
    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextAccountId = new AtomicLong(100000001L);
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    /** Path handshakes must use; null accepts them anywhere. */
    private volatile String handshakePath;

    public PlatformServer(int port, File appsFile, PrintStream out) throws IOException {
        this.out = out;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String appId = it.next();
                JSONObject app = all.getJSONObject(appId);
                JSONObject settings = app.optJSONObject("settings");
                apps.put(appId, new App(appId, app.getString("appKey"), settings == null ? new JSONObject() : settings));
            }
        } catch (JSONException e) {
            throw new IOException("bad apps file " + appsFile + ": " + e.getMessage(), e);
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4), random);
            rsa = gen.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address the SDK is given (AppConfig.unionUrl). */
    public String url() {
        return base() + PATH;
    }

    /** From now on handshakes must go to path; one elsewhere is answered 1004 with its URL. */
    public void redirect(String path) {
        handshakePath = path.startsWith("/") ? path : "/" + path;
    }

    /** The server's RSA public modulus as hex (exponent 65537), as sent with 1002. */
    public String publicKeyHex() {
        return ((RSAPublicKey) rsa.getPublic()).getModulus().toString(16).toUpperCase();
    }

    /** The session of a SessionId, or null. */
    public Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public Collection<Account> accounts() {
        return Collections.unmodifiableCollection(accounts.values());
    }

    public void stop() {
        http.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private Answer dispatch(Call call) throws Exception {
        switch (call.act) {
            case 1:
                return handshake(call);
            case 0:
                return loginConfig(call);
            default:
                return error(ERR_ACT, "unknown act " + call.act);
        }
    }

    /** act 1: sets up a session under the client's new AES key. */
    private Answer handshake(Call call) throws Exception {
        String target = handshakePath;
        if (target != null && !target.equals(call.path)) {
            out.println("platform handshake at " + call.path + " redirected to " + target);
            return new Answer(ERR_REDIRECT, "redirect", new JSONObject().put("SdkSysBackCallUrl", base() + target), null);
        }
        App app = apps.get(call.appId);
        if (app == null) {
            out.println("platform handshake: unknown app " + call.appId);
            return error(ERR_APP, "invalid app");
        }
        byte[] key = rsaDecrypt(call.params.optString("Sign", ""));
        if (key == null || key.length != 16) {
            out.println("platform handshake app " + app.appId + ": sign not under the server key, public key sent");
            return new Answer(ERR_PUBKEY, "public key changed", new JSONObject().put("PubKey", publicKeyHex()), null);
        }
        String appKey = field(call.params, "AppKey", key);
        if (!app.appKey.equals(appKey)) {
            out.println("platform handshake app " + app.appId + ": invalid app key");
            return error(ERR_APP, "invalid app key");
        }
        JSONObject device = new JSONObject();
        for (String name : DEVICE_FIELDS) {
            String value = field(call.params, name, key);
            if (value == null) {
                return error(ERR_REQUEST, "bad field " + name);
            }
            device.put(name, value);
        }
        device.put("AccountTypePrefer", call.params.optString("AccountTypePrefer", ""));
        device.put("AppVersionName", call.params.optString("AppVersionName", ""));
        device.put("AppVersionCode", call.params.optString("AppVersionCode", ""));
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), app.appId, key, device);
        sessions.put(session.id, session);

        JSONObject settings = app.settings;
        JSONObject realName = settings.optJSONObject("realNameAuth");
        if (realName == null) {
            realName = new JSONObject();
        }
        JSONArray schemes = new JSONArray();
        JSONArray schemeList = settings.optJSONArray("schemes");
        for (int i = 0; schemeList != null && i < schemeList.length(); i++) {
            schemes.put(new JSONObject().put("scheme", schemeList.getString(i)));
        }
        JSONObject data = new JSONObject()
                .put("SessionId", session.id)
                .put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("KeepAliveTime", settings.optInt("keepAliveMinutes", 5))
                .put("BackCallUrl", base() + call.path)
                .put("ConfigureVersion", new JSONObject().put("RealNameAuthVer", settings.optString("realNameAuthVer", "0")))
                .put("SdkConfig", new JSONObject()
                        .put("sdk_perf", new JSONObject().put("Open", settings.optString("perfOpen", "0")))
                        .put("sdk_RealNameAuth", new JSONObject()
                                .put("Open", realName.optString("open", "0"))
                                .put("Force", realName.optString("force", "0"))
                                .put("CheckWay", realName.optString("checkWay", "1")))
                        .put("sdk_scheme", schemes));
        out.println("platform session " + session.id + " app " + app.appId);
        return new Answer(0, "", data, key);
    }

    /** act 0: the app's login settings; registers a native guest on its first login. */
    private Answer loginConfig(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        JSONObject settings = app.settings;
        JSONObject guest = settings.optJSONObject("guest");
        if (guest == null) {
            guest = new JSONObject();
        }
        JSONObject guestConfig = new JSONObject();
        for (String name : GUEST_CONFIG) {
            guestConfig.put(name, guest.optString(name, "0"));
        }
        JSONObject data = new JSONObject()
                .put("sdk_guest_config", guestConfig)
                .put("appSdkConfig", new JSONObject().put("android", new JSONObject()
                        .put("google", new JSONObject().put("clientId", settings.optString("googleClientId", "")))
                        .put("line", new JSONObject().put("channelId", settings.optString("lineChannelId", "")))
                        .put("appsflyer", new JSONObject().put("appsFlyerDevKey", settings.optString("appsFlyerDevKey", "")))))
                .put("loginList", new JSONObject().put("android", settings.optString("loginList", "")));
        String cpId = call.params.optString("cpId", "");
        if ("true".equals(call.params.optString("isGuestFirstLogin")) && !cpId.isEmpty()) {
            Account account = guestAccount(app.appId, cpId, call.params.optString("userName", ""));
            data.put("guest_login_result", account.loginResult());
            out.println("platform guest account " + account.accountId + " (" + cpId + ") app " + app.appId);
        }
        out.println("platform config app " + app.appId + " session " + call.session.id);
        return ok(call, data);
    }

    /** The guest account of cpId in the app, registered when there is none yet. */
    private synchronized Account guestAccount(String appId, String cpId, String userName) {
        for (Account account : accounts.values()) {
            if (account.guest && account.appId.equals(appId) && cpId.equals(account.userName)) {
                return account;
            }
        }
        Account account = new Account(String.valueOf(nextAccountId.getAndIncrement()), appId);
        account.userName = cpId;
        account.displayName = userName.isEmpty() ? cpId : userName;
        account.accessToken = token();
        account.autoLoginSign = token();
        account.guest = true;
        account.hasPhone = false;
        accounts.put(account.accountId, account);
        return account;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    /** Success with data under the session's key. */
    private static Answer ok(Call call, JSONObject data) {
        return new Answer(0, "", data, call.session.aesKey);
    }

    private static Answer error(int errno, String errmsg) {
        return new Answer(errno, errmsg, null, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Answer answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
        } catch (Exception e) {
            out.println("platform error: " + e);
            answer = error(ERR_SERVER, "server error");
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", answer.errno).put("errmsg", answer.errmsg == null ? "" : answer.errmsg);
            if (answer.data != null) {
                if (answer.key != null) {
                    byte[] plain = answer.data.toString().getBytes(StandardCharsets.UTF_8);
                    reply.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, answer.key, plain)));
                } else {
                    reply.put("data", answer.data);
                }
            }
        } catch (Exception e) {
            out.println("platform error: " + e);
            reply = new JSONObject();
            try {
                reply.put("errno", ERR_SERVER).put("errmsg", "server error");
            } catch (JSONException ignored) {
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Reads the envelope, opens the session and parameters, and hands the call to its act. */
    private Answer answer(String path, String text) throws Exception {
        Call call = new Call();
        call.path = path;
        JSONObject body;
        try {
            body = new JSONObject(text);
            call.act = body.getInt("act");
        } catch (JSONException e) {
            return error(ERR_REQUEST, "bad request");
        }
        call.mode = body.optInt("mode", 0);
        call.appId = body.optString("appid", "");
        call.sid = body.optString("sid", "");
        call.session = session(call.sid);
        if ((call.mode & 4) != 0) {
            if (call.session == null) {
                out.println("platform act " + call.act + ": no session " + call.sid);
                return error(ERR_SESSION, "invalid session");
            }
            try {
                byte[] plain = aes(Cipher.DECRYPT_MODE, call.session.aesKey, Base64.getMimeDecoder().decode(body.optString("data", "")));
                call.params = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return error(ERR_REQUEST, "bad request data");
            }
        } else {
            JSONObject params = body.optJSONObject("data");
            call.params = params == null ? new JSONObject() : params;
        }
        return dispatch(call);
    }

    /** A handshake field: Base64 of the value AES-encrypted with key; null when it doesn't decrypt. */
    private static String field(JSONObject params, String name, byte[] key) {
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(params.optString(name, "")));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The client's AES key from Sign; null when it is not under the server's key. */
    private byte[] rsaDecrypt(String sign) {
        try {
            byte[] enc = Base64.getMimeDecoder().decode(sign);
            if (enc.length == 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return cipher.doFinal(enc);
        } catch (Exception e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5Padding, IV = the first 16 bytes of the key (as the SDK does). */
    private static byte[] aes(int mode, byte[] key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        System.arraycopy(key, 0, iv, 0, iv.length);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** java server.PlatformServer <port> <apps.json> */
    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("platform server " + server.url());
    }
}
