package com.ralvenex.messagingview.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvenex.application.Trace;
import com.ralvenex.application.util.NotificationUtilities;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.services.systemtray.NotificationAction;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.utils.ViewWalker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Service, that listens posted/removed notifications and broadcasts specific
 * notifications intents inside the App process.
 * It also acts like a notification's "garbage collector" - it limits the maximum number of notifications
 * of this application shown in the System Tray by cancelling alert notifications.
 */
public class SystemTrayNotificationListenerService extends NotificationListenerService {

    /**
     * Tag for the Trace calls; the posted and removed callbacks log through Log.v with it instead.
     */
    private static final String LOG_TAG = "SystemTrayService";

    /** maximum number of application notifications visible in the System Tray */
    private static final int MAX_PACKAGE_NOTIFICATIONS = 50;

    /**
     * Message code that starts a trim pass on the service thread. It doubles as the Message.what
     * value used by hasMessages to keep at most one pass queued.
     */
    private static final int INTERNAL_ACTION_UPDATE_NOTIFICATION_COUNTER = 1;

    /**
     * Action names are prefixed with the class name so they cannot collide with other in-process
     * broadcasts.
     */
    public static final String ACTION_ALERT_NOTIFICATION_POSTED = SystemTrayNotificationListenerService.class.getName()
            + ".ALERT_NOTIFICATION_POSTED";

    public static final String ACTION_ALERT_NOTIFICATION_REMOVED = SystemTrayNotificationListenerService.class.getName()
            + ".ALERT_NOTIFICATION_REMOVED";

    public static final String EXTRA_PAGING_ID = SystemTrayNotificationListenerService.class.getName()
            + ".extra.EXTRA_PAGING_ID";


    /**
     * This thread runs in the background to process messages and must not be
     * run on Main thread.
     */
    private volatile ServiceHandler mServiceHandler;

    /**
     * Stays null until onCreate; isApplicationNotification then rejects every notification.
     */
    private String mPackageName;

    private NotificationManager mNotificationManager;

    /** Set of currently visible notification (alarms and conversations). */
    private Set<Integer> mVisibleNotificationsIds;

    @Override
    public void onCreate() {
        super.onCreate();

        Trace.verbose("%s - onCreate", LOG_TAG);

        mPackageName = getPackageName();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        HandlerThread serviceThread = new HandlerThread("NotificationListenerService["
                + getClass().getSimpleName() + "]");
        serviceThread.start();
        // Trim passes run on this thread so the main-thread callbacks only record ids and return.
        mServiceHandler = new ServiceHandler(serviceThread.getLooper());
        mVisibleNotificationsIds = new HashSet<Integer>();
    }

    @Override
    public void onDestroy() {
        Trace.verbose("%s - onDestroy", LOG_TAG);

        // Pending trim passes are dropped before the looper quits so none runs after destroy.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Trace.verbose("%s - onLowMemory", LOG_TAG);

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Trace.verbose("%s - onTrimMemory, Trim memory level %d", LOG_TAG, level);

        super.onTrimMemory(level);
    }

    @Override
    public void onRebind(Intent intent) {
        Trace.verbose("%s - onRebind", LOG_TAG);

        super.onRebind(intent);
    }
    
    /**
     * Implement this method to handle new posted notifications.
     * This method is running on the main thread, thus the processing shall not
     * be delayed as this can cause System UI lock-up. If possible should be
     * done in the background.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!isApplicationNotification(sbn)) {
            return ;
        }
        int notificationId = sbn.getId();
        Log.v(LOG_TAG, "Notification with id = " + notificationId + " posted");

        // Keyed by id only, so re-posting an existing id (an update) does not grow the count.
        mVisibleNotificationsIds.add(notificationId);

        if (NotificationIds.isAlertNotification(notificationId)) {
            // A notification without this extra yields 0.
            long pagingId = sbn.getNotification().extras.getLong("EXTRA_PAGING_ID");
            NotificationAction.broadcastNotificationAction(this, ACTION_ALERT_NOTIFICATION_POSTED, pagingId);
        }

        /* if maximum amount of notifications is reached we collect notifications
         * garbage, but only if no such internal message is already pending. */
        if (mVisibleNotificationsIds.size() > MAX_PACKAGE_NOTIFICATIONS &&
                !mServiceHandler.hasMessages(INTERNAL_ACTION_UPDATE_NOTIFICATION_COUNTER)) {
            // Triggers once there are more than 50 distinct ids, i.e. from the 51st.
            mServiceHandler.sendAction(INTERNAL_ACTION_UPDATE_NOTIFICATION_COUNTER);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (!isApplicationNotification(sbn)) {
            return ;
        }

        int notificationId = sbn.getId();
        Log.v(LOG_TAG, "Notification with id = " + notificationId + " removed");

        // Removing an id that was never recorded is a no-op.
        mVisibleNotificationsIds.remove(notificationId);

        if (NotificationIds.isAlertNotification(notificationId)) {
            long pagingId = sbn.getNotification().extras.getLong("EXTRA_PAGING_ID");
            NotificationAction.broadcastNotificationAction(this, ACTION_ALERT_NOTIFICATION_REMOVED, pagingId);
        }
    }

    /**
     * This callback is in the
     * {@link ServiceHandler}. This method is invoked from the thread custom handler.
     *
     * @param action The action to handle.
     */
    void onHandleAction(int action) {

        // Unknown action codes are ignored.
        switch (action) {
        case INTERNAL_ACTION_UPDATE_NOTIFICATION_COUNTER:
            handleUpdateNotificationsCounter();
            break;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after START_STICKY.
        final String action = intent == null ? null : intent.getAction();

        if ("com.ralvenex.messagingview.action.DUMP_VIEW_HIERARCHY".equals(action)) {
            dumpNotificationStatus();
        }

        return START_STICKY;
    }

    /**
     * Check, if there is a heads up notification for this application. If found,
     * write its view hierarchy to the output file.
     */
    private void dumpNotificationStatus() {
        Trace.verbose("%s - dumpNotificationStatus", LOG_TAG);

        StatusBarNotification[] activeNotifications = getActiveNotifications();
        // The null check lets a dump finish with a message instead of throwing.
        if (activeNotifications == null) {
            Trace.verbose("%s - Did not find any active notifications to dump. Will abort.", LOG_TAG);
            return;
        }

        for(StatusBarNotification statusBarNotification : activeNotifications) {
            Notification notification = statusBarNotification.getNotification();
            // Only the first heads up notification is dumped.
            if (NotificationUtilities.isHeadsupNotification(notification)) {
                String viewHierarchyString = "Showing heads up notification with Id = " + statusBarNotification.getId()
                        + "\n" + "Notification view hierarchy string: " + "\n"
                        + getNotificationViewHierarchyAsString(notification);

                UiUtils.writeDumpOfViewHierarchyToHeadsupFile(viewHierarchyString, getApplicationContext());
                return;
            }
        }
        Trace.verbose("%s - %s\n", LOG_TAG, "Not showing any heads up notification.\n");
        UiUtils.writeDumpOfViewHierarchyToHeadsupFile("Not showing any heads up notification.\n",
                getApplicationContext());
    }

    private String getNotificationViewHierarchyAsString(Notification notification) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create a fake view container that will be the parent of the target view
        FrameLayout viewContainer = new FrameLayout(this);
        viewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)
        );
        // Inflated without a parent; the container added below becomes its parent so the walk has
        // a root.
        ViewGroup notifView = (ViewGroup)layoutInflater.inflate(notification.contentView.getLayoutId(), null);
        // Populate contents to the notification view with the information from the Notification object
        notification.contentView.reapply(getApplicationContext(), notifView);
        // Add the root layout inside the view container. This is needed in order for the traversal to work
        viewContainer.addView(notifView);
        // Start building the string
        StringBuilder viewHierarchyBuilder = new StringBuilder();
        viewHierarchyBuilder.append("Notification type: ").append(getNotificationTypeString(notification)).append("\n");
        // Traverse the view hierarchy of the notification and append to the builder
        ViewWalker.build((view, level) -> {
            // Two spaces of indent per nesting level; the root walked at level 0 has none.
            for (int i = 0; i < level; i++) {
                viewHierarchyBuilder.append("  ");
            }
            viewHierarchyBuilder.append(view.toString());
            if (view instanceof TextView) {
                viewHierarchyBuilder.append(", text: ").append(((TextView) view).getText());
            }
            viewHierarchyBuilder.append("\n");
        }).walk((ViewGroup)notifView.getParent());

        return viewHierarchyBuilder.toString();
    }
    
    /**
     * Here we limit maximum amount of visible notifications in the System Tray
     */
    private void handleUpdateNotificationsCounter() {
        Trace.verbose("%s - handleUpdateNotificationsCounter", LOG_TAG);

        ArrayList<StatusBarNotification> notifsTrayList = new ArrayList<StatusBarNotification>();
        int numNotifsInTray = 0;
        StatusBarNotification[] activeNotifications = getActiveNotifications();
        for (StatusBarNotification sbn: activeNotifications) {
            // count only notifications for our app
            if (mPackageName.equals(sbn.getPackageName())) {
                // All of this app's notifications count toward the limit, but only alert
                // notifications are candidates for cancelling.
                numNotifsInTray++;
                // for simplicity add only alert notifications
                if (NotificationIds.isAlertNotification(sbn.getId())) {
                    notifsTrayList.add(sbn);
                }
            }
        }

        // Example: 53 app notifications gives a shortage of 3. Cancelling happens only if at least
        // 3 alerts are listed; with fewer, nothing is cancelled at all.
        int notifShortage = numNotifsInTray - MAX_PACKAGE_NOTIFICATIONS;
        int notifsListSize = notifsTrayList.size();
        Trace.verbose("%s - check if canceling of notifications is required", LOG_TAG);
        Trace.verbose("%s - Notification count = %d, Differs from MAX with %d", LOG_TAG, notifsListSize, notifShortage);
        // if something to cancel...
        if (notifShortage > 0 && notifsListSize>=notifShortage) {
            // cancel old notifications from bottom of the "deque"
            for (int i=0; i<notifShortage; i++) {
                // Takes from the end of the list. With 10 alerts and a shortage of 3, indices 9, 8
                // and 7 are cancelled.
                StatusBarNotification sbn = notifsTrayList.get(notifsListSize-i-1);
                Trace.verbose("%s - Cancel notification = %s", LOG_TAG, sbn);
                // Cancels by id with no tag, through this app's own NotificationManager.
                mNotificationManager.cancel(sbn.getId());
            }
        }
    }

    private boolean isApplicationNotification(StatusBarNotification statusBarNotification) {

        // Null-safe, so callbacks that arrive before onCreate, or with a null notification, are
        // ignored.
        return statusBarNotification != null && mPackageName != null
                && mPackageName.equals(statusBarNotification.getPackageName());
    }
    
    private String getNotificationTypeString(Notification notification) {
        // Checked in order; a notification matching both types is reported as conversation.
        if(NotificationUtilities.isNotificationOfType(notification, "conversation")) {
           return  "conversation";
        }
        
        if(NotificationUtilities.isNotificationOfType(notification, "alarm")) {
            return  "alarm";
         }
        
        return "unknown";
    }
    
    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Catching here keeps one failed pass from ending the handler thread.
            try {
                onHandleAction(msg.what);
            } catch (Exception e) {
                Trace.exception(e, "Uncaught exception in ServiceHandler");
            }
        }

        public void sendAction(int action) {
            // The action travels as Message.what with no payload.
            sendEmptyMessage(action);
        }
    }
}
