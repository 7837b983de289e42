package com.ralvenex.messagingview;

/**
 * Defines ids for the Medic Overlay Service notifications
 */
public final class NotificationIds
{
    public static final int FIRST_ALERT_ID     = 0;
    public static final int LAST_ALERT_ID      = 0x00FFFFFF; // 24 bits
    public static final int ALERT_ID_MASK      = 0x00FFFFFF; // 24 bits

    /**
     * Fixed ids start at 1 << 24 (16777216), above LAST_ALERT_ID, so isAlertNotification is false
     * for them.
     */
    public static final int CONVERSATION_ID    = (1 << 24) + 2; // Use higher bits for offset so that alert caching IDs are not affected.
    public static final int ALARM_ID           = (1 << 24) + 3; // Use higher bits for offset so that alert caching IDs are not affected.
    public static final int PROBLEM_ID         = (1 << 24) + 4; // Use higher bits for offset so that alert caching IDs are not affected.
    public static final int SYSTEM_ERROR_ID    = (1 << 24) + 5; // Use higher bits for offset so that alert caching IDs are not affected.
    public static final String EXTRA_PAGING_ID = "EXTRA_PAGING_ID";

    private NotificationIds(){/* Private constructor to prevent users to instantiate this class. */}

    public static int getFromAlertId(long alertId)
    {
        // Keeps the low 24 bits: 0x1000005 gives 5. Alert ids that differ only above bit 23
        // therefore map to the same id.
        return (int)(alertId & ALERT_ID_MASK);
    }

    public static boolean isAlertNotification(int id)
    {
        return LAST_ALERT_ID >= id && id >= FIRST_ALERT_ID;
    }
}
