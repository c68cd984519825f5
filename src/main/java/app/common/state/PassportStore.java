/*
 * Keeps the whole list as one JSON string, so every call parses the full array and every change
 * rewrites it. The public methods synchronize on the store instance. Each of them first runs
 * attach through list, so a store that has never seen a non-null context reads as empty and
 * ignores writes. put and update both work on a fresh copy from list and hand the result to write.
 */
package app.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.account.coder.AutoLoginToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account.upgrade.PassportInfo;

/**
 * Saved auto-login entries (prefs "bdp_account", key "passports", a JSON array), newest first.
 * One entry per user (AutoLoginToken.isSameUser).
 */
public class PassportStore {
    public static final String PREFS = "bdp_account";
    public static final String KEY = "passports";

    /**
     * Null until attach receives a non-null context. prefs() dereferences it, so list and write
     * test it first.
     */
    public Context context;

    public PassportStore() {
    }

    /**
     * Prefers the application context so the store does not keep a passed-in activity. A null
     * argument keeps whatever context was attached before.
     */
    public synchronized void attach(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Returns a new mutable list each time. It is empty when there is no context or no saved
     * value. If the string is not a JSON array, nothing is returned; if a later element is not an
     * object, the entries parsed before it are kept.
     */
    public synchronized List<PassportInfo> list(Context context) {
        attach(context);
        List<PassportInfo> result = new ArrayList<PassportInfo>();
        if (this.context == null) {
            return result;
        }
        String json = prefs().getString(KEY, null);
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The entry of the token's user, or null.
     */
    public synchronized PassportInfo find(Context context, AutoLoginToken token) {
        if (token == null) {
            return null;
        }
        // Scans newest first, so the first matching user wins. Entries without a token never
        // match.
        for (PassportInfo info : list(context)) {
            if (info.token != null && info.token.isSameUser(token)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Stores the entry first, replacing the one of the same user.
     */
    public synchronized void put(Context context, PassportInfo passport) {
        // The new entry always goes to index 0, and stored entries of the same user are dropped.
        // If either side has no token, nothing counts as the same user, so the old entry is kept.
        // Example: stored [A(u1), B(u2)], put C(u2) gives [C, A].
        List<PassportInfo> entries = list(context);
        List<PassportInfo> kept = new ArrayList<PassportInfo>();
        kept.add(passport);
        for (PassportInfo info : entries) {
            if (info.token == null || passport.token == null || !info.token.isSameUser(passport.token)) {
                kept.add(info);
            }
        }
        write(kept);
    }

    /**
     * Rewrites the entry of the same user in place (order kept); false when there is none.
     */
    public synchronized boolean update(Context context, PassportInfo passport) {
        // Replaces every same-user entry and keeps the order. Nothing is written when no match is
        // found, and a passport without a token always yields false.
        List<PassportInfo> entries = list(context);
        boolean found = false;
        for (int i = 0; i < entries.size(); i++) {
            PassportInfo info = entries.get(i);
            if (info.token != null && passport.token != null && info.token.isSameUser(passport.token)) {
                entries.set(i, passport);
                found = true;
            }
        }
        if (found) {
            write(entries);
        }
        return found;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Entries whose toJson throws are left out of the saved array. commit() writes synchronously
     * before this returns.
     */
    public void write(List<PassportInfo> entries) {
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (PassportInfo info : entries) {
            try {
                array.put(toJson(info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefs().edit().putString(KEY, array.toString()).commit();
    }

    /**
     * Token fields are written only when a token exists. org.json drops a key put with a null
     * value, so a null account is absent and fromJson reads it back as null.
     */
    public static JSONObject toJson(PassportInfo info) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("account", info.account);
        o.put("timestamp", info.timestamp);
        o.put("lastRefresh", info.lastRefresh);
        o.put("authCode", info.authCode);
        o.put("remembered", info.isRemembered);
        o.put("displayName", info.displayName);
        if (info.token != null) {
            o.put("type", info.token.type);
            o.put("uid", info.token.uid);
            o.put("token", info.token.token);
            o.put("sign", info.token.sign);
        }
        return o;
    }

    /**
     * A token is rebuilt only when "uid" is present; a missing type then reads as 0, and uid and
     * token read as "". A missing lastRefresh reads as Long.MIN_VALUE, a missing timestamp as 0.
     */
    public static PassportInfo fromJson(JSONObject o) {
        PassportInfo info = new PassportInfo();
        info.account = o.optString("account", null);
        info.timestamp = o.optLong("timestamp");
        info.lastRefresh = o.optLong("lastRefresh", Long.MIN_VALUE);
        info.authCode = o.optString("authCode", null);
        info.isRemembered = o.optBoolean("remembered");
        info.displayName = o.optString("displayName", null);
        if (o.has("uid")) {
            AutoLoginToken token = new AutoLoginToken();
            token.type = o.optInt("type");
            token.uid = o.optString("uid", "");
            token.token = o.optString("token", "");
            token.sign = o.optString("sign", null);
            info.token = token;
        }
        return info;
    }
}
