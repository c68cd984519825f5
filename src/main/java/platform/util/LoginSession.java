package platform.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain data holder. cachedKey is static and shared by all instances.
 */
public class LoginSession {
    public JSONObject data;
    public static String cachedKey = null;
    public JSONArray items;
}
