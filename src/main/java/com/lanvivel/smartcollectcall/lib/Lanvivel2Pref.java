/*
 * Reads and writes single values of the app's default SharedPreferences, looking up the instance
 * on each call through PreferenceManager. Every put commits at once, so the value is on disk when
 * the method returns and a following get sees it.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default SharedPreferences, the same file that SettingsActivity's preferences write.
 */
public class Lanvivel2Pref {
    public Lanvivel2Pref() {
    }

    /**
     * The lookup goes by Context, so any Context of the app reaches the same file.
     */
    private SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public String getString(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    public void putString(Context ctx, String key, String value) {
        // commit() writes synchronously on the calling thread and reports success as a boolean,
        // which is not passed on to the caller.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    public void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).commit();
    }

    public long getLong(Context ctx, String key, long def) {
        return prefs(ctx).getLong(key, def);
    }

    public void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    public boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).commit();
    }
}
