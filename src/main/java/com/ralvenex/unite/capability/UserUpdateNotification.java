package com.ralvenex.unite.capability;

import java.util.Locale;

/**
 *  Class representing a User Update notification object
 */

public class UserUpdateNotification extends Notification {
    /** Key used in JSONObjects notifications to get user id from message. */
    public static final String KEY_ID = "Id";
    /** Id associated with this notification. */
    private final long mId;
    /** Message for the User update data */
    private static final String TO_JSON = "{\"%s\":%d}";

    private final static String LOG_TAG = UserUpdateNotification.class.getSimpleName();

    /** Constructor
     *
     * @param id User Id from the notification
     * @param origin Origin of the notification. Could be null
     */
    public UserUpdateNotification(long id, String origin) {
        mId = id;
        setType(Type.USER_UPDATE);
        setMessage(toJson());
        setOrigin(origin);
    }

    /**
     *
     * @return The user ID from the notification
     */
    public long getId() {
        return mId;
    }

    private String toJson() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, TO_JSON, KEY_ID, mId);
    }

}
