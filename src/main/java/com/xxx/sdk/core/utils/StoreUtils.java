/*
 * Reads and writes boolean, int and string values in one private SharedPreferences file named
 * after the app package plus "_preferences". The file is opened lazily by getSharedPreferences and
 * shared by every getter and setter.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class StoreUtils {
    /**
     * Cached for the process once the first call opens it; later calls reuse it whatever context
     * they pass.
     */
    private static SharedPreferences sp = null;

    public static boolean getBoolean(Context context, String key, boolean boolDefVal) {
        return getSharedPreferences(context).getBoolean(key, boolDefVal);
    }

    public static int getInt(Context context, String key, int intDefVal) {
        return getSharedPreferences(context).getInt(key, intDefVal);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        if(sp == null) {
            sp = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static String getString(Context context, String key) {
        // A missing key yields an empty string rather than null.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void putBoolean(Context context, String name, boolean boolVal) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(name, boolVal);
        // commit writes synchronously before returning; its success result is ignored here and in
        // the other setters.
        editor.commit();
    }

    public static void putInt(Context context, String name, int intVal) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(name, intVal);
        editor.commit();
    }

    public static void putString(Context context, String name, String val) {
        // A null or empty value or name makes the call do nothing, so a stored string cannot be
        // overwritten with an empty one through this method.
        if(TextUtils.isEmpty(val) || TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(name, val);
        editor.commit();
    }
}
