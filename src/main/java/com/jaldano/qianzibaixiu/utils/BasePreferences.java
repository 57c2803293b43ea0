/*
 * Holds one app-wide SharedPreferences file behind static typed getters and setters. init must run
 * first, since every other method dereferences the static sharePre, which is null until then. The
 * overload chosen by the value's static type decides how a key is stored, so a key must be read
 * back with the same type.
 */
package com.jaldano.qianzibaixiu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasePreferences {
    protected static SharedPreferences sharePre;

    public static void init(Context context, String fileName) {
        sharePre = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }


    public static SharedPreferences getSharedPreferences() {
        return sharePre;
    }

    protected static float getValue(String key, float defValue) {
        return sharePre.getFloat(key, defValue);
    }

    protected static void setValue(String key, float value) {
        // commit writes to storage on the calling thread and returns a success flag. The setters
        // discard that flag; remove passes it on.
        sharePre.edit().putFloat(key, value).commit();
    }

    protected static int getValue(String key, int defValue) {
        return sharePre.getInt(key, defValue);
    }

    protected static void setValue(String key, int value) {
        sharePre.edit().putInt(key, value).commit();
    }

    protected static long getValue(String key, long defValue) {
        return sharePre.getLong(key, defValue);
    }

    protected static void setValue(String key, long value) {
        sharePre.edit().putLong(key, value).commit();
    }

    protected static String getValue(String key, String defValue) {
        return sharePre.getString(key, defValue);
    }

    protected static void setValue(String key, String value) {
        sharePre.edit().putString(key, value).commit();
    }

    protected static Set<String> getValue(String key, Set<String> defValue) {
        return sharePre.getStringSet(key, defValue);
    }

    protected static void setValue(String key, Set<String> value) {
        sharePre.edit().putStringSet(key, value).commit();
    }

    protected static boolean getValue(String key, boolean defValue) {
        return sharePre.getBoolean(key, defValue);
    }

    protected static void setValue(String key, boolean value) {
        sharePre.edit().putBoolean(key, value).commit();
    }

    public static boolean remove(String key) {
        return sharePre.edit().remove(key).commit();
    }

    /**
     * Removes every key in the file, not just those written through this class.
     */
    protected static void clear() {
        sharePre.edit().clear().commit();
    }

}
