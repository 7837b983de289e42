package com.ralvenex.myco.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides access to AscomSupport package details.
 */
public final class AscomSupport {

    // Not to be instantiated or inherited
    private AscomSupport() { }

    /**
     * Provides access to API level information.
     */
    public static final class Api {
        /**
         * Basic API level
         */
        public static final int LEVEL_1 = 1;

        public static final int LEVEL_2 = 2;

        public static final int LEVEL_3 = 3;

        public static final int LEVEL_4 = 4;

        public static final int LEVEL_5 = 5;

        public static final int LEVEL_6 = 6;

        public static final int LEVEL_7 = 7;

        public static final int LEVEL_8 = 8;

        public static final int LEVEL_9 = 9;

        public static final int LEVEL_10 = 10;

        public static final int LEVEL_11 = 11;

        public static final int LEVEL_12 = 12;

        // AscomSupport API-level meta-data label
        private static final String API_LEVEL_META_DATA_LABEL = "ascom_support_api_level";

        // Default API level if no installed system package declares an API level
        private static final int DEFAULT_API_LEVEL_VALUE = LEVEL_1;

        private Api() { }

        /** Returns the AscomSupport API level identifier for the device.
         *
         * Scans the package manager for installed system packages that provide an API level meta-data field. The lowest such
         * value indicates which API level services are supported on the device. If none are found, returns the
         * basic API level.
         * @param context   calling context
         * @return  the API level value on the device
         */
        public static int getLevel(Context context) {
            // GET_META_DATA is required here, or metaData is always null. Every installed package
            // is scanned on each call.
            List<PackageInfo> installedPackages =
                    context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
            List<Integer> apiLevels = new ArrayList<>();
            for (PackageInfo installedPackage : installedPackages) {
                // Updated system apps are counted as well, so a system package still counts after
                // an update. Non-system packages are never considered.
                if ((installedPackage.applicationInfo.flags &
                        (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                    if (installedPackage.applicationInfo.metaData != null) {
                        // getInt returns 0 when the key is missing or not an int, so 0 means "not
                        // declared" and is skipped.
                        int apiLevel = installedPackage.applicationInfo.metaData.getInt(API_LEVEL_META_DATA_LABEL);
                        if (apiLevel != 0) {
                            apiLevels.add(apiLevel);
                        }
                    }
                }
            }

            // The lowest declared level wins. For example, packages declaring 3 and 5 give 3; no
            // declarations give LEVEL_1.
            return apiLevels.isEmpty() ? DEFAULT_API_LEVEL_VALUE : Collections.min(apiLevels);
        }
    }
}
