/*
 * Finds resource ids by name at run time, in the app's own package.
 */
package com.xl.utils;

import android.content.Context;

public class ResourceManager {

    /**
     * The id of the app resource of the given type ("id", "drawable", "layout", ...) and name, or
     * 0 when there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier takes name, type, package: an order unlike this method's arguments.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
