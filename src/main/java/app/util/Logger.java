/*
 * Tagged logcat wrapper: getLogger hands back one cached Logger per tag, and every message goes
 * out under the fixed log tag [OPlatform] with the current thread name and the logger's own tag in
 * the text. Nothing is written while the instance's enabled flag is false.
 */
package app.util;

import android.util.Log;

import java.util.Hashtable;

public class Logger {

    public String tag;

    /**
     * Copied from Config.debugEnabled when the Logger is built, so later changes to Config leave
     * existing loggers as they were.
     */
    public boolean enabled = Config.debugEnabled;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Hashtable<String, Logger> instances = new Hashtable<String, Logger>();

    public static Logger getLogger(String tag) {
        // Repeat calls for a tag reuse the cached instance and its enabled setting; a null tag
        // throws, since Hashtable rejects null keys.
        Logger instance = instances.get(tag);
        if (null == instance) {
            instance = new Logger(tag);
            instances.put(tag, instance);
        }
        return instance;
    }

    public void debug(String s) {
        if (enabled) {
            Log.d("[OPlatform]",
                    "{Thread:" + Thread.currentThread().getName() + "}["
                            + tag + ":] " + s);
        }
    }

    public void info(String s) {
        if (enabled) {
            Log.i("[OPlatform]",
                    "{Thread:" + Thread.currentThread().getName() + "}["
                            + tag + ":] " + s);
        }
    }

    public void error(String s) {
        if (enabled) {
            Log.e("[OPlatform]",
                    "{Thread:" + Thread.currentThread().getName() + "}["
                            + tag + ":] " + s);
        }
    }

}
