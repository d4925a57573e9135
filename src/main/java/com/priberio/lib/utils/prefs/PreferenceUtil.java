/*
 * Stores and reads string and long values in one private SharedPreferences file, caching the
 * SharedPreferences handle in a static field that the first call of any method fills from the
 * given Context. Writes use commit(), so they run synchronously and block the calling thread until
 * the value is written to disk.
 */
package com.priberio.lib.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Shared by all four methods; once it is set, the Context argument of later calls is ignored.
     */
    private static SharedPreferences sharedPrefs;

    public static void saveString(Context context, String key, String value) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("sun_tech", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public static String getString(Context context, String str, String defaultValue) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("sun_tech", Context.MODE_PRIVATE);
        }
        // Returns defaultValue when the key is absent; a key that was stored with saveLong makes
        // getString throw ClassCastException.
        return sharedPrefs.getString(str, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("sun_tech", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public static long getLong(Context context, String str, long defaultValue) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("sun_tech", Context.MODE_PRIVATE);
        }
        return sharedPrefs.getLong(str, defaultValue);
    }
}
