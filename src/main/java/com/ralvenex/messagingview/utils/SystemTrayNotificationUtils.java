/*
 * Holds the notification channel id strings and builds the multi-line content description for a
 * tray notification from localized labels and the values passed in.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;

import com.ralvenex.messagingviewlib.R;

public final class SystemTrayNotificationUtils {

    /**
     * Android identifies a channel by its id string, so changing one of these values makes it a
     * different channel.
     */
    public static final String ALERTS_CHANNEL_ID = "myco_alerts_channel";
    public static final String ALERTS_WITH_HEADS_UP_CHANNEL_ID = "myco_alerts_with_heads_up_channel";
    public static final String PROBLEMS_CHANNEL_ID = "myco_problems_channel";

    private SystemTrayNotificationUtils(){}

    /**
     * Appends five label-and-value pairs in the order type, priority, state, count and id. Each
     * label resource is joined directly to its value, and every pair except the last ends with a
     * newline. A null value is appended as the text "null".
     */
    public static String buildContentDescription(Context context, String type, String nId, String priority, String count, String notificationState) {
        StringBuilder contentDescription = new StringBuilder();
        String DeskTitle = context.getString(R.string.notification_type_desc_title);
        contentDescription.append(DeskTitle);
        contentDescription.append(type).append("\n");

        String PriorityTitle = context.getString(R.string.notification_category_desc_title);
        contentDescription.append(PriorityTitle);
        contentDescription.append(priority).append("\n");

        String NotificationStateTitle = context.getString(R.string.notification_color_desc_title);
        contentDescription.append(NotificationStateTitle);
        contentDescription.append(notificationState).append("\n");

        String CountTitle = context.getString(R.string.notification_count_desc_title);
        contentDescription.append(CountTitle);
        contentDescription.append(count).append("\n");

        String IdTitle = context.getString(R.string.notification_id_desc_title);
        contentDescription.append(IdTitle);
        contentDescription.append(nId);
        return contentDescription.toString();
    }
}
