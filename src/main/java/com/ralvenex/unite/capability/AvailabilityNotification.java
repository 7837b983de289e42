/*
 * Notification reporting an availability status, whose message is a one-key JSON object built in
 * the constructor from that status.
 */
package com.ralvenex.unite.capability;

import com.ralvenex.unite.um.models.AvailabilityStatus;

import java.util.Locale;

public class AvailabilityNotification extends Notification
{
    private static final String TO_JSON = "{\"%s\":\"%s\"}";
    public static final String KEY_AVAILABILITY = "A";

    private final AvailabilityStatus mAvailabilityStatus;

    public AvailabilityNotification(AvailabilityStatus availabilityStatus)
    {
        mAvailabilityStatus = availabilityStatus;
        setType(Type.AVAILABILITY_STATUS);
        setMessage(toJson());
    }

    public AvailabilityStatus getAvailabilityStatus()
    {
        return mAvailabilityStatus;
    }

    private String toJson()
    {
        // The status goes in through its string form between quotes, so the A key always holds a
        // JSON string value.
        return String.format(Locale.US, TO_JSON, KEY_AVAILABILITY, mAvailabilityStatus);
    }
}
