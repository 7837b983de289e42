/*
 * Tracks which alert notifications are visible in the System Tray and refreshes them on a private
 * background thread. The nested receiver adds or removes paging ids in a shared sorted set when
 * the listener service's posted and removed broadcasts arrive. Public calls (restore, dismiss,
 * update) run under a lock, clear or filter the handler queue and post messages, and handleMessage
 * then calls SystemTrayNotificationService on the handler thread. Alert updates are only queued
 * after a successful restore request, and each one re-checks the shared set before and after
 * loading its paging, so an alert dismissed in the meantime is not shown again.
 */
package com.ralvenex.messagingview.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.AllowedToActConfiguration;
import com.ralvenex.messagingview.AllowedToActConfigurationWrapper;
import com.ralvenex.messagingview.NotificationPriorityConfiguration;
import com.ralvenex.messagingview.services.systemtray.SystemTrayNotificationService;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SystemTrayNotificationsManager implements Handler.Callback, AllowedToActConfigurationWrapper.NotificationsUpdater {

    private static final String LOG_TAG = "STNotificationsMgr";

    /**
     * Default for a missing paging id extra and the upper bound of the headSet view in
     * updateNotifications; the receiver drops any intent that carries this value.
     */
    static final long INVALID_PAGING_ID = 0;

    /* first set of notifications update will be with a delay */
    private static final int COUNT_FIRST_UPDATE_NOTIFICATIONS = 6;
    /**
     * Update spacing: alerts one to five each add 100 ms, the sixth adds 3000 ms and every later
     * one adds 400 ms, so the delays run 100, 200, 300, 400, 500, 3500, 3900, 4300 and so on.
     */
    private static final int FIRST_UPDATE_DELAY_MS = 100;
    private static final int SECOND_UPDATE_DELAY_MS = 400;
    /* extra delay added once the first set of notifications is queued */
    private static final int INIT_DEVICE_DELAY_MS = 3000;

    // Handler

    private static final class HandlerMessage {

        // this message will cause processing of saved but still unprocessed notifications
        static final int RESTORE_UNPROCESSED = 1;
        // this message will remove all saved but still unprocessed notifications
        static final int DISMISS_UNPROCESSED = 2;
        /* this message will cause updating alert, that is currently shown. */
        static final int UPDATE_ALERT = 3;

    }

    /**
     * Guards mIsNotificationsRestored and keeps each clear-then-queue step of restore, dismiss and
     * update from interleaving with another one.
     */
    private final Object mHandlerLock = new Object();
    /**
     * Runs on its own HandlerThread with this class as its Callback, so loading pagings and
     * showing notifications stay off the caller's thread.
     */
    private final Handler mHandler;

    // other data

    private final Context mContext;
    private final NotificationPriorityConfiguration mNotificationPriorityConfiguration;
    private final AllowedToActConfigurationWrapper mAllowedToActConfigurationWrapper;
    /**
     * Synchronized because the receiver writes it on the thread that delivers local broadcasts
     * while the handler thread reads it. The reversed comparator keeps larger paging ids first.
     */
    private final SortedSet<Long> mVisibleAlertSet;
    private final SystemTrayNotificationsReceiver mSystemTrayNotificationsReceiver;

    /**
     * Set only when a restore request was queued and cleared only when a dismiss request was
     * queued; updateNotifications does nothing while it is false.
     */
    private boolean mIsNotificationsRestored;

    public SystemTrayNotificationsManager(Context context,
                                          NotificationPriorityConfiguration notificationPriorityConfiguration,
                                          AllowedToActConfiguration allowedToActConfiguration,
                                          boolean isDeviceLocked,
                                          boolean disableHeadsUpAlertNotifications) {
        mContext = context;
        mNotificationPriorityConfiguration = notificationPriorityConfiguration;
        // The wrapper is given this instance as its NotificationsUpdater, so permission or
        // lock-state changes can come back into updateNotifications.
        mAllowedToActConfigurationWrapper = new AllowedToActConfigurationWrapper(allowedToActConfiguration, this, isDeviceLocked);

        // Create Comparator: more recent notifications are first in Set.
        Comparator<Long> comparator = (Long pagingId1, Long pagingId2) -> pagingId2.compareTo(pagingId1);
        mVisibleAlertSet = Collections.synchronizedSortedSet(new TreeSet<>(comparator));

        mSystemTrayNotificationsReceiver = new SystemTrayNotificationsReceiver();
        // The receiver is registered before the handler exists, so early broadcasts still fill the
        // visible set even though no updates can be queued yet.
        mSystemTrayNotificationsReceiver.register(context);

        createNotificationChannels(disableHeadsUpAlertNotifications);

        mHandler = startHandler();
    }

    private void createNotificationChannels(boolean disableHeadsUpAlertNotifications) {
        // Notification channels exist only from Android O onward; older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String alertChannelName = mContext.getString(R.string.alerts_notification_channel_name);
        String problemChannelName = mContext.getString(R.string.problems_notification_channel_name);
        // Alert notifications are posted without sound.
        final NotificationChannel alertsChannel;
        if (disableHeadsUpAlertNotifications) {
            // The two modes use different channel ids because recreating an existing channel with
            // the same id does not change its importance, so a separate id is needed to switch
            // between default and high importance.
            alertsChannel = new NotificationChannel("myco_alerts_channel", alertChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            alertsChannel = new NotificationChannel("myco_alerts_with_heads_up_channel", alertChannelName, NotificationManager.IMPORTANCE_HIGH);
        }
        // Alert channel sound is cleared here, before the channel is created; after creation the
        // app can no longer change it.
        alertsChannel.setSound(null, null);
        notificationManager.createNotificationChannel(alertsChannel);
        notificationManager.createNotificationChannel(new NotificationChannel("myco_problems_channel", problemChannelName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //  handler methods                                                 //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    private Handler startHandler() {

        HandlerThread actionsThread = new HandlerThread("HandlerThread[SystemTrayNotificationsManager]");
        actionsThread.start();
        return new Handler(actionsThread.getLooper(), this);
    }

    public void destroy() {
        // Stop the thread
        mHandler.removeCallbacksAndMessages(null);
        // Pending messages are removed before the looper quits, so no queued restore or update
        // runs afterwards. Later queueAction calls then return false and only log a failure.
        mHandler.getLooper().quit();

        mAllowedToActConfigurationWrapper.destroy();
        mSystemTrayNotificationsReceiver.unregister(mContext);
    }

    public void setIsDeviceLocked(boolean isDeviceLocked) {
        mAllowedToActConfigurationWrapper.setIsDeviceLocked(isDeviceLocked);
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //  Restore / dismiss unprocessed notifications                     //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    public void restoreUnprocessedNotifications() {
        synchronized (mHandlerLock) {
            // Return if notifications are already restored
            if (mIsNotificationsRestored) {
                // A repeated restore request is ignored until a dismiss request resets the flag.
                return;
            }

            // remove other pending actions
            mHandler.removeCallbacksAndMessages(null);

            Trace.verbose("%s: Request to restore unprocessed native notifications.", LOG_TAG);
            // Queued with no delay after all pending messages were removed. This drops any pending
            // dismiss or alert updates, and the restore becomes the only pending work.
            boolean result = queueAction(HandlerMessage.RESTORE_UNPROCESSED);

            if (result) {
                // The flag changes only if the handler accepted the message, so a failed queue
                // lets a later call try again.
                mIsNotificationsRestored = true;
            } else {
                Trace.verbose("%s: Request to restore unprocessed native notifications failed.", LOG_TAG);
            }
        }
    }

    public void dismissUnprocessedNotifications() {
        synchronized (mHandlerLock) {
            // remove other actions
            mHandler.removeCallbacksAndMessages(null);

            Trace.verbose("%s: Request to dismiss native notifications.", LOG_TAG);
            // Dismiss first empties the whole queue, so no restore or alert update still waiting
            // can run after it.
            boolean result = queueAction(HandlerMessage.DISMISS_UNPROCESSED);

            if (result) {
                mIsNotificationsRestored = false;
            } else {
                Trace.verbose("%s: Request to dismiss native notifications failed.", LOG_TAG);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //  update alert notifications                                      //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void updateNotifications() {
        synchronized (mHandlerLock) {
            // Before a restore has been requested there is nothing to refresh, so updates from the
            // configuration wrapper are dropped.
            if (!mIsNotificationsRestored) {
                return;
            }

            Trace.verbose("%s: Update native notifications.", LOG_TAG);

            // remove other update messages from the queue to prevent queue pollution
            mHandler.removeMessages(HandlerMessage.UPDATE_ALERT);

            int index = 0;
            int delay = 0;

            // all valid paging ids, most recent first; the first ones are queued with a shorter delay
            SortedSet<Long> firstSubset = mVisibleAlertSet.headSet(INVALID_PAGING_ID);
            for (Long pagingId: firstSubset) {
                if (pagingId == null) {
                    continue;
                }
                // index is counted before the comparison, so the first alert gets index 1. The
                // sixth alert takes the long device delay and all later ones use the longer step.
                if (++index < COUNT_FIRST_UPDATE_NOTIFICATIONS) {
                    delay += FIRST_UPDATE_DELAY_MS;
                } else if (index == COUNT_FIRST_UPDATE_NOTIFICATIONS) {
                    delay += INIT_DEVICE_DELAY_MS;
                } else {
                    delay += SECOND_UPDATE_DELAY_MS;
                }

                // Each paging id gets its own delayed message; delays add up, so later alerts are
                // shown well after the first ones.
                boolean result = queueAction(HandlerMessage.UPDATE_ALERT, pagingId, delay);
                if (!result) {
                    Trace.verbose("%s: Update native notifications with id=%d failed.", LOG_TAG, pagingId);
                }
            }
        }
    }

    /**
     * Delayed variant that carries the paging id in msg.obj. It returns false when the handler no
     * longer accepts messages, for example after its looper has quit.
     */
    private boolean queueAction(int action, Object obj, int delay) {
        Message msg = mHandler.obtainMessage(action, obj);
        return mHandler.sendMessageDelayed(msg, delay);
    }

    private boolean queueAction(int action) {
        Message msg = mHandler.obtainMessage(action, null);
        return mHandler.sendMessage(msg);
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //  handle action from handler                                      //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler thread. Unknown codes are ignored, and returning true marks every
        // message as handled.
        switch (msg.what) {
            case HandlerMessage.RESTORE_UNPROCESSED:
                handleRestoreUnprocessed();
                break;
            case HandlerMessage.DISMISS_UNPROCESSED:
                handleDismissUnprocessed();
                break;
            case HandlerMessage.UPDATE_ALERT:
                // obj is always the boxed paging id queued by updateNotifications; it is unboxed
                // when passed to the long parameter.
                Long pagingId = (Long) msg.obj;
                handleUpdateAlertNotification(pagingId);
                break;
        }

        return true;
    }

    private void handleRestoreUnprocessed() {
        // Priorities and the allowed-to-act flag are read when the message runs rather than when
        // it was queued, so later configuration changes are taken into account.
        SystemTrayNotificationService.restoreUnprocessedNotifications(
                mContext.getApplicationContext(),
                mNotificationPriorityConfiguration.getPriorityForConversationNotification(),
                mNotificationPriorityConfiguration.getPriorityForAlertNotification(),
                mAllowedToActConfigurationWrapper.isAllowedToAct());
    }

    private void handleDismissUnprocessed() {
        SystemTrayNotificationService.dismissUnprocessedNotifications(mContext.getApplicationContext());
    }

    private void handleUpdateAlertNotification(long pagingId) {
        // check again, if alert is still visible in System Tray
        if (!mVisibleAlertSet.contains(pagingId)) {
            return;
        }
        // load Paging
        UspPaging paging = loadPaging(pagingId);
        // additional validation of the loaded paging
        if (!MessagingUtils.isNeedToRestore(paging)) {
            return;
        }
        // check again - maybe it is cancelled during loading
        if (!mVisibleAlertSet.contains(pagingId)) {
            return;
        }
        SystemTrayNotificationService.showAlertNotification(
                mContext.getApplicationContext(),
                paging,
                mNotificationPriorityConfiguration.getPriorityForAlertNotification(),
                mAllowedToActConfigurationWrapper.isAllowedToAct());
    }

    UspPaging loadPaging(long pagingId) {
        // Queries one paging by id and returns the first result, or null when the query finds
        // none.
        QueryOnePaging queryOnePaging = new QueryOnePaging(pagingId, INVALID_PAGING_ID);
        List<UspPaging> pagingList = UspLoader.loadPagings(mContext.getApplicationContext(), queryOnePaging);
        if (pagingList.isEmpty()) {
            return null;
        }
        return pagingList.get(0);
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //  alerts tracking                                                 //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    public boolean isAlertNotificationPosted(long pagingId) {
        // Reflects only the posted and removed broadcasts seen since this instance registered its
        // receiver.
        return mVisibleAlertSet.contains(pagingId);
    }

    void addVisibleAlertPagingId(long pagingId) {
        mVisibleAlertSet.add(pagingId);
    }

    void removeVisibleAlertPagingId(long pagingId) {
        mVisibleAlertSet.remove(pagingId);
    }

    /**
     * Receiver for the System Tray notifications
     */
    private final class SystemTrayNotificationsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without the extra read as INVALID_PAGING_ID and are dropped, so 0 never
            // enters the visible set.
            long pagingId = intent.getLongExtra(SystemTrayNotificationListenerService.EXTRA_PAGING_ID, INVALID_PAGING_ID);
            if (INVALID_PAGING_ID == pagingId) {
                return;
            }
            // A repeated posted broadcast for the same id leaves the set unchanged, and removing
            // an unknown id does nothing.
            if (SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_POSTED.equals(action)) {
                addVisibleAlertPagingId(pagingId);
            } else if (SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_REMOVED.equals(action)) {
                removeVisibleAlertPagingId(pagingId);
            }
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_POSTED);
            filter.addAction(SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_REMOVED);

            // Registered with LocalBroadcastManager, so only broadcasts sent through the same
            // process-local manager arrive here. These are delivered on the main thread, which is
            // why the visible set is synchronized.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.unregisterReceiver(this);
        }
    }
}
