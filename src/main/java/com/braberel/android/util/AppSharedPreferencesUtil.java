package com.braberel.android.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braberel.android.PoolApplication;

import java.util.Map;

/**
 * Static access to the app's default shared preferences, read through PoolApplication's context.
 * Writes are committed synchronously, so a value put just before the process dies (the crash
 * flag, for example) is kept.
 */
public final class AppSharedPreferencesUtil {
    private AppSharedPreferencesUtil() {
    }

    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(PoolApplication.getContext());
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    public static Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(final String key, final boolean value) {
        getSharedPreferencesEditor().putBoolean(key, value).commit();
    }

    public static int getInt(final String key, final int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void putInt(final String key, final int value) {
        getSharedPreferencesEditor().putInt(key, value).commit();
    }

    public static long getLong(final String key, final long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void putLong(final String key, final long value) {
        getSharedPreferencesEditor().putLong(key, value).commit();
    }

    public static String getString(final String key, final String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void putString(final String key, final String value) {
        getSharedPreferencesEditor().putString(key, value).commit();
    }
}
