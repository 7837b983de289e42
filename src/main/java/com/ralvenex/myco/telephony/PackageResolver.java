package com.ralvenex.myco.telephony;

import android.os.Build;

/**
 * Utility class determining the correct package to use for telephony API requests based on the Android version
 */
final class PackageResolver {
    
    // Android 12 release version
    private static final int S_VERSION_CODE = 12;
    
    // Android 12 target package
    static final String SH4_TARGET = "com.ralvenex.myco.extensions";

    // Legacy Android target package
    static final String SH2_TARGET = "com.android.dialer";
    
    private PackageResolver() {}

    /**
     * Returns {@code true} for Android 12 and above
     *
     * @return true for Android 12 and above
     */
    static boolean is12plus() {
        // Only the major part of the release string, e.g. "8" of "8.1.0"
        String release = Build.VERSION.RELEASE;
        // Only the major part is parsed: "8.1.0" gives 8 and "13" gives 13. A non-numeric major
        // part throws NumberFormatException.
        int dot = release.indexOf('.');
        return Integer.parseInt(dot < 0 ? release : release.substring(0, dot)) >= S_VERSION_CODE;
    }

    /**
     * Returns the current target package name
     *
     * @return the correct package name based on OS version
     */
    static String getTargetPackageName() {
        // Build is re-read on every call; nothing is cached.
        return is12plus() ? SH4_TARGET : SH2_TARGET;
    }
}
