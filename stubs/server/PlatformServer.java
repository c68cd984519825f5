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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    /** An AccessToken that belongs to no account (heartbeat, tags). */
    public static final int ERR_TOKEN = 40100;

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
        final byte[] aesKey;

        Session(String id, String appId, byte[] aesKey) {
            this.id = id;
            this.appId = appId;
            this.aesKey = aesKey;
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
        /** How the account logs in: "tel", "facebook", "google", "line", "central", or "guest". */
        public String loginType = "guest";
        /** The login identity: "tel:<cc><mobileNo>", "<loginType>:<TPUserId>", or the guest's cpId. */
        public String identity;
        /** Session key of the last login (Ueda). */
        public String sessionKey;
        public boolean realNameAuth;
        /** A guest upgraded to a phone account (act 71): it keeps the uid its device made. */
        public boolean upgraded;

        Account(String accountId, String appId) {
            this.accountId = accountId;
            this.appId = appId;
        }

        /** The uid the game gets: a guest keeps the id its device made (cpId). */
        public String uid() {
            return guest || upgraded ? userName : accountId;
        }

        /** The login result fields the SDK reads. */
        JSONObject loginResult() throws JSONException {
            return new JSONObject()
                    .put("Uid", uid())
                    .put("AccessToken", accessToken)
                    .put("AutoLoginSign", autoLoginSign)
                    .put("AccountID", accountId)
                    .put("loginType", loginType)
                    .put("HasPhoneNum", hasPhone ? "1" : "0")
                    .put("UserName", userName)
                    .put("DisplayName", displayName)
                    .put("Baidu_AccessToken", "")
                    .put("BaiduOauthID", "")
                    .put("Ueda", sessionKey == null ? "" : sessionKey)
                    .put("IsGuest", guest ? "1" : "0")
                    .put("IsGuestForbid", "")
                    .put("OnlineTime", 0)
                    .put("IsRealNameAuth", realNameAuth ? "1" : "0")
                    .put("AntiAddictionTime", 0);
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
    /** Tags received (act 40), oldest first. */
    private final List<JSONObject> tags = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** First heartbeat time of each access token (act 35). */
    private final Map<String, Long> onlineSince = new ConcurrentHashMap<>();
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
        http.createContext("/download/", this::download);
        http.createContext("/captcha/", this::captcha);
        http.createContext("/realname", this::realNamePage);
        http.createContext("/float/", this::floatPage);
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

    /** Ends an account's login on the server's side (as its operator would): its access token stops working. */
    public void endLogin(String accountId) {
        Account account = accounts.get(accountId);
        if (account != null) {
            account.accessToken = null;
            out.println("platform login of account " + accountId + " ended");
        }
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
            case 66:
                return smsCode(call);
            case 72:
                return login(call);
            case 73:
                return bindPhone(call);
            case 71:
                return smsLogin(call);
            case 62:
                return autoLogin(call);
            case 46:
                return guestLogin(call);
            case 9:
                return logout(call);
            case 56:
                return updateCheck(call);
            case 40:
                return tags(call);
            case 14:
                return errorDescriptions(call);
            case 35:
                return onlineTime(call);
            case 395:
                return createOrder(call);
            case 397:
                return verifyPurchase(call);
            case 55:
                return realNameState(call);
            case 200:
                return floatData(call);
            case 300:
                return centralSignIn(call);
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
        for (String name : DEVICE_FIELDS) {
            if (field(call.params, name, key) == null) {
                return error(ERR_REQUEST, "bad field " + name);
            }
        }
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), app.appId, key);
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
                .put("ConfigureVersion", new JSONObject().put("RealNameAuthVer", settings.optString("realNameAuthVer", "0"))
                        .put("ErrorDescVer", errorDesc(settings).optString("version", "0")))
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

    /**
     * act 56: the newer package of the app's settings "update" {versionCode, versionName, force}
     * when its versionCode is above the VersionCode sent; without one the answer has no
     * DownloadUrl.
     */
    private Answer updateCheck(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        JSONObject update = app.settings.optJSONObject("update");
        int installed = call.params.optInt("VersionCode", 0);
        JSONObject data = new JSONObject();
        if (update != null && update.optInt("versionCode", 0) > installed) {
            boolean force = "1".equals(update.optString("force", "0"));
            data.put("DownloadUrl", base() + "/download/" + app.appId + "-" + update.optInt("versionCode") + ".apk")
                    .put("VersionName", update.optString("versionName", ""))
                    .put("PackageSize", updatePackage(app, update).length)
                    .put("IsForce", force ? "1" : "0");
            out.println("platform update app " + app.appId + ": " + call.params.optString("VersionName", "" + installed)
                    + " -> " + update.optString("versionName", "") + (force ? " (forced)" : ""));
        } else {
            out.println("platform update app " + app.appId + ": " + call.params.optString("VersionName", "" + installed)
                    + " is current");
        }
        return ok(call, data);
    }

    /** The package of an update: a zip naming the app and the version. */
    private static byte[] updatePackage(App app, JSONObject update) throws IOException {
        // The package is a zip holding only version.txt, not an installable APK as a live update
        // server would serve; PackageSize in act 56 and the bytes of /download/ are both this zip.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(("app " + app.appId + "\nversionCode " + update.optInt("versionCode") + "\nversionName "
                    + update.optString("versionName", "") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }

    /** GET /download/<appid>-<versionCode>.apk: the package act 56 pointed at. */
    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        byte[] body = null;
        int dash = name.indexOf('-');
        App app = dash > 0 ? apps.get(name.substring(0, dash)) : null;
        JSONObject update = app == null ? null : app.settings.optJSONObject("update");
        if (update != null && name.equals(app.appId + "-" + update.optInt("versionCode") + ".apk")) {
            body = updatePackage(app, update);
        }
        if (body == null) {
            out.println("platform download " + name + ": not found");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        out.println("platform download " + name + " (" + body.length + " bytes)");
        send(exchange, "application/vnd.android.package-archive", body);
    }

    /**
     * act 40: a batch of tags {ID, TIME, AccessToken, ExtendJson (Base64 JSON)}; each is kept and
     * printed: a crash (54) by the first line of its log, others by their data. A token of no
     * account answers 40100.
     */
    private Answer tags(Call call) throws Exception {
        App app = apps.get(call.session != null ? call.session.appId : call.appId);
        if (app == null) {
            return error(ERR_APP, "invalid app");
        }
        JSONArray list = call.params.optJSONArray("TAGLIST");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String token = item.optString("AccessToken", "");
            Account account = token.isEmpty() ? null : accountOfToken(token);
            if (!token.isEmpty() && account == null) {
                out.println("platform tags app " + app.appId + ": unknown access token");
                return error(ERR_TOKEN, "invalid access token");
            }
            JSONObject extend = new JSONObject();
            String encoded = item.optString("ExtendJson", "");
            if (!encoded.isEmpty()) {
                extend = new JSONObject(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8));
            }
            JSONObject tag = new JSONObject().put("app", app.appId).put("ID", item.optString("ID"))
                    .put("TIME", item.optString("TIME")).put("account", account == null ? "" : account.accountId)
                    .put("extend", extend);
            tags.add(tag);
            String log = extend.optString("Log", "");
            out.println("platform tag " + item.optString("ID") + " app " + app.appId + " at " + item.optString("TIME")
                    + (account == null ? "" : " account " + account.accountId) + ": "
                    + (log.isEmpty() ? extend.toString() : log.split("\n", 2)[0].trim()));
        }
        return call.session == null ? new Answer(0, "", new JSONObject(), null) : ok(call, new JSONObject());
    }

    /** The tags received, oldest first: {app, ID, TIME, account, extend}. */
    public List<JSONObject> tags() {
        synchronized (tags) {
            return new ArrayList<>(tags);
        }
    }

    /** The app's error descriptions: settings "errorDesc" {version, list {code: text}}. */
    private static JSONObject errorDesc(JSONObject settings) {
        JSONObject desc = settings.optJSONObject("errorDesc");
        return desc == null ? new JSONObject() : desc;
    }

    /** act 14: the app's error descriptions (ErrorDescList), as of the version the handshake named. */
    private Answer errorDescriptions(Call call) throws Exception {
        App app = apps.get(call.session != null ? call.session.appId : call.appId);
        if (app == null) {
            return error(ERR_APP, "invalid app");
        }
        JSONObject desc = errorDesc(app.settings);
        JSONObject list = desc.optJSONObject("list");
        JSONObject data = new JSONObject().put("ErrorDescList", list == null ? new JSONObject() : list);
        out.println("platform error descriptions app " + app.appId + " version " + desc.optString("version", "0")
                + " (" + (list == null ? 0 : list.length()) + ")");
        return call.session == null ? new Answer(0, "", data, null) : ok(call, data);
    }

    /**
     * act 35, the heartbeat of a logged-in player: OnlineTime (ms) since the token's first
     * heartbeat; quitDialog once it passes the app's settings "onlineTime" {quitDialogSeconds}
     * (never when absent or negative).
     */
    private Answer onlineTime(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        String token = call.params.optString("AccessToken", "");
        Account account = token.isEmpty() ? null : accountOfToken(token);
        if (account == null) {
            out.println("platform online app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        long now = System.currentTimeMillis();
        Long since = onlineSince.putIfAbsent(token, now);
        long online = since == null ? 0L : now - since;
        JSONObject settings = app.settings.optJSONObject("onlineTime");
        int quitSeconds = settings == null ? -1 : settings.optInt("quitDialogSeconds", -1);
        boolean quit = quitSeconds >= 0 && online >= quitSeconds * 1000L;
        out.println("platform online account " + account.accountId + " " + online / 1000 + " s"
                + (call.params.optInt("Foreground", 0) == 1 ? "" : " (background)") + (quit ? ", quit dialog" : ""));
        return ok(call, new JSONObject().put("OnlineTime", online).put("quitDialog", quit));
    }

    /** A pay order (act 395 creates it, act 397 settles it with the store's purchase token). */
    public static final class Order {
        public final String appId;
        public final String serial;
        public final String accountId;
        public final String productId;
        public final long amountCents;
        public final String currency;
        /** Null until a purchase settles the order. */
        public volatile String purchaseToken;

        Order(String appId, String serial, String accountId, String productId, long amountCents, String currency) {
            this.appId = appId;
            this.serial = serial;
            this.accountId = accountId;
            this.productId = productId;
            this.amountCents = amountCents;
            this.currency = currency;
        }
    }

    /** An order the server refuses to create or settle. */
    public static final int ERR_ORDER = 1101;
    /** Orders by app and the game's order serial ("<appid>:<serial>"). */
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Real-name records by account id: {name, idNumber}. */
    private final Map<String, JSONObject> realNames = new ConcurrentHashMap<>();

    /** The order of a serial in the app, or null. */
    public Order order(String appId, String serial) {
        return orders.get(appId + ":" + serial);
    }

    /**
     * act 395: the game's order (CooperatorOrderSerial, BankAmount in cents, CurrencyCode, ExtInfo
     * with productId) for the account of AccessToken. An order already paid, or another account's,
     * is refused; an unpaid one of the same account is made again.
     */
    private synchronized Answer createOrder(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        Account account = accountOfToken(call.params.optString("AccessToken", ""));
        if (account == null) {
            out.println("platform order app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        String serial = call.params.optString("CooperatorOrderSerial", "");
        long amount;
        try {
            amount = Long.parseLong(call.params.optString("BankAmount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String currency = call.params.optString("CurrencyCode", "");
        JSONObject ext = null;
        try {
            ext = new JSONObject(call.params.optString("ExtInfo", ""));
        } catch (JSONException ignored) {
        }
        String productId = ext == null ? "" : ext.optString("productId", "");
        if (serial.isEmpty() || amount <= 0 || currency.isEmpty() || productId.isEmpty()) {
            out.println("platform order " + serial + " refused: incomplete order");
            return error(ERR_ORDER, "incomplete order");
        }
        if (!account.accountId.equals(call.params.optString("Uid"))) {
            out.println("platform order " + serial + " refused: not the account's");
            return error(ERR_ORDER, "order of another user");
        }
        Order old = order(app.appId, serial);
        if (old != null && (old.purchaseToken != null || !old.accountId.equals(account.accountId))) {
            out.println("platform order " + serial + " refused: " + (old.purchaseToken != null ? "already paid" : "another account's"));
            return error(ERR_ORDER, old.purchaseToken != null ? "order already paid" : "order serial in use");
        }
        Order order = new Order(app.appId, serial, account.accountId, productId, amount, currency);
        orders.put(app.appId + ":" + serial, order);
        out.println("platform order " + serial + " account " + account.accountId + ": " + productId + " "
                + amount / 100 + "." + String.format("%02d", amount % 100) + " " + currency);
        return ok(call, new JSONObject().put("CooperatorOrderSerial", serial));
    }

    /**
     * act 397: settles the order of CpOrderSerial with the store's purchase token (Token) when the
     * account, product and amount are the order's and the token settled no other order.
     */
    private synchronized Answer verifyPurchase(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        Account account = accountOfToken(call.params.optString("AccessToken", ""));
        if (account == null) {
            out.println("platform purchase app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        String serial = call.params.optString("CpOrderSerial", "");
        String token = call.params.optString("Token", "");
        Order order = order(app.appId, serial);
        String refused = null;
        if (order == null || !order.accountId.equals(account.accountId)) {
            refused = "unknown order";
        } else if (!order.productId.equals(call.params.optString("ProductId", ""))
                || !String.valueOf(order.amountCents).equals(call.params.optString("BankMoney", ""))) {
            refused = "purchase does not match the order";
        } else if (token.isEmpty()) {
            refused = "no purchase token";
        } else if (order.purchaseToken != null && !order.purchaseToken.equals(token)) {
            refused = "order already paid";
        } else {
            for (Order other : orders.values()) {
                if (other != order && token.equals(other.purchaseToken)) {
                    refused = "purchase token already used";
                }
            }
        }
        if (refused != null) {
            out.println("platform purchase " + serial + " refused: " + refused);
            return error(ERR_ORDER, refused);
        }
        // The purchase token is only checked to be non-empty and not already used by another
        // order; it is never confirmed with the store, which a live platform does before it
        // settles an order.
        order.purchaseToken = token;
        out.println("platform order " + serial + " paid: " + order.productId + " account " + account.accountId);
        return ok(call, new JSONObject().put("CooperatorOrderSerial", serial));
    }

    /**
     * act 55: the real-name state of the account of AccessToken. From is "0" at login, "1" at the
     * cashier; the app's settings "realNameAuth" {cashier, force} say whether the cashier asks an
     * unverified player for it and whether closing the page ends the pay (the handshake's
     * sdk_RealNameAuth {open, force} does so for the login). A
     * verified minor may not enter the cashier (IsEnterCashier 1, AuthInfo says why).
     */
    private Answer realNameState(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        Account account = accountOfToken(call.params.optString("AccessToken", ""));
        if (account == null) {
            out.println("platform real-name app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        JSONObject record = realNames.get(account.accountId);
        out.println("platform real-name account " + account.accountId + " (from " + call.params.optString("From")
                + "): " + (record == null ? "not verified" : "verified" + (age(record.getString("idNumber")) < 18 ? ", minor" : "")));
        return ok(call, realNameData(app, account));
    }

    /** The real-name state of an account as act 55 and the page's result carry it. */
    private JSONObject realNameData(App app, Account account) throws JSONException {
        JSONObject settings = app.settings.optJSONObject("realNameAuth");
        JSONObject record = realNames.get(account.accountId);
        boolean minor = record != null && age(record.getString("idNumber")) < 18;
        String info = record == null ? "not verified"
                : record.getString("name").charAt(0) + "** " + record.getString("idNumber").substring(0, 4) + "**********"
                + (minor ? " (under 18: paying is not allowed)" : "");
        return new JSONObject()
                .put("IsRealNameAuth", record == null ? "0" : "1")
                .put("BaiduOauthID", account.accountId)
                .put("AuthInfo", info)
                .put("RealNameAuthUrl", base() + "/realname")
                .put("IsEnterCashier", minor ? "1" : "0")
                .put("CashierNeedAuthenticate", settings != null && "1".equals(settings.optString("cashier")) ? 1 : 0)
                .put("CashierNeedAuthenticateForce", settings != null && "1".equals(settings.optString("force")) ? 1 : 0);
    }

    /**
     * The real-name page (RealNameAuthUrl). GET ?param= (the SDK's parameters under the session's
     * key, AES/ECB) shows a form for the account; POST of the form (param, name, idNumber) records
     * the account's real name and hands the result to the app's bridge (onRealNameAuthResult).
     */
    private void realNamePage(HttpExchange exchange) throws IOException {
        Map<String, String> form = form("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : read(exchange.getRequestBody()));
        String page;
        try {
            String param = form.getOrDefault("param", "");
            Account account = null;
            for (Session session : sessions.values()) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.aesKey, "AES"));
                    JSONObject params = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(param)),
                            StandardCharsets.UTF_8));
                    account = accountOfToken(params.optString("accessToken", ""));
                    break;
                } catch (Exception notThisSession) {
                    // another session's key
                }
            }
            if (account == null) {
                out.println("platform real-name page: unknown parameters");
                page = "<p>Invalid request.</p>";
            } else {
                String name = form.getOrDefault("name", "").trim();
                String idNumber = form.getOrDefault("idNumber", "").trim().toUpperCase();
                String problem = null;
                if ("POST".equals(exchange.getRequestMethod())) {
                    try {
                        problem = name.isEmpty() || !idNumber.matches("\\d{17}[\\dX]") || age(idNumber) < 0
                                ? "Please enter your name and 18-character id number." : null;
                    } catch (java.time.DateTimeException e) {
                        problem = "The id number holds no valid birth date.";
                    }
                    if (problem == null) {
                        // Only the pattern and the birth date of the id number are checked;
                        // nothing matches the name to the id number, which live real-name
                        // verification does.
                        realNames.put(account.accountId, new JSONObject().put("name", name).put("idNumber", idNumber));
                        account.realNameAuth = true;
                        out.println("platform real-name account " + account.accountId + " verified");
                        JSONObject result = realNameData(apps.get(account.appId), account).put("ResultCode", "0");
                        page = "<p>Verified.</p><script>BaiDuMobileGameJsBridge.onRealNameAuthResult("
                                + JSONObject.quote(result.toString()) + ");</script>";
                        respond(exchange, page);
                        return;
                    }
                }
                out.println("platform real-name page account " + account.accountId);
                page = (problem == null ? "" : "<p>" + problem + "</p><script>BaiDuMobileGameJsBridge.showToast("
                        + JSONObject.quote(problem) + ");</script>")
                        + "<form method=\"post\" action=\"/realname\"><input type=\"hidden\" name=\"param\" value=\""
                        + param.replace("\"", "&quot;") + "\"><p>Name <input name=\"name\"></p>"
                        + "<p>Id number <input name=\"idNumber\"></p><p><button>Verify</button></p></form>";
            }
        } catch (JSONException e) {
            page = "<p>Server error.</p>";
        }
        respond(exchange, page);
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Real-name verification</title></head><body>"
                + body + "</body></html>";
        send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Age in whole years by the birth date (yyyyMMdd) at positions 6-13 of an 18-character id number. */
    private static int age(String idNumber) {
        java.time.LocalDate birth = java.time.LocalDate.parse(idNumber.substring(6, 14),
                java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
    }

    /** What each account has had of the float data (by account id): "message:<id>", "announcement:<id>", "notice:<id>". */
    private final Map<String, java.util.Set<String>> floatSeen = new ConcurrentHashMap<>();

    /**
     * act 200: the float window's data for the account of AccessToken, from the app's settings
     * "float" {messages [{id, title, body}], announcement {id, title, body}, notice {id, type "1"
     * native | "2" page, title, content, time, link}, bubble {type, content, button, action, target}}:
     * its user-center page (Url) and announcement page (AnnounceUrl), pages of this server; its
     * unread messages (UnreadCount; read once the account opens its user-center page); the login
     * notice (ActionNotice) and the announcement, each given to an account once; the bubble.
     * A token of no account answers 40100.
     */
    private Answer floatData(Call call) throws Exception {
        String token = call.params.optString("AccessToken", "");
        Account account = token.isEmpty() ? null : accountOfToken(token);
        if (account == null) {
            out.println("platform float data: unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        JSONObject conf = apps.get(account.appId).settings.optJSONObject("float");
        if (conf == null) {
            conf = new JSONObject();
        }
        java.util.Set<String> seen = floatSeen.computeIfAbsent(account.accountId, k -> ConcurrentHashMap.newKeySet());
        int unread = 0;
        JSONArray messages = conf.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (!seen.contains("message:" + messages.getJSONObject(i).optString("id"))) {
                unread++;
            }
        }
        JSONObject data = new JSONObject()
                .put("Url", floatPageUrl("usercenter", token))
                .put("UnreadCount", unread)
                .put("AnnounceUrl", "");
        StringBuilder said = new StringBuilder("platform float data account " + account.accountId + ": " + unread + " unread");
        JSONObject announcement = conf.optJSONObject("announcement");
        if (announcement != null && seen.add("announcement:" + announcement.optString("id"))) {
            data.put("AnnounceUrl", floatPageUrl("announce", token));
            said.append(", announcement ").append(announcement.optString("id"));
        }
        JSONObject notice = conf.optJSONObject("notice");
        if (notice != null && seen.add("notice:" + notice.optString("id"))) {
            boolean page = "2".equals(notice.optString("type"));
            data.put("ActionNotice", new JSONObject()
                    .put("Type", notice.optString("type"))
                    .put("Title", notice.optString("title"))
                    .put("Content", notice.optString("content"))
                    .put("Time", notice.optString("time"))
                    .put("Link", notice.optString("link"))
                    .put("NoticeUrl", page ? floatPageUrl("notice", token) : ""));
            said.append(", login notice ").append(notice.optString("id"));
        }
        JSONObject bubble = conf.optJSONObject("bubble");
        if (bubble != null) {
            String target = bubble.optString("target");
            data.put("Bubble", new JSONObject()
                    .put("Type", bubble.optString("type"))
                    .put("Content", bubble.optString("content"))
                    .put("Button", bubble.optString("button"))
                    .put("Action", bubble.optString("action"))
                    .put("Target", target.startsWith("/") ? base() + target + "?token=" + token : target));
        }
        out.println(said);
        return ok(call, data);
    }

    private String floatPageUrl(String page, String token) {
        return base() + "/float/" + page + "?token=" + token;
    }

    /**
     * GET /float/{usercenter,announce,notice}?token=: the float window's pages. The user center of a
     * token no account holds any more tells the SDK the session is gone (its JS bridge's
     * sessionFailedCallBack); opening it marks the account's messages read.
     */
    private void floatPage(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/float/".length());
        String query = exchange.getRequestURI().getQuery();
        String token = query != null && query.startsWith("token=") ? query.substring("token=".length()) : "";
        Account account = token.isEmpty() ? null : accountOfToken(token);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        try {
            JSONObject conf = account == null ? null : apps.get(account.appId).settings.optJSONObject("float");
            if (conf == null) {
                conf = new JSONObject();
            }
            if (account == null) {
                out.println("platform page " + page + ": access token no longer valid, the page reports the session gone");
                html.append("Session expired</title></head><body><p>Your login has expired.</p>")
                        .append("<script>BaiduMobileGameJsBridge.sessionFailedCallBack();</script>");
            } else if (page.equals("usercenter")) {
                html.append("User center</title></head><body><h1>").append(account.displayName).append("</h1><p>ID ")
                        .append(account.uid()).append("</p><ul>");
                JSONArray messages = conf.optJSONArray("messages");
                java.util.Set<String> seen = floatSeen.computeIfAbsent(account.accountId, k -> ConcurrentHashMap.newKeySet());
                int read = 0;
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    html.append("<li><b>").append(message.optString("title")).append("</b> ").append(message.optString("body")).append("</li>");
                    if (seen.add("message:" + message.optString("id"))) {
                        read++;
                    }
                }
                html.append("</ul><script>BaiduMobileGameJsBridge.refreshUnReadMessage(0);</script>");
                out.println("platform page usercenter account " + account.accountId + ": " + read + " messages read");
            } else if (page.equals("announce") || page.equals("notice")) {
                JSONObject item = conf.optJSONObject(page.equals("announce") ? "announcement" : "notice");
                if (item == null) {
                    item = new JSONObject();
                }
                html.append(item.optString("title")).append("</title></head><body><h1>").append(item.optString("title"))
                        .append("</h1>").append(item.optString(page.equals("announce") ? "body" : "content"));
                if (page.equals("notice")) {
                    html.append("<button onclick=\"BaiDuMobileGameJsBridge.closeLoginAdDialog()\">Close</button>");
                }
                out.println("platform page " + page + " account " + account.accountId);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The account holding an access token, or null. */
    private Account accountOfToken(String token) {
        for (Account account : accounts.values()) {
            if (token.equals(account.accessToken)) {
                return account;
            }
        }
        return null;
    }

    /** SMS codes sent (act 66) and not used yet, by "<cc><mobileNo>". */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** zid of the login attempt each risky identity was last challenged on (80031). */
    private final Map<String, String> riskChallenges = new ConcurrentHashMap<>();
    private final AtomicLong nextCaptcha = new AtomicLong(1);

    /**
     * The state the app's settings "accounts" {identity: state} give an identity: "forbidden"
     * (login refused with 95 and the notice "supportPhone#title#desc"), "blocked" (its auto-login
     * sign is refused with 80030: only a fresh code or sign-in logs it in), "risky" (a login must
     * pass the slider captcha, 80031), or "" for none.
     */
    private static String accountState(App app, String identity) {
        JSONObject states = app.settings.optJSONObject("accounts");
        return states == null || identity == null ? "" : states.optString(identity, "");
    }

    /** The 95 answer for a forbidden account: "phone#title#desc". */
    private static Answer forbidden(App app, String identity) {
        return error(95, app.settings.optString("supportPhone", "") + "#Account suspended#The account " + identity
                + " is suspended. Please call support:");
    }

    /** act 66: sends a 6-digit SMS code to cc + mobileNo (printed as `sms <phone> <code>`) and keeps it. */
    private Answer smsCode(Call call) throws Exception {
        String phone = call.params.optString("cc", "") + call.params.optString("mobileNo", "");
        if (!call.params.optString("mobileNo", "").matches("[0-9]{4,15}")) {
            out.println("platform sms: invalid phone " + phone);
            return error(80002, "Invalid phone number");
        }
        // The code is only printed to this server's output and kept in smsCodes; a live platform
        // sends it to the phone by text message, so here it must be read from the log.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        out.println("sms " + phone + " " + code);
        return ok(call, new JSONObject());
    }

    /**
     * act 72: login by loginType "tel" ({mobileNo, cc, code}, the code act 66 sent) or
     * "facebook" | "google" | "line" ({TPUserId, TPToken} from the sign-in). The identity becomes an
     * account on its first login; each login issues a new access token and auto-login sign.
     */
    private Answer login(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        String loginType = call.params.optString("loginType", "");
        JSONObject loginData;
        try {
            loginData = new JSONObject(call.params.optString("loginData", "{}"));
        } catch (JSONException e) {
            return error(ERR_REQUEST, "bad loginData");
        }
        String identity;
        String displayName;
        if ("tel".equals(loginType)) {
            String phone = loginData.optString("cc", "") + loginData.optString("mobileNo", "");
            String code = loginData.optString("code", "");
            String sent = smsCodes.get(phone);
            if (sent == null || !sent.equals(code)) {
                out.println("platform login " + phone + ": wrong code");
                return error(80001, "Wrong verification code");
            }
            identity = "tel:" + phone;
            displayName = phone;
        } else if ("facebook".equals(loginType) || "google".equals(loginType) || "line".equals(loginType)) {
            String userId = loginData.optString("TPUserId", "");
            if (userId.isEmpty() || loginData.optString("TPToken", "").isEmpty()) {
                return error(80003, "Sign-in failed");
            }
            identity = loginType + ":" + userId;
            displayName = userId;
        } else {
            return error(ERR_REQUEST, "unknown loginType " + loginType);
        }
        String state = accountState(app, identity);
        if ("forbidden".equals(state)) {
            out.println("platform login " + identity + ": forbidden");
            return forbidden(app, identity);
        }
        if ("risky".equals(state)) {
            String zid = call.params.optString("zid", "");
            String challenged = riskChallenges.get(identity);
            boolean verified = call.params.optInt("IsVerify", 0) == 1 && challenged != null
                    && !zid.isEmpty() && !zid.equals(challenged);
            if (!verified) {
                riskChallenges.put(identity, zid);
                String image = base() + "/captcha/" + nextCaptcha.getAndIncrement() + ".png";
                out.println("platform login " + identity + ": risk check, captcha " + image);
                return new Answer(80031, "Security check required",
                        new JSONObject().put("riskLevel", "2").put("riskVerifyimg", image), call.session.aesKey);
            }
            riskChallenges.remove(identity);
            out.println("platform login " + identity + ": captcha passed");
        }
        if ("tel".equals(loginType)) {
            smsCodes.remove(identity.substring(4));
        }
        Account account = accountOf(app.appId, identity, loginType, displayName);
        issueTokens(account);
        out.println("platform login account " + account.accountId + " (" + identity + ") app " + app.appId);
        return ok(call, account.loginResult());
    }

    /** act 62: auto-login of a saved (non-guest) account by AccountIDValue and AutoLoginSign. */
    private Answer autoLogin(Call call) throws Exception {
        return signLogin(call, call.params.optString("AutoLoginSign", ""), false);
    }

    /** act 46: auto-login of a guest by AccountIDValue and guestAutoLoginSign. */
    private Answer guestLogin(Call call) throws Exception {
        return signLogin(call, call.params.optString("guestAutoLoginSign", ""), true);
    }

    /** An auto-login: the account's current sign logs it in with new tokens; another sign is 36005. */
    private Answer signLogin(Call call, String sign, boolean guest) throws Exception {
        App app = apps.get(call.session.appId);
        Account account = accounts.get(call.params.optString("AccountIDValue", ""));
        if (account == null || !account.appId.equals(app.appId) || account.guest != guest || sign.isEmpty()
                || !sign.equals(account.autoLoginSign)) {
            out.println("platform auto-login " + call.params.optString("AccountIDValue", "") + ": sign refused");
            return error(36005, "Your saved login has expired, please log in again");
        }
        String state = accountState(app, account.identity);
        if ("forbidden".equals(state)) {
            out.println("platform auto-login account " + account.accountId + ": forbidden");
            return forbidden(app, account.identity);
        }
        if ("blocked".equals(state)) {
            out.println("platform auto-login account " + account.accountId + ": blocked");
            return error(80030, "This account is restricted, please contact support");
        }
        issueTokens(account);
        out.println("platform auto-login account " + account.accountId + (guest ? " (guest)" : "") + " app " + app.appId);
        return ok(call, account.loginResult());
    }

    /**
     * act 300, from the central SDK app (no session): signs in the app's account {Account} for the
     * game of appid and its AppKey: the account of identity "central:<Account>", registered on its
     * first sign-in, with new tokens; the answer is its login result, plain.
     */
    private Answer centralSignIn(Call call) throws Exception {
        App app = apps.get(call.appId);
        String name = call.params.optString("Account", "").trim();
        if (app == null || !app.appKey.equals(call.params.optString("AppKey")) || name.isEmpty()) {
            out.println("platform central sign-in app " + call.appId + ": refused");
            return error(ERR_APP, "invalid app or account");
        }
        Account account = accountOf(app.appId, "central:" + name, "central", name);
        issueTokens(account);
        out.println("platform central sign-in account " + account.accountId + " (central:" + name + ") app " + app.appId);
        return new Answer(0, "", account.loginResult(), null);
    }

    /** act 9: logout; the access token stops working. */
    private Answer logout(Call call) throws Exception {
        String token = call.params.optString("AccessToken", "");
        Account account = token.isEmpty() ? null : accountOfToken(token);
        if (account == null) {
            out.println("platform logout: unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        account.accessToken = null;
        out.println("platform logout account " + account.accountId);
        return ok(call, new JSONObject());
    }

    /** The account of a login identity in the app, registered on its first login. */
    private synchronized Account accountOf(String appId, String identity, String loginType, String displayName) {
        for (Account account : accounts.values()) {
            if (account.appId.equals(appId) && identity.equals(account.identity)) {
                return account;
            }
        }
        Account account = new Account(String.valueOf(nextAccountId.getAndIncrement()), appId);
        account.identity = identity;
        account.loginType = loginType;
        account.userName = displayName;
        account.displayName = displayName;
        account.hasPhone = "tel".equals(loginType);
        accounts.put(account.accountId, account);
        out.println("platform new account " + account.accountId + " (" + identity + ") app " + appId);
        return account;
    }

    private void issueTokens(Account account) {
        account.accessToken = token();
        account.autoLoginSign = token();
        account.sessionKey = token();
    }

    /** GET /captcha/<n>.png: the picture of a slider captcha, a plain generated PNG. */
    private void captcha(HttpExchange exchange) throws IOException {
        // The picture is a colour gradient with no slider piece, and unlike a live slider captcha
        // nothing checks where the player slid: login() passes any retry that has IsVerify 1 and a
        // new zid.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(280, 140, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, ((40 + x / 2) << 16) | ((90 + y) << 8) | (200 - x / 3));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", buf);
        send(exchange, "image/png", buf.toByteArray());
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
        account.identity = cpId;
        accounts.put(account.accountId, account);
        return account;
    }

    /** Phones bound to accounts (act 73, or a guest upgraded by act 71): "<cc><mobileNo>" → account id. */
    private final Map<String, String> boundPhones = new ConcurrentHashMap<>();

    /**
     * The account other than self that a phone belongs to in the app: as its login ("tel:" identity)
     * the answer is 80011, as a bound phone 80012; null when it is free or self's.
     */
    private Answer phoneTaken(App app, String phone, Account self) {
        for (Account account : accounts.values()) {
            if (account != self && account.appId.equals(app.appId) && ("tel:" + phone).equals(account.identity)) {
                out.println("platform phone " + phone + " is the login of account " + account.accountId);
                return error(80011, "This phone number already has an account");
            }
        }
        Account bound = accounts.get(boundPhones.getOrDefault(phone, ""));
        if (bound != null && bound != self && bound.appId.equals(app.appId)) {
            out.println("platform phone " + phone + " is bound to account " + bound.accountId);
            return error(80012, "This phone number is bound to another account");
        }
        return null;
    }

    /** True when code is the one act 66 sent to phone. */
    private boolean smsCodeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    /**
     * act 73: binds cc + mobileNo to the (non-guest) account of AccessToken with the code act 66
     * sent there; the account then has a phone (HasPhoneNum 1).
     */
    private synchronized Answer bindPhone(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        Account account = accountOfToken(call.params.optString("AccessToken", ""));
        if (account == null) {
            out.println("platform bind app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        String phone = call.params.optString("cc", "") + call.params.optString("mobileNo", "");
        if (account.guest) {
            out.println("platform bind account " + account.accountId + ": a guest upgrades instead");
            return error(ERR_REQUEST, "A guest account upgrades instead of binding");
        }
        if (!smsCodeMatches(phone, call.params.optString("code", ""))) {
            out.println("platform bind " + phone + ": wrong code");
            return error(80001, "Wrong verification code");
        }
        Answer taken = phoneTaken(app, phone, account);
        if (taken != null) {
            return taken;
        }
        smsCodes.remove(phone);
        boundPhones.values().remove(account.accountId);
        boundPhones.put(phone, account.accountId);
        account.hasPhone = true;
        out.println("platform bind account " + account.accountId + " phone " + phone);
        return ok(call, new JSONObject());
    }

    /**
     * act 71: login by mobileNo and the code act 66 sent. With the AccessToken of a guest the guest
     * is upgraded: it becomes the phone's account (keeping its uid), unless the phone already
     * belongs to another account (80011/80012). Otherwise the phone's account logs in, registered
     * on its first login.
     */
    private synchronized Answer smsLogin(Call call) throws Exception {
        App app = apps.get(call.session.appId);
        String phone = call.params.optString("mobileNo", "");
        String token = call.params.optString("AccessToken", "");
        Account guest = token.isEmpty() ? null : accountOfToken(token);
        if (!token.isEmpty() && guest == null) {
            out.println("platform sms login app " + app.appId + ": unknown access token");
            return error(ERR_TOKEN, "invalid access token");
        }
        if (!smsCodeMatches(phone, call.params.optString("code", ""))) {
            out.println("platform sms login " + phone + ": wrong code");
            return error(80001, "Wrong verification code");
        }
        if ("forbidden".equals(accountState(app, "tel:" + phone))) {
            out.println("platform sms login tel:" + phone + ": forbidden");
            return forbidden(app, "tel:" + phone);
        }
        Account account;
        if (guest != null && guest.guest) {
            Answer taken = phoneTaken(app, phone, guest);
            if (taken != null) {
                return taken;
            }
            account = guest;
            account.guest = false;
            account.upgraded = true;
            account.identity = "tel:" + phone;
            account.loginType = "tel";
            account.displayName = phone;
            account.hasPhone = true;
            out.println("platform upgrade guest " + account.accountId + " to tel:" + phone);
        } else {
            account = accounts.get(boundPhones.getOrDefault(phone, ""));
            if (account == null) {
                account = accountOf(app.appId, "tel:" + phone, "tel", phone);
            }
        }
        smsCodes.remove(phone);
        issueTokens(account);
        out.println("platform sms login account " + account.accountId + " (tel:" + phone + ") app " + app.appId);
        return ok(call, account.loginResult());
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
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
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

    /** A request body as text (also for PushServer). */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** The fields of a form-encoded query or body (also for PushServer). */
    static Map<String, String> form(String query) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Answers 200 with body (also for PushServer). */
    static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** java server.PlatformServer <port> <apps.json> */
    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("platform server " + server.url());
    }
}
