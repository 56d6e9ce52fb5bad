/*
 * Keeps install, version and crash state in shared preferences through AppSharedPreferencesUtil.
 * isNewInstall returns true only until its first call clears the flag, and at that point it stores
 * version code 64. After that, isUpgraded reports a change only when the stored code differs from
 * 64.
 */
package com.braberel.android.util;

public final class AppUtil {
    private AppUtil() {
    }

    public static boolean isNewInstall() {
        boolean newInstall = AppSharedPreferencesUtil.getBoolean("key_boolean_new_install", true);
        if (newInstall) {
            AppSharedPreferencesUtil.putBoolean("key_boolean_new_install", false);
            updateStoredVersion();
        }
        return newInstall;
    }

    public static boolean isUpgraded() {
        // The default of -1 means no version was ever stored, which counts as upgraded.
        int storedVersion = AppSharedPreferencesUtil.getInt("key_int_version_code", -1);
        int actualVersion = 64;
        return (storedVersion != actualVersion);
    }

    public static void updateStoredVersion() {
        AppSharedPreferencesUtil.putInt("key_int_version_code", 64);
    }

    public static boolean isAppRestartingAfterCrash() {
        return AppSharedPreferencesUtil.getBoolean("key_boolean_app_crashed", false);
    }

    public static void setAppCrashed(boolean crashed) {
        AppSharedPreferencesUtil.putBoolean("key_boolean_app_crashed", crashed);
    }
}
