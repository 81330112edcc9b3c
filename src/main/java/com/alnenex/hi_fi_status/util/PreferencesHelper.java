/*
 * Reads and writes SharedPreferences. Every method except the *In variants uses the private file
 * named "Pref", and every write uses commit(), which saves synchronously and returns whether it
 * succeeded.
 */
package com.alnenex.hi_fi_status.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    /**
     * Reads from a preference file the caller chooses; the default is returned when the key is
     * absent.
     */
    public static String getStringIn(Context context,String nameSection, String key, String defVal) {
        SharedPreferences preferences = context.getSharedPreferences(nameSection, Context.MODE_PRIVATE);
        return preferences.getString(key, defVal);
    }

    public static boolean getBooleanIn(Context context, String nameSection, String key, boolean defVal) {
        SharedPreferences preferences = context.getSharedPreferences(nameSection, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defVal);
    }

    /**
     * Returns an empty string when the key is missing.
     */
    public static String getString(Context context,String key) {
        return getStringIn(context, "Pref" ,key,"");
    }

    /**
     * Returns defVal when the key is absent; reading a key that was stored with another type
     * throws ClassCastException.
     */
    public static long getLong(Context context,String key,long defVal) {
        SharedPreferences preferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        return preferences.getLong(key,defVal);
    }

    public static boolean putString(Context context,String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);

        // commit() writes on the calling thread before returning, unlike apply().
        return editor.commit();
    }

    public static boolean putLong(Context context,String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);

        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key,boolean defVal) {
        return getBooleanIn(context, "Pref", key, defVal);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);

        return editor.commit();
    }
}
