/*
 * Lazily created holder for the preferences file com_baidu_shared_preferences, opened in private
 * mode and shared by every caller.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static PrefsHelper instance = null;
    public final SharedPreferences prefs;



    public PrefsHelper(Context context, String prefsName) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

    }



    public static PrefsHelper getInstance(Context context) {

        // Only the first call's context opens the file; contexts passed on later calls are
        // ignored.
        if (instance == null) {

            instance = new PrefsHelper(context,

                    "com_baidu_shared_preferences");

        }

        return instance;

    }

}
