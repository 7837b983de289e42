/*
 * Caches the allowed-to-act flag and the device lock state, and asks the updater to refresh
 * notifications when a change matters. The constructor registers this object as the
 * configuration's listener, so destroy() is needed to unregister it. One lock guards both cached
 * values, and the updater is always called after the lock is released.
 */
package com.ralvenex.messagingview;

import com.ralvenex.application.Trace;

public class AllowedToActConfigurationWrapper implements AllowedToActConfiguration.AllowedToActListener {
    private final Object mLockObject = new Object();
    private final AllowedToActConfiguration mAllowedToActConfiguration;
    private final static String TAG = "AllowedToActWrapper";
    private final NotificationsUpdater mNotificationsUpdater;
    private boolean mIsAllowedToAct;
    private boolean mIsDeviceLocked;

    public AllowedToActConfigurationWrapper(AllowedToActConfiguration allowedToActConfiguration,
                                            NotificationsUpdater notificationsUpdater,
                                            boolean isDeviceLocked) {
        mAllowedToActConfiguration = allowedToActConfiguration;
        mNotificationsUpdater = notificationsUpdater;
        mIsAllowedToAct = mAllowedToActConfiguration.isAllowedToAct();
        mIsDeviceLocked = isDeviceLocked;
        mAllowedToActConfiguration.setListener(this);
        Trace.info("%s: Initialization value for AllowedToAct flag: %b", TAG, mIsAllowedToAct);
        Trace.info("%s: Initialization: device is %s", TAG, mIsDeviceLocked ? "locked" : "unlocked");
    }

    public void destroy() {
        mAllowedToActConfiguration.setListener(null);
    }

    public void setIsDeviceLocked(boolean isDeviceLocked) {
        boolean isAllowedToAct;
        synchronized (mLockObject) {
            // Repeated lock events with the same state return early and trigger no refresh.
            if (mIsDeviceLocked == isDeviceLocked) {
                return;
            }
            mIsDeviceLocked = isDeviceLocked;
            Trace.info("%s: Lock state changed: locked=%b", TAG, isDeviceLocked);
            isAllowedToAct = mIsAllowedToAct;
        }
        // A lock change only matters while acting is not allowed, so the refresh is skipped when
        // acting is allowed.
        if (!isAllowedToAct) {
            Trace.info("%s: Update notifications.", TAG);
            mNotificationsUpdater.updateNotifications();
        }
    }

    public boolean isAllowedToAct() {
        synchronized (mLockObject) {
            return mIsAllowedToAct;
        }
    }

    @Override
    public void onAllowedToActChanged() {
        boolean isDeviceLocked;
        synchronized (mLockObject) {
            // The flag is read again from the configuration instead of being trusted from the
            // callback, and a callback that brings no change is ignored.
            boolean isAllowedToAct = mAllowedToActConfiguration.isAllowedToAct();
            if (mIsAllowedToAct == isAllowedToAct) {
                return;
            }
            mIsAllowedToAct = isAllowedToAct;
            Trace.info("%s: AllowedToAct flag changed: %b", TAG, isAllowedToAct);
            isDeviceLocked = mIsDeviceLocked;
        }
        // A flag change only triggers a refresh while the device is locked. For example, on an
        // unlocked device a flag going from false to true updates the cache but refreshes nothing.
        if (isDeviceLocked) {
            Trace.info("%s: Update notifications.", TAG);
            mNotificationsUpdater.updateNotifications();
        }
    }

    public interface NotificationsUpdater {
        void updateNotifications();
    }
}
