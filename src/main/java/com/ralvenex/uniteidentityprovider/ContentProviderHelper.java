/*
 * Reads identity, server, settings and feature data from another app's content provider, and reads
 * and writes status values through a second provider reached via
 * Utils.getContentUrlForPersonalAlarm. Most static methods follow one pattern: parse a URI for a
 * named path, acquire a ContentProviderClient, query it with no projection, selection or
 * arguments, copy cursor columns into a model object or list, then close the cursor and the client
 * before returning. The methods share no state and each call acquires its own client, so they can
 * be called in any order. When no client is available, a method returns null, false, an empty
 * string, an empty list or a default object, depending on the method. Most methods print and
 * rethrow query exceptions, while getCallSettings, hasPin, getOrganizationIdsTheUserHasAccessTo
 * and isOpenIdConnectEnabled print them and fall back to their default result.
 */
package com.ralvenex.uniteidentityprovider;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.uniteidentityprovider.models.Application;
import com.ralvenex.uniteidentityprovider.models.ApplicationParameters;
import com.ralvenex.uniteidentityprovider.models.AvailabilityStatusInformation;
import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Beacon;
import com.ralvenex.uniteidentityprovider.models.CallSettings;
import com.ralvenex.uniteidentityprovider.models.FeatureModel;
import com.ralvenex.uniteidentityprovider.models.Parameter;
import com.ralvenex.uniteidentityprovider.models.Servers;
import com.ralvenex.uniteidentityprovider.models.User;
import com.ralvenex.uniteidentityprovider.models.UserAndServers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentProviderHelper {
    /**
     * Class.toString() puts "class " before the fully qualified name, so log lines carry that full
     * string as their tag rather than the simple class name.
     */
    private static final String TAG = ContentProviderHelper.class.toString();

    /**
     * Builds a Servers from the first row of the "servers" path and ignores any further rows.
     * Returns null when no client can be acquired, the query gives no cursor, or the cursor is
     * empty.
     */
    public static Servers getServers(Context context) throws Exception {

        Uri serversUri = Uri.parse(Utils.getContentUrl("servers"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(serversUri);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(serversUri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Reads the two URL columns once for logging, then again for the Servers
                        // object.
                        Log.d("Helper", "urls uAM" + cursor.getString(cursor.getColumnIndex("uniteAm"))
                                + " axess " + cursor.getString(cursor.getColumnIndex("axess")));
                        String uniteAm = cursor.getString(cursor.getColumnIndex("uniteAm"));
                        String axess = cursor.getString(cursor.getColumnIndex("axess"));
                        boolean testEnvironment = false;

                        // getColumnIndex gives -1 for a column the provider does not expose, so
                        // testEnvironment stays false in that case. Only the integer 1 counts as
                        // true, so a stored 2 also reads as false.
                        if (cursor.getColumnIndex("testEnvironment") != -1)
                            testEnvironment = cursor.getInt(cursor.getColumnIndex("testEnvironment")) == 1;
                        // The cursor and client are closed here because this return skips the
                        // close calls further down.
                        cursor.close();
                        contentProvider.close();
                        return new Servers(uniteAm, axess, testEnvironment);

                    }
                    cursor.close();
                }
                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is rethrown unchanged after printing, so callers of this method
                // must handle provider failures themselves.
                throw e;
            }
        }
        // Reached when the provider is missing or returned no row.
        return null;
    }

    /**
     * Maps the first row of the "user" path into a new User, or returns null under the same
     * conditions as getServers.
     */
    public static User getUser(Context context) throws Exception {

        Uri userUri = Uri.parse(Utils.getContentUrl("user"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(userUri);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(userUri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        User user = new User();
                        user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        user.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        user.setCallId(cursor.getString(cursor.getColumnIndex("callId")));
                        user.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));

                        user.setSessionToken(cursor.getString(cursor.getColumnIndex("sessionToken")));
                        user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                        user.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                        // Boolean.parseBoolean is true only for the text "true" in any letter
                        // case, so a null or other value gives false.
                        user.setShowNotificationContent(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("user_show_notification_content"))));
                        // A provider without the capabilities column yields "Advanced". When the
                        // column exists but holds null, null is passed on as it is.
                        String messagingCapabilites = cursor.getColumnIndex("userMessagingCapabilities") != -1
                                ? cursor.getString(cursor.getColumnIndex("userMessagingCapabilities"))
                                : "Advanced";
                        user.setMessagingCapability(messagingCapabilites);

                        cursor.close();
                        contentProvider.close();
                        return user;
                    }
                    cursor.close();
                }
                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return null;
    }

    /**
     * Only checks whether a query on the "servers" path succeeds; its rows are never read. The
     * result is the exception message on failure, which may be null, and "" on success or when no
     * client can be acquired.
     */
    public static String isApplicationLicensed(Context context) {
        Uri serversUri = Uri.parse(Utils.getContentUrl("servers"));
        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(serversUri);

        try {
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(serversUri, null, null, null, "");

                if (cursor != null) {
                    cursor.close();
                }
                contentProvider.close();
            }
        } catch (ContentProviderException e) {
            e.printStackTrace();
            return e.getMessage();
        } catch (Exception e) {
            return e.getMessage();
        }
        return "";
    }

    /**
     * Combines user and server columns from the first row of the "userServers" path into one
     * UserAndServers. Each optional column has its own fallback when absent, so providers that
     * expose fewer columns still produce a full object.
     */
    public static UserAndServers getUserAndServers(Context context) throws Exception {

        Uri uri = Uri.parse(Utils.getContentUrl("userServers"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(uri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        UserAndServers entity = new UserAndServers();

                        int mutingCapabilitiesInt = cursor.getColumnIndex("userMutingCapabilities");
                        // Integer flags count as true only when equal to 1, and a missing column
                        // counts as false.
                        entity.setHasMutingCapabilities(mutingCapabilitiesInt != -1 && cursor.getInt(cursor.getColumnIndex("userMutingCapabilities")) == 1);

                        if (cursor.getColumnIndex("userMuteSetting") == -1) {
                            entity.setMuteNewChats(false);
                        } else {
                            entity.setMuteNewChats(cursor.getInt(cursor.getColumnIndex("userMuteSetting")) == 1);
                        }

                        entity.setUniteAM(cursor.getString(cursor.getColumnIndex("uniteAm")));
                        entity.setAxess(cursor.getString(cursor.getColumnIndex("axess")));

                        // Without an axess_api_version column the version defaults to 4. The site
                        // and PS version strings below default to "0" the same way.
                        int version = cursor.getColumnIndex("axess_api_version") != -1 ? cursor.getInt(cursor.getColumnIndex("axess_api_version")) : 4;
                        entity.setAxessApiVersion(version);

                        String axessSiteVersion = cursor.getColumnIndex("axess_site_version") != -1 ? cursor.getString(cursor.getColumnIndex("axess_site_version")) : "0";
                        entity.setAxessSiteVersion(axessSiteVersion);

                        String axessUnitePsVersion = cursor.getColumnIndex("axess_unite_ps_version") != -1 ? cursor.getString(cursor.getColumnIndex("axess_unite_ps_version")) : "0";
                        entity.setAxessUnitePSVersion(axessUnitePsVersion);

                        entity.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        entity.setCallId(cursor.getString(cursor.getColumnIndex("callId")));
                        entity.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));

                        entity.setSessionToken(cursor.getString(cursor.getColumnIndex("sessionToken")));
                        entity.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                        entity.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                        entity.setShowNotificationContent(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("user_show_notification_content"))));
                        String messaging_capabilities = cursor.getColumnIndex("userMessagingCapabilities") != -1
                                ? cursor.getString(cursor.getColumnIndex("userMessagingCapabilities"))
                                : "Advanced";
                        entity.setMessagingCapability(messaging_capabilities);
                        entity.setmTestEnvironment(cursor.getColumnIndex("testEnvironment") != -1
                                && cursor.getInt(cursor.getColumnIndex("testEnvironment")) == 1);
                        // A missing organization column leaves the value null, not an empty
                        // string.
                        entity.setOrganizationIdFromOpenIdConnect(cursor.getColumnIndex("organizationIdFromOpenIdConnect") != -1
                                ? cursor.getString(cursor.getColumnIndex("organizationIdFromOpenIdConnect"))
                                : null);
                        entity.setIgnoreAssignedUnits(cursor.getColumnIndex("ignoreAssignedUnits") != -1
                                && cursor.getInt(cursor.getColumnIndex("ignoreAssignedUnits")) == 1);

                        // Closed before returning, because the return skips the close calls after
                        // the if block.
                        cursor.close();
                        contentProvider.close();
                        return entity;
                    }
                    cursor.close();
                }
                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return null;
    }

    /**
     * Produces one Parameter per row from the key, value and type columns, in cursor order.
     */
    public static List<Parameter> getAxessParameters(Context context) throws Exception {

        Uri axessParameters = Uri.parse(Utils.getContentUrl("axessParameters"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(axessParameters);
        try {
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(axessParameters, null, null, null, "");
                // The list is created before the cursor check, so a null or empty cursor still
                // yields an empty, mutable list.
                List<Parameter> parameters = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            parameters.add(new Parameter(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")), cursor.getString(cursor.getColumnIndex("type"))));

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
                return parameters;
            } else return Collections.emptyList();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Always returns a non-null object, left with its defaults when there is no client or no row.
     * Every row writes into the same object, so with several rows the values of the last row win.
     */
    public static AxessUserDataForContentProvider getAxessUser(Context context) throws Exception {

        Uri axessUrels = Uri.parse(Utils.getContentUrl("axessUser"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(axessUrels);
        try {
            AxessUserDataForContentProvider data = new AxessUserDataForContentProvider();
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(axessUrels, null, null, null, "");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data.setmCallId(cursor.getString(cursor.getColumnIndex("callId")));
                            data.setmFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                            data.setmId(cursor.getInt(cursor.getColumnIndex("id")));
                            data.setmInitials(cursor.getString(cursor.getColumnIndex("initials")));
                            data.setmLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                            data.setmProfilePictureUrl(cursor.getString(cursor.getColumnIndex("userProfilePicture")));
                            data.setmExternalPrefix(cursor.getString(cursor.getColumnIndex("userExternalPrefix")));
                            data.setmIsServicesEnabled(cursor.getString(cursor.getColumnIndex("userIsServiceEnable")));
                            // The isEmpty check guards against a null column before
                            // equalsIgnoreCase, so only a case-insensitive "true" sets rememberMe.
                            data.setmRememberMe((!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("userRememberMe"))))
                                    && cursor.getString(cursor.getColumnIndex("userRememberMe")).equalsIgnoreCase("true"));
                            data.setmSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
                            data.setmSessionValidTo(cursor.getLong(cursor.getColumnIndex("userSessionValidTo")));
                            data.setmUserName(cursor.getString(cursor.getColumnIndex("userName")));
                            data.setShowNotificationContent(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("user_show_notification_content"))));
                            String messaging_capabilities = cursor.getColumnIndex("userMessagingCapabilities") != -1
                                    ? cursor.getString(cursor.getColumnIndex("userMessagingCapabilities"))
                                    : "Advanced";
                            data.setMessagingCapability(messaging_capabilities);
                            // This flag is stored as text, parsed with parseBoolean, and reads as
                            // false when the column is absent.
                            data.setDisEnvironment(cursor.getColumnIndex("disEnvironment") != -1 &&
                                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("disEnvironment"))));

                            // sortBy falls back to 0 when the provider has no such column.
                            data.setSortBy(cursor.getColumnIndex("sortBy") != -1 ? cursor.getInt(cursor.getColumnIndex("sortBy")) : 0);
                            data.setShowHeadsUpNotification(cursor.getColumnIndex("showHeadsUpNotification") != -1 &&
                                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showHeadsUpNotification"))));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Builds one FeatureModel per row of the "applicationFeatures" path. Returns an empty list
     * when there is no client, no cursor or no row.
     */
    public static List<FeatureModel> getApplicationFeatures(Context context) throws Exception {

        Uri feature = Uri.parse(Utils.getContentUrl("applicationFeatures"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(feature);
        try {
            List<FeatureModel> data = new ArrayList<>();
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(feature, null, null, null, "");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            FeatureModel entity = new FeatureModel();
                            entity.setmFeaturePrimaryKey(cursor.getString(cursor.getColumnIndex("featurePrimaryKey")));
                            entity.setmReceiver(cursor.getString(cursor.getColumnIndex("featureReceiver")));
                            entity.setmId(cursor.getString(cursor.getColumnIndex("featureId")));

                            // The licensed flag is true only for a non-empty, case-insensitive
                            // "true". For example, "TRUE" gives true, while "1" or null gives
                            // false.
                            entity.setmLicensed((!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("featureLicensed"))))
                                    && cursor.getString(cursor.getColumnIndex("featureLicensed")).equalsIgnoreCase("true"));

                            data.add(entity);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Collects one key/value pair per row of the "applicationParameters" path, in cursor order.
     */
    public static List<ApplicationParameters> getApplicationCustomParameters(Context context) throws Exception {

        Uri parameters = Uri.parse(Utils.getContentUrl("applicationParameters"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(parameters);
        try {
            List<ApplicationParameters> data = new ArrayList<>();
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(parameters, null, null, null, "");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data.add(new ApplicationParameters(cursor.getString(cursor.getColumnIndex("appParameterKey")),
                                    cursor.getString(cursor.getColumnIndex("appParameterValue"))));
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Wraps the "applications" column of each row in an Application. Rows are not filtered, so
     * duplicates are kept.
     */
    public static List<Application> getApplications(Context context) throws Exception {

        Uri application = Uri.parse(Utils.getContentUrl("applications"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(application);
        try {
            List<Application> data = new ArrayList<>();
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(application, null, null, null, "");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data.add(new Application(cursor.getString(cursor.getColumnIndex("applications"))));
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Scans the "checkClaim" rows in order for a user_claim equal to applicationClaim, compared
     * case-sensitively.
     */
    public static boolean hasClaim(Context context, String applicationClaim) throws Exception {

        Uri applications = Uri.parse(Utils.getContentUrl("checkClaim"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(applications);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(applications, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String claim = cursor.getString(cursor.getColumnIndex("user_claim"));
                            // A null claim ends the scan with false, even when a later row would
                            // match. For example, rows "a", null, "b" checked for "b" return
                            // false.
                            if (claim == null) {
                                cursor.close();
                                contentProvider.close();
                                return false;
                            } else if (claim.equals(applicationClaim)) {
                                cursor.close();
                                contentProvider.close();
                                return true;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                contentProvider.close();


            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any "userPin" row equals pinValue. pinValue must not be null,
     * because calling equals on it throws inside the try, and that exception is rethrown.
     */
    public static boolean checkUserPin(Context context, String pinValue) throws Exception {

        Uri applications = Uri.parse(Utils.getContentUrl("userPin"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(applications);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(applications, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String pin = cursor.getString(cursor.getColumnIndex("userPin"));

                            // Calling equals on pinValue means a row whose pin is null simply does
                            // not match.
                            if (pinValue.equals(pin)) {
                                cursor.close();
                                contentProvider.close();
                                return true;
                            }


                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return false;
    }

    /**
     * Returns the MAC address column of the first row. Returns "" when there is no client, no
     * cursor or no row, and may return null when that column holds null.
     */
    public static String getMycoWifiMacAddress(Context context) throws Exception {
        Uri appUri = Uri.parse(Utils.getContentUrl("getMycoWifiMacAddress"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(appUri);

        try {

            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(appUri, null, null, null, "");

                if (cursor != null) {
                    String mycoWifiMacAddress = "";
                    if (cursor.moveToFirst()) {
                        mycoWifiMacAddress = cursor.getString(cursor.getColumnIndex("mycoWifiMacAddress"));
                        cursor.close();
                        contentProvider.close();
                        return mycoWifiMacAddress;
                    }
                    cursor.close();

                }

                contentProvider.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return "";
    }

    /**
     * Reads the call API type and call URI from the first row. Any exception is printed and
     * swallowed, so callers get null both on failure and when there is no data.
     */
    public static CallSettings getCallSettings(Context context) {
        Uri callUri = Uri.parse(Utils.getContentUrl("getCallSettings"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(callUri);

        if (contentProvider != null) {
            try {

                // This query passes null as the sort order, while the other queries in this class
                // pass "".
                Cursor cursor = contentProvider.query(callUri, null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int callApi = cursor.getInt(cursor.getColumnIndex("callApi"));
                        String callUri1 = cursor.getString(cursor.getColumnIndex("callUri"));
                        // Both values are read into locals before the cursor is closed, because a
                        // closed cursor can no longer be read.
                        cursor.close();
                        contentProvider.close();
                        CallSettings callSettings = new CallSettings();
                        // The stored integer is turned into the enum through the companion
                        // fromValue lookup. How unknown values are handled depends on that lookup.
                        callSettings.setCallApi(CallSettings.CallApiType.Companion.fromValue(callApi));
                        callSettings.setCallUri(callUri1);
                        return callSettings;
                    } else {
                        cursor.close();
                    }
                }
                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds one Beacon per row of the "getBleLocations" path, with the age of each beacon's
     * timestamp in whole seconds.
     */
    public static List<Beacon> getBleLocations(Context context) throws Exception {
        Uri settings = Uri.parse(Utils.getContentUrl("getBleLocations"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(settings);

        try {
            List<Beacon> beacons = new ArrayList<>();
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(settings, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String uuid = cursor.getString(cursor.getColumnIndex("bleBeaconUUID"));
                            String major = cursor.getString(cursor.getColumnIndex("bleBeaconId"));
                            long timeInMillis = cursor.getLong(cursor.getColumnIndex("bleBeaconTime"));
                            String isSpecial = cursor.getString(cursor.getColumnIndex("bleIsSpecialLocation"));

                            long currentTimeInMillis = System.currentTimeMillis();
                            // The age is how many seconds have passed since the stored time,
                            // treating that time as epoch milliseconds. For example, a timestamp
                            // 61,500 ms before now gives 61, because integer division truncates.
                            long timeInSeconds = (currentTimeInMillis - timeInMillis) / 1000;

                            // Long.intValue keeps only the low 32 bits, so ages beyond
                            // Integer.MAX_VALUE seconds would wrap. The special flag is true only
                            // for a case-insensitive "true".
                            Beacon beacon = new Beacon(uuid, major,
                                    Long.valueOf(timeInSeconds).intValue(),
                                    isSpecial.equalsIgnoreCase("true"));
                            beacons.add(beacon);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return beacons;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reports whether any "userPin" row holds a non-empty pin. Exceptions are printed and
     * swallowed, so a failed query also returns false.
     */
    public static boolean hasPin(Context context) {
        Uri pin = Uri.parse(Utils.getContentUrl("userPin"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(pin);

        if (contentProvider != null) {
            try {

                Cursor cursor = contentProvider.query(pin, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String pinCode = cursor.getString(cursor.getColumnIndex("userPin"));

                            // TextUtils.isEmpty treats both null and "" as no pin.
                            if (!TextUtils.isEmpty(pinCode)) {
                                cursor.close();
                                contentProvider.close();
                                return true;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                contentProvider.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns a new AvailabilityStatusInformation when no client is available. Otherwise every row
     * writes into the same object, so the values of the last row win.
     */
    public static AvailabilityStatusInformation getUserAvailabilityStatusInformation(Context context) throws Exception {
        Uri info = Uri.parse(Utils.getContentUrl("getAvailabilityStatus"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(info);

        try {
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(info, null, null, null, "");

                AvailabilityStatusInformation statusInformation = new AvailabilityStatusInformation();

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            statusInformation.setAvailability(cursor.getInt(cursor.getColumnIndex("availabilityStatus")));
                            statusInformation.setAvailabilityTime(cursor.getLong(cursor.getColumnIndex("availabilityTimestamp")));
                            // allowChats is true only for the integer 1, and the enum value
                            // defaults to 0 when its column is absent.
                            statusInformation.setAllowChats(cursor.getInt(cursor.getColumnIndex("availabilityAllowChats")) == 1);
                            statusInformation.setAllowChatEnum(cursor.getColumnIndex("availabilityAllowChatEnum") != -1 ? cursor.getInt(cursor.getColumnIndex("availabilityAllowChatEnum")) : 0);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
                return statusInformation;
            }

            return new AvailabilityStatusInformation();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads testModeStatus from the personal alarm provider's "getTestModeStatus" path. With
     * several rows the last one wins, and the result is "" when there is no client or no row.
     */
    public static String getAlarmDataFromPersonalAlarmApp(Context context) throws Exception {
        Uri uri = Uri.parse(Utils.getContentUrlForPersonalAlarm("getTestModeStatus"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        try {
            String testModeStatus = "";
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(uri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            testModeStatus = cursor.getString(cursor.getColumnIndex("testModeStatus"));
                            Log.d(TAG, "Personal Alarm app content provider returned getTestModeStatus: " + testModeStatus);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return testModeStatus;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Performs the update on a new background thread, so this method returns at once and reports
     * neither success nor failure. Each call starts its own thread, so two quick calls are not
     * guaranteed to finish in call order.
     */
    public static void updateAlarmDataInPersonalAlarmApp(final Context context, final String alarmData) {
        new Thread() {
            public void run() {
                ContentValues values = new ContentValues();

                // A null alarmData is stored as an empty string, so the column always receives a
                // value.
                if (alarmData != null) {
                    values.put("testModeStatus", alarmData);
                } else {
                    values.put("testModeStatus", "");
                }
                Uri uri = Uri.parse(Utils.getContentUrlForPersonalAlarm("updateTestModeStatus"));

                try {
                    // Calls ContentResolver.update directly instead of using an acquired client.
                    // Only IllegalArgumentException is caught and logged, so any other runtime
                    // exception ends the thread.
                    context.getContentResolver().update(uri, values, null, null);
                    Log.d(TAG, "update test mode in personal alarm app with status: " + alarmData);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "exception: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Collects the organizationId of every row of the "getOrganizationIdsFromAmToken" path.
     * Exceptions are swallowed, so the list may hold only the rows read before a failure, or be
     * empty.
     */
    public static List<Integer> getOrganizationIdsTheUserHasAccessTo(Context context) {
        List<Integer> organizationIds = new ArrayList<>();
        Uri uri = Uri.parse(Utils.getContentUrl("getOrganizationIdsFromAmToken"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProvider != null) {
            try {
                Cursor cursor = contentProvider.query(uri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int organizationId = cursor.getInt(cursor.getColumnIndex("organizationId"));

                            organizationIds.add(organizationId);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }

                contentProvider.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return organizationIds;
    }

    /**
     * Returns whether the last row's openIdConnectEnabled equals 1. It stays false when there is
     * no client, no row or a swallowed exception.
     */
    public static boolean isOpenIdConnectEnabled(Context context) {
        boolean openIdConnectEnabled = false;

        Uri uri = Uri.parse(Utils.getContentUrl("isOpenIdConnectEnabled"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProvider != null) {
            try {
                Cursor cursor = contentProvider.query(uri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            openIdConnectEnabled = cursor.getInt(cursor.getColumnIndex("openIdConnectEnabled")) == 1;

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }

                contentProvider.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return openIdConnectEnabled;
    }

    /**
     * Acquires and at once releases a client for the "isOpenIdConnectEnabled" path without
     * querying it. Its only effect is the binding to the provider, which Android performs on
     * acquire, starting the provider's process if needed.
     */
    public static void initProvider(Context context) {
        Uri uri = Uri.parse(Utils.getContentUrl("isOpenIdConnectEnabled"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        if (contentProvider != null) {
            contentProvider.close();
        }
    }

    /**
     * Reads the timer alarm flag from the personal alarm provider. Only 1 gives true, the last row
     * wins, and the result is false when there is no client or no row.
     */
    public static boolean getTimerAlarmStatusFromPersonalAlarmApp(Context context) throws Exception {
        Uri uri = Uri.parse(Utils.getContentUrlForPersonalAlarm("getTimerAlarmStatus"));

        ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);

        try {
            boolean status = false;
            if (contentProvider != null) {
                Cursor cursor = contentProvider.query(uri, null, null, null, "");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            status = (cursor.getInt(cursor.getColumnIndex("upaTimerAlarmStatus")) == 1) ? true : false;
                            Log.d(TAG, "Personal Alarm app content provider returned timer alarm status: " + status);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
                contentProvider.close();
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
