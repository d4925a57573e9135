/*
 * Reads and writes single values in the private preferences file "priberio_user", which is
 * separate from the app's default preferences. The SharedPreferences object is looked up once and
 * cached in a static field, and every method repeats the lazy lookup so any of them can be the
 * first call. Each write opens an editor, changes one key and commits synchronously.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private static final String PREFERENCESNAME = "priberio_user";
    /**
     * Set by whichever method runs first, from that call's context; contexts passed later are
     * ignored once it is non-null.
     */
    private static SharedPreferences preferences = null;

    /**
     * 写入boolean
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // commit() blocks until the value is written and returns a success flag, which is
        // discarded here.
        edit.commit();
    }

    /**
     * 读取boolean
     *
     * @return
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultvalue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        // Reading a key stored with another type, such as an int, throws ClassCastException
        // instead of returning the default.
        return preferences.getBoolean(key, defaultvalue);
    }

    public static void putString(Context context, String Key, String vlaue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferences.edit();
        // SharedPreferences treats a null value as a removal, so a later getString returns the
        // default.
        edit.putString(Key, vlaue);
        edit.commit();
    }

    /**
     * 读取string
     *
     * @return
     */
    public static String getString(Context context, String Key,
                                   String default_value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        return preferences.getString(Key, default_value);
    }

    /**
     * 删除 key 与 value
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCESNAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferences.edit();
        // Removing a key that is absent leaves the file unchanged.
        edit.remove(key);
        edit.commit();
    }


    /**
     * 写入int
     */
    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }


    /**
     * 读取int
     *
     * @return
     */
    public static int getInt(Context context, String key, int defaultvalue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    PREFERENCESNAME, Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defaultvalue);
    }


}
