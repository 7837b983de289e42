/*
 * Builds and posts the system-tray notification for one alarm. createActionIntent packs the alarm
 * and a priority into an Intent. When the action is later built from that Intent, execute reads
 * the alarm back and fills a heads-up, non-ongoing builder with an empty sound URI. It passes the
 * result to the inherited showNotification under the fixed alarm id. Text colour, content text and
 * the hidden small icon are applied to the finished Notification, not to the builder.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralvenex.application.util.NotificationUtilities;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.utils.NotificationDecorationHelper;
import com.ralvenex.messagingview.utils.SystemTrayNotificationUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;

class AlarmNotificationAction extends NotificationAction {

    /**
     * Intent action string for this notification action; createActionIntent stamps it on every
     * Intent it builds.
     */
    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.AlarmNotificationAction.ACTION";

    private static final String EXTRA_ALARM_TO_NOTIFY = "com.ralvenex.messagingview.services.systemtray.AlarmNotificationAction.EXTRA_ALARM_TO_NOTIFY";

    static Intent createActionIntent(AlarmNotification alarmToNotify, int priority) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_ALARM_TO_NOTIFY, alarmToNotify);
        // Unlike the alarm extra, the priority uses a package-level key rather than this class's
        // own prefix.
        intent.putExtra("com.ralvenex.messagingview.services.systemtray.EXTRA_NOTIFICATION_PRIORITY", priority);

        return intent;
    }

    AlarmNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        showNotification(NotificationIds.ALARM_ID, createAlarmNotification());
    }

    private Notification createAlarmNotification() {
        // Assumes the Intent came from createActionIntent; without the extra this is null and
        // buildAlarmNotificationContent dereferences it.
        AlarmNotification alarmToNotify = getIntent().getParcelableExtra(EXTRA_ALARM_TO_NOTIFY);

        Notification.Builder notificationBuilder = new Notification.Builder(getContext())
                .setOngoing(false)
                .setSound(Uri.EMPTY)
                .setPriority(getPriority());

        NotificationUtilities.setNotificationTypeIn(notificationBuilder, "alarm");
        NotificationUtilities.setIsNotificationHeadsUpIn(notificationBuilder, true);

        return buildAlarmNotificationContent(notificationBuilder, alarmToNotify);
    }

    private Notification buildAlarmNotificationContent(Notification.Builder builder, AlarmNotification alarm) {
        Context context = getContext();

        // Only the MESSAGE_CONFIRMED state selects the active icon variant; every other state gets
        // the inactive one.
        boolean isActive = alarm.getAlarmState() == AlarmNotification.AlarmState.MESSAGE_CONFIRMED;

        int smallIconId = UiUtils.getResourceForAlarmType(alarm.getAlarmType(), isActive);

        // The large icon is decoded from the same drawable resource as the small icon.
        Bitmap smallIcon = BitmapFactory.decodeResource(context.getResources(), smallIconId);

        builder.setSmallIcon(smallIconId)
                .setLargeIcon(smallIcon);

        String contentDescription = SystemTrayNotificationUtils
                .buildContentDescription(context,
                        context.getString(R.string.notification_type_alarm_desc),
                        String.valueOf(NotificationIds.ALARM_ID),
                        UiUtils.getAlarmCategoryByTypeId(alarm.getAlarmType()),
                        context.getString(R.string.notification_unknown_desc),
                        UiUtils.getColorNameById(0));

        String description = alarm.getNotificationText();
        // Built before decoration because the NotificationDecorationHelper calls below take the
        // finished Notification.
        Notification notification = builder.build();

        NotificationDecorationHelper.setContentDescription(notification, contentDescription);
        NotificationDecorationHelper.setTextColor(notification, context.getResources().getColor(R.color.text_black));
        NotificationDecorationHelper.setSmallIconHidden(notification);
        NotificationDecorationHelper.setTextContent(notification, context, description, null);

        return notification;
    }

}
