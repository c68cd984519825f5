/*
 * Thin wrapper over one private preferences file, chosen by name at construction.
 */
package com.xl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named SharedPreferences file.
 */
public class ShareData {
    private final SharedPreferences prefs;

    public ShareData(Context context, String name) {
        // Instances made with the same name share the same file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The saved value, or null when the key was never set. */
    public String GetShareData(String key) {
        return prefs.getString(key, null);
    }

    public void SetShareData(String key, String value) {
        // apply returns before the disk write is done, but reads in this process see the new value
        // at once.
        prefs.edit().putString(key, value).apply();
    }
}
