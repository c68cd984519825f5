/*
 * Holds one captcha drag trace as JSON, with its points in items, plus a zid string kept in a
 * static field and so shared by every trace.
 */
package platform.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drag trace of a captcha's seek bar (data, with its points in items). zid, made from the
 * last finished trace, is static and shared by all instances.
 */
public class CaptchaTrace {
    public JSONObject data;
    public static String zid = null;
    public JSONArray items;
}
