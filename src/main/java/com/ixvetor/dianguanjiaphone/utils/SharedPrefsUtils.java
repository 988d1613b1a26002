/*
 * Caches one SharedPreferences file opened in private mode and offers read and write helpers for
 * it. The first context passed to getPrefs opens the file and later contexts are ignored. The
 * helpers take the preferences object as an argument, and each put commits synchronously.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {
    private static SharedPreferences prefs = null;

    public static SharedPreferences getPrefs(Context context) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("lilancoustomer", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * A missing key reads as an empty string here and as false in getBoolean.
     */
    public static String getString(SharedPreferences prefs, String s) {
        return prefs.getString(s, "");
    }

    public static void putInt(SharedPreferences prefs, String s, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(s, value);
        editor.commit();
    }

    public static void putString(SharedPreferences prefs, String s, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(s, value);
        editor.commit();
    }

    public static void putBoolean(SharedPreferences prefs, String s, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(s, value);
        editor.commit();
    }

    public static boolean getBoolean(SharedPreferences prefs, String s) {
        return prefs.getBoolean(s, false);
    }
}
