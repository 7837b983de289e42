/*
 * Reads rows from the content provider and turns them into applications, server and user details,
 * pin lock settings, the last-used timestamp and availability. Each reader builds its URI from a
 * path constant with OneAppExperienceUtils.getContentUrl, acquires a ContentProviderClient,
 * queries with no projection or selection, and takes the first or the last row. Most readers print
 * failures and return a default such as an empty list, 0, false, an empty string or null.
 * getAxessUrl, getLogoutPin, getUserAndServers and getUserAvailabilityStatusInformation let
 * failures reach the caller. getApplications feeds the notification count and the filtered
 * application list.
 */
package com.ralvenex.uniteoneappexperiencelibrary.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralvenex.uniteoneappexperiencelibrary.model.Application;
import com.ralvenex.uniteoneappexperiencelibrary.model.AvailabilityStatusInformation;
import com.ralvenex.uniteoneappexperiencelibrary.model.UserAndServers;
import com.ralvenex.uniteoneappexperiencelibrary.pinlock.model.PinLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentProviderHelper {


    /**
     * Builds one Application per row and sorts the list by position, ascending. With no client the
     * list is empty. If reading fails, the failure is printed and the rows gathered so far are
     * returned unsorted, because the exception skips the sort.
     */
    private static List<Application> getApplications(Context context) {
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_UNITE_APPLICATIONS));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        List<Application> applications = new ArrayList<>();

        try {
            if (contentProviderClient != null) {
                Cursor cursor = null;
                try {
                cursor = contentProviderClient.query(uri, null, null, null, "");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Application application = new Application(
                                cursor.getString(cursor.getColumnIndex(Constants.UNITE_APPLICATIONS)),
                                cursor.getString(cursor.getColumnIndex(Constants.APPLICATION_ID)),
                                cursor.getInt(cursor.getColumnIndex(Constants.APPLICATION_ORDER)),
                                cursor.getString(cursor.getColumnIndex(Constants.APPLICATION_ACTIVITY_PATH)),
                                cursor.getString(cursor.getColumnIndex(Constants.APPLICATION_NAME)),
                                cursor.getInt(cursor.getColumnIndex(Constants.APPLICATION_NUMBER_OF_NOTIFICATIONS)),
                                cursor.getInt(cursor.getColumnIndex(Constants.APPLICATION_LICENSE)));

                        applications.add(application);
                    } while (cursor.moveToNext());
                }
                } finally {
                    if (cursor != null) cursor.close();
                    contentProviderClient.close();
                }
            }
            // Subtraction comparator: positions 3 and 1 give 2, so the application at position 1
            // comes first.
            Collections.sort(applications, (application1, application2) -> application1.getPosition() - application2.getPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return applications;
    }

    /**
     * Scans every application and compares package names ignoring case. If several match, the last
     * one's count wins. It returns 0 when none match or the list is empty.
     */
    public static long getNotificationsForApplication(String packageName, Context context) {
        List<Application> applications = getApplications(context);
        long numberOfNotifications = 0;
        for (Application app : applications) {
            if (app.getAppPackageName().equalsIgnoreCase(packageName)) numberOfNotifications = app.getNumberOfUnhandledNotifications();
        }
        return numberOfNotifications;
    }

    /**
     * Returns the first row's axess column, or an empty string when there is no client, no cursor
     * or no row. Rethrowing e after printing compiles with only RemoteException declared because,
     * under Java's precise rethrow rule, that is the only checked exception the try block can
     * throw.
     */
    static String getAxessUrl(Context context) throws RemoteException {
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_SERVERS));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProviderClient != null) {
            try {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String res = cursor.getString(cursor.getColumnIndex(Constants.AXESS_SERVER));
                        cursor.close();
                        contentProviderClient.close();
                        return res;
                    } else {
                        cursor.close();
                    }
                }
                contentProviderClient.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        return "";
    }

    /**
     * Keeps an application only when its package is installed, it is licensed, its version meets
     * the minimum in SUPPORTED_APPS_MIN_VERSION_CODES and its position is above 0. Positions 0 and
     * below are dropped. The order from getApplications is kept.
     */
    public static List<Application> getAvailableApplications(Context context) {
        List<Application> applications = getApplications(context);
        List<Application> availableApplications = new ArrayList<>();
        for (Application application : applications) {
            String appPackageName = application.getAppPackageName();
            if (isPackageInstalled(appPackageName, context) && application.isLicensed() && hasFeature(appPackageName, context) && application.getPosition() > 0) {
                availableApplications.add(application);
            }
        }
        return availableApplications;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the only case that returns false.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true unless the package is listed and its installed versionCode is below the listed
     * minimum. Unlisted packages return true, and so do uninstalled ones, after the exception is
     * printed.
     */
    private static boolean hasFeature(String packageName, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (Constants.SUPPORTED_APPS_MIN_VERSION_CODES.containsKey(packageName)) {
                // Example: a listed minimum of 15 with versionCode 14 gives 15 > 14, so false;
                // versionCode 15 or higher gives true.
                return !(Constants.SUPPORTED_APPS_MIN_VERSION_CODES.get(packageName) > info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Returns the first row's userLogoutPin column, or an empty string when there is no client, no
     * cursor or no row. Failures are printed and rethrown under the same precise rethrow rule as
     * in getAxessUrl.
     */
    static String getLogoutPin(Context context) throws RemoteException {
        String logoutPin;
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_USER_LOGOUT_PIN));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            if (contentProviderClient != null) {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");

                if (cursor != null && cursor.moveToFirst()) {
                    logoutPin = cursor.getString(cursor.getColumnIndex(Constants.USER_LOGOUT_PIN));
                    cursor.close();
                    contentProviderClient.close();
                    return logoutPin;
                } else {
                    contentProviderClient.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return "";
    }


    /**
     * Returns null when there is no client or no row. Otherwise it fills the fields present in the
     * row and sets the rest to empty strings or false. Nothing is caught, so query and read
     * failures reach the caller, while finally still releases cursor and client on every path,
     * including the early return.
     */
    static UserAndServers getUserAndServers(Context context) throws Exception {

        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_USER_AND_SERVERS));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProviderClient != null) {
            Cursor cursor = null;
            try {
            cursor = contentProviderClient.query(uri, null, null, null, "");
            if (cursor != null && cursor.moveToFirst()) {
                UserAndServers userAndServers = new UserAndServers();
                userAndServers.setUniteAM("");
                userAndServers.setAxess(cursor.getString(cursor.getColumnIndex(Constants.AXESS_SERVER)));
                userAndServers.setmAxessApiVersion(cursor.getInt(cursor.getColumnIndex(Constants.AXESS_SERVER_API_VERSION)));
                userAndServers.setUserName("");
                userAndServers.setId(cursor.getInt(cursor.getColumnIndex(Constants.USER_ID)));
                userAndServers.setCallId("");
                userAndServers.setSessionId(cursor.getString(cursor.getColumnIndex(Constants.USER_SESSION_ID)));
                userAndServers.setSessionToken("");
                userAndServers.setFirstName(cursor.getString(cursor.getColumnIndex(Constants.USER_FIRST_NAME)));
                userAndServers.setLastName(cursor.getString(cursor.getColumnIndex(Constants.USER_LAST_NAME)));
                userAndServers.setShowNotificationContent(false);
                // The hasImageUrl column is optional. A missing column gives index -1 and false,
                // and only a stored 1 gives true, so a stored 2 also gives false.
                int hasImageUrlColumn = cursor.getColumnIndex(Constants.HAS_IMAGE_URL);
                userAndServers.setmHasImageUrl(hasImageUrlColumn != -1 && cursor.getInt(hasImageUrlColumn) == 1);

                return userAndServers;
            }
            } finally {
                if (cursor != null) cursor.close();
                contentProviderClient.close();
            }
        }
        return null;
    }

    /**
     * Walks every row and keeps the last one's result, which is true when its showPinlock value is
     * above 0. Returns false when there is no client, no row or a failure.
     */
    public static boolean getPinlockState(Context context) {
        boolean response = false;
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_PINLOCK_STATE));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            if (contentProviderClient != null) {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        response = cursor.getInt(cursor.getColumnIndex(Constants.SHOW_PINLOCK)) > 0;
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                contentProviderClient.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the lockPin column of the last row, or an empty string when there is no client,
     * there is no row or reading fails.
     */
    public static String getLockPin(Context context) {
        String responseString = "";

        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_LOCK_PIN));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);

        try {
            if (contentProviderClient != null) {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        responseString = cursor.getString(cursor.getColumnIndex(Constants.LOCK_PIN));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                contentProviderClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseString;
    }

    /**
     * Returns null when there is no client, no row or a failure, so callers must check for it.
     * Otherwise the first row's enforcement flag and timeout are copied unchanged as ints.
     */
    public static PinLock getLockPinSettings(Context context) {
        PinLock responseString = null;
        String uri1 = OneAppExperienceUtils.getContentUrl(Constants.URI_GET_LOCK_PIN_AVAILABILITY);
        Uri uri = Uri.parse(uri1);
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);

        try {
            if (contentProviderClient != null) {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");

                if (cursor != null && cursor.moveToFirst()) {
                    responseString = new PinLock();
                    responseString.setIsPinLockEnforced(cursor.getInt(cursor.getColumnIndex(Constants.LOCK_PIN_ENFORCED_PIN)));
                    responseString.setPinLockTimeout(cursor.getInt(cursor.getColumnIndex(Constants.LOCK_PIN_TIMEOUT)));

                    cursor.close();
                    contentProviderClient.close();
                } else {
                    contentProviderClient.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseString;
    }

    /**
     * Returns the last row's timestamp as a long, or 0 when there is no client, there is no row or
     * reading fails.
     */
    public static long getLastUsed(Context context) {
        // Get lastUsedTimestamp of application
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_LAST_USED));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);

        long timestamp = 0;

        try {
            if (contentProviderClient != null) {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        timestamp = cursor.getLong(cursor.getColumnIndex(Constants.LAST_USED_TIMESTAMP));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                contentProviderClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * True only when the first row's loggedInWithZenvovo value is above 0; every other outcome,
     * including a failure, gives false.
     */
    public static boolean isLoggedInWithZenvovo(Context context) {
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_LOGGED_WITH_ZENVOVO));
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        if (contentProviderClient != null) {
            try {
                Cursor cursor = contentProviderClient.query(uri, null, null, null, "");
                if (cursor != null && cursor.moveToFirst()) {
                    boolean res = cursor.getInt(cursor.getColumnIndex(Constants.LOGGED_WITH_ZENVOVO)) > 0;
                    cursor.close();
                    contentProviderClient.close();
                    return res;
                }
                contentProviderClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike the other readers, this returns a new AvailabilityStatusInformation even when there
     * are no rows, and its availability is then left unset by this method. With several rows, the
     * last one's value wins. Any failure is printed and rethrown to the caller.
     */
    public static AvailabilityStatusInformation getUserAvailabilityStatusInformation(Context context) throws Exception {
        Uri uri = Uri.parse(OneAppExperienceUtils.getContentUrl(Constants.URI_GET_AVAILABILITY_STATUS));
        ContentProviderClient contentProviderClient = context.getContentResolver()
                .acquireContentProviderClient(uri);

        try {
            Cursor cursor = contentProviderClient.query(uri, null, null, null, "");
            AvailabilityStatusInformation availabilityStatusInformation = new AvailabilityStatusInformation();
            if (cursor.moveToFirst()) {
                do {
                    availabilityStatusInformation.setAvailability(cursor.getInt(cursor.getColumnIndex(Constants.AVAILABILITY_STATUS)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            contentProviderClient.close();
            return availabilityStatusInformation;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
