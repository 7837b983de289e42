/*
 * Builds and posts the problem notification. The triggering intent carries a bit mask of problem
 * types, an access flag and a priority. execute builds the notification and shows it under the
 * fixed problem id. The mask chooses the title, text, icon and colour. A pending intent starts a
 * service with the expanded problem intent, and a content description is attached to the
 * notification.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.utils.NotificationDecorationHelper;
import com.ralvenex.messagingview.utils.SystemTrayNotificationUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.notificationmgr.problem.ProblemNotification;

class ProblemNotificationAction extends NotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.ProblemNotificationAction.ACTION";

    private static final String EXTRA_PROBLEM_TYPES =
        "com.ralvenex.messagingview.services.systemtray.ProblemNotificationAction.EXTRA_PROBLEM_TYPES";

    private static final String EXTRA_PROBLEM_UNITE_ACCESS =
        "com.ralvenex.messagingview.services.systemtray.ProblemNotificationAction.EXTRA_PROBLEM_UNITE_ACCESS";

    /**
     * Callers encode the problem types as a bit mask. createProblemNotification and getPriority
     * read these three extras back.
     */
    static Intent createActionIntent(int problemTypes, boolean uniteAccess, int priority) {
        //This intent is used to trigger the problem notification
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_PROBLEM_TYPES, problemTypes);
        intent.putExtra(EXTRA_PROBLEM_UNITE_ACCESS, uniteAccess);
        intent.putExtra(EXTRA_NOTIFICATION_PRIORITY, priority);

        return intent;
    }

    ProblemNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        final Notification notification = createProblemNotification();
        showNotification(NotificationIds.PROBLEM_ID, notification);
    }

    private Notification createProblemNotification() {
        // Missing extras yield a mask of 0, which falls to the unknown-error text, and a false
        // access flag.
        int problemTypes = getIntent().getIntExtra(EXTRA_PROBLEM_TYPES, 0);
        boolean problemWith2G = getIntent().getBooleanExtra(EXTRA_PROBLEM_UNITE_ACCESS, false);

        Intent intent = MedicViewIntents
            .createExpandedProblemIntent(ProblemNotification.createInstance(problemTypes));
        Context context = getContext();
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one pending intent and
        // replaces its extras with the latest problem types.
        PendingIntent pendingIntent = PendingIntent
            .getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Notification.Builder builder = new Notification.Builder(context)
            .setContentIntent(pendingIntent)
            .setPriority(getPriority());

        // Notification channels exist only from Android O, so older versions skip the channel id.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            builder.setChannelId("myco_problems_channel");
        }

        Notification notification = buildProblemNotificationContent(builder, problemTypes, problemWith2G);
        // These flags are set on the built notification so that it stays ongoing and is not
        // removed by clear-all.
        notification.flags |= (Notification.FLAG_ONGOING_EVENT |
            Notification.FLAG_NO_CLEAR);

        return notification;
    }

    private Notification buildProblemNotificationContent(
        Notification.Builder builder, int problemTypes, boolean problemWith2G) {

        // These defaults are used when no checked bit is set, for example with a mask of 0 or 8.
        int titleResourceId = R.string.problem_notification_unknown_error;
        int textResourceId = R.string.problem_notification_unknown_error_description;
        int colorId = R.color.colorRed;
        int iconId = R.drawable.warning;

        // Out of storage, bit 0x10, wins over every other bit; a mask of 0x12 still shows the
        // storage text.
        if ((problemTypes & 0x10) != 0) {
            titleResourceId = R.string.notification_bar_out_of_storage_title;
            textResourceId = R.string.notification_bar_out_of_storage_text;
        }
        else if (6 != (problemTypes & 6)) {
            // Otherwise the bits are tried in the order 2, 4, 1, 0x20, 0x100, and the first set
            // bit decides. A mask of 3 shows limited access in yellow, and a mask of 5 shows the
            // no-SIP text.
            if ((problemTypes & 2) != 0) {
                titleResourceId = R.string.notification_bar_limited_access_title;
                textResourceId = R.string.notification_bar_limited_access_text;
                iconId = R.drawable.ic_yellow_triangle_error;
                colorId = R.color.errorTriangleYellow;
            } else if ((problemTypes & 4) != 0) {
                titleResourceId = R.string.notification_bar_no_sip_title;
                textResourceId = R.string.notification_bar_no_sip_text;
            } else if ((problemTypes & 1) != 0) {
                titleResourceId = R.string.notification_bar_no_socket_title;
                textResourceId = R.string.notification_bar_no_socket_text;
            } else if ((problemTypes & 0x20) != 0) {
                titleResourceId = R.string.notification_bar_logged_out_title;
                textResourceId = R.string.notification_bar_logged_out_text;
            } else if ((problemTypes & 0x100) != 0) {
                titleResourceId = R.string.notification_bar_dect_limited_access_title;
                textResourceId = R.string.notification_bar_dect_limited_access_text;
                iconId = R.drawable.ic_yellow_triangle_error;
                colorId = R.color.errorTriangleYellow;
            }
        }
        else {
            titleResourceId = R.string.notification_bar_no_sip_and_unite_down_title;
            textResourceId = R.string.notification_bar_no_sip_and_unite_down_text;
        }

        Context context = getContext();
        String title = context.getString(titleResourceId);
        String description = context.getString(textResourceId);

        Notification notification;

        // The colour is red by default; only bits 2 and 0x100 switch the icon and colour to the
        // yellow triangle.
        builder.setColor(ContextCompat.getColor(context, colorId));

        notification = builder
            .setSmallIcon(iconId)
            .setContentTitle(title)
            .setContentText(description)
            .build();
        // build() leaves contentView null from API 24; the content description below needs it.
        notification.contentView = builder.createContentView();

        // The description joins the problem category, the problem id as text and the category name
        // for the mask, with fixed unknown values for network type and the colour name for id 0.
        String category = context.getString(R.string.notification_type_problem_desc);
        String errorId = String.valueOf(NotificationIds.PROBLEM_ID);
        String errorName = UiUtils.getProblemCategoryByTypeId(problemTypes,
            context.getString(R.string.problem_notification_unknown_error));
        String netType = context.getString(R.string.notification_unknown_desc);
        String netName = UiUtils.getColorNameById(0);
        String contentDescription = SystemTrayNotificationUtils.buildContentDescription(context, category, errorId,
            errorName, netType, netName);
        // The description is applied to the built notification, which is then returned to execute
        // for posting.
        NotificationDecorationHelper.setContentDescription(notification, contentDescription);

        return notification;
    }

}
