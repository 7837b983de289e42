/*
 * Posts or replaces the one ongoing system error notification from the level, count, title and
 * description that createActionIntent packs into the intent. execute prefixes the title with the
 * count when there is more than one error, picks the red or yellow icon from the level, and makes
 * a tap open the more-info screen of the activity named by MedicViewIntents. Because one fixed id
 * is used, each call replaces the previous notification instead of adding another.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.utils.SystemErrorUtils;
import com.ralvenex.messagingviewlib.R;

/**
 * Shows the single system error notification; a tap opens the activity's more-info screen.
 */
public class SystemErrorNotificationAction extends NotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.ACTION";

    /**
     * Action of the activity intent the notification opens.
     */
    public static final String EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN";

    /**
     * These extras are private; only createActionIntent writes them and only execute reads them.
     */
    private static final String EXTRA_LEVEL = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_LEVEL";
    private static final String EXTRA_COUNT = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_COUNT";
    private static final String EXTRA_TITLE = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_TITLE";
    private static final String EXTRA_DESCRIPTION = "com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_DESCRIPTION";

    static Intent createActionIntent(int level, int count, String title, String description) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        return intent;
    }

    SystemErrorNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A missing count gives 0, which never adds the prefix. For example, count 3 and title
        // "Server down" give "3 Server down".
        int count = intent.getIntExtra(EXTRA_COUNT, 0);
        // Several errors show their count before the title, as the overlay warning does.
        if (count > SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
            title = count + " " + title;
        }
        // Every level other than red gets the yellow icon.
        int iconId = intent.getIntExtra(EXTRA_LEVEL, 0) == SystemErrorUtils.SYSTEM_ERROR_LEVEL_RED ?
            R.drawable.ic_system_error_red : R.drawable.ic_system_error_yellow;

        // The more-info extra name serves as the action string of the activity intent, and
        // setClassName makes that intent explicit.
        Intent moreInfoIntent = new Intent(EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN);
        moreInfoIntent.setClassName(MedicViewIntents.getComponentPackage(), MedicViewIntents.getActivityComponentClassName());
        // Starting an activity from a service context needs a new task.
        moreInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // posting and updates it in place. FLAG_IMMUTABLE keeps whoever fires it from changing the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, moreInfoIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setOngoing keeps the user from swiping the notification away, so it stays until its id
        // is cancelled.
        Notification notification = new Notification.Builder(getContext(), "myco_problems_channel")
            .setSmallIcon(iconId)
            .setContentTitle(title)
            .setContentText(intent.getStringExtra(EXTRA_DESCRIPTION))
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build();
        // The same id is cancelled by ClearSystemErrorAction.
        showNotification(NotificationIds.SYSTEM_ERROR_ID, notification);
    }

}
