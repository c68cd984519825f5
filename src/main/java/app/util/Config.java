/*
 * Global flags: debugEnabled, copied by each new Logger, and level, set to 1 on class load.
 */
package app.util;

public class Config {
    public static boolean debugEnabled = false;
    public static int level;

    static {
        new StringBuilder().append("").append("getInfoAfterLogin").toString();
        level = 1;
    }

}
