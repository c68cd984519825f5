/*
 * Reads and creates a per-app device id kept under one key in a private preferences file. readInfo
 * returns only what is stored. Generator.loadInfo calls readInfo first and creates and stores an
 * id only when nothing is there, so every later call on this device returns the same id. Generator
 * is an inner class and shares the provider's context and prefs.
 */
package game.sdk.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

import app.res.SdkHelper;
import game.sdk.common.device.store.model.DeviceIdInfo;

/**
 * Device ids of the SDK, kept in prefs "bdp_device": the stored id (readInfo) and the one the
 * generator makes from ANDROID_ID (or a random UUID) and stores on first use.
 */
public class DeviceIdProvider {
    public static final String PREFS = "bdp_device";
    /**
     * Shared by readInfo and the generator, so a generated id is the one later reads return.
     */
    public static final String KEY = "device_id";

    /** Cached ids, guarded by IdCacheLock. */
    public static DeviceIdInfo primaryInfo;
    public static DeviceIdInfo secondaryInfo;

    public final Context context;
    public final Generator generator;

    public DeviceIdProvider(Context context) {
        // Keeps the application context so the provider does not hold on to an activity; it falls
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.generator = new Generator();
    }

    public static DeviceIdProvider from(Context context) {
        return new DeviceIdProvider(context);
    }

    /**
     * The id stored under key (null: the default key), or null when none is stored.
     */
    public DeviceIdInfo readInfo(String key) {
        // A null key means the default KEY.
        String id = prefs().getString(key == null ? KEY : key, null);
        // An empty stored string counts as no id.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        DeviceIdInfo info = new DeviceIdInfo();
        info.id = id;
        return info;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public class Generator {
        /**
         * The stored id; without one, a new id (hex MD5 of ANDROID_ID and package, or of a random
         * UUID) is stored and returned flagged generated.
         */
        public DeviceIdInfo loadInfo() {
            // Reading first keeps the id stable once stored, even if ANDROID_ID later changes.
            DeviceIdInfo stored = readInfo(null);
            if (stored != null) {
                return stored;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Adding the package gives different apps on the same device different ids. Without an
            // ANDROID_ID the random UUID makes the id differ after each data clear.
            String seed = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId + context.getPackageName();
            DeviceIdInfo info = new DeviceIdInfo();
            info.id = SdkHelper.md5Hex(seed.getBytes(Charset.forName("UTF-8")));
            // Set only here: readInfo never sets it, so the same id read back later comes with
            // generated false.
            info.generated = true;
            // commit writes synchronously, so a readInfo right after this sees the new id.
            prefs().edit().putString(KEY, info.id).commit();
            return info;
        }
    }
}
