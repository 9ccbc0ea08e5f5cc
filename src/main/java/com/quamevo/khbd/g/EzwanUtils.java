/*
 * Reads and writes string values in the private preferences file ezwan_data; put stores
 * String.valueOf of any object, so put(ctx, "privacy", 1) saves "1".
 */
package com.quamevo.khbd.g;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the app's small settings (privacy and policy consent) in its SharedPreferences.
 */
public class EzwanUtils {
    private static final String FILE_NAME = "ezwan_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // Always returns a String: a missing key yields String.valueOf(defaultObject), so a null
        // default comes back as "null".
        return prefs(context).getString(key, String.valueOf(defaultObject));
    }

    public static void put(Context context, String key, Object object) {
        prefs(context).edit().putString(key, String.valueOf(object)).apply();
    }
}
