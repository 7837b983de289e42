/*
 * Wraps an alarm notification as a notification bar entry whose timeout, animation and matching
 * depend on the alarm's state and type. The constructor creates a timer bound to this entry.
 * show() starts that timer's dismiss countdown after the base class shows the entry, and dismiss()
 * stops it after the base class hides it.
 */
package com.ralvenex.messagingview;

import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;

/** Class representing the behavior and information of notification bar notifications about alarms
 */
public class AlarmNbNotification extends NbNotification {
    private NbNotificationTimer mNbNotificationTimer = null;
    private AlarmNotification mAlarmNotification;

    public AlarmNbNotification(AlarmNotification alarmNotification) {
        super(alarmNotification);
        mAlarmNotification = alarmNotification;
        // The timer is given this entry, so it is ready before show() or dismiss() can use it.
        mNbNotificationTimer = new NbNotificationTimer(this);
    }

    @Override
    public int getDismissTimeoutMs() {
        // Only a confirmed alarm reports the alarm's own timeout; any other state returns 0.
        if (mAlarmNotification.getAlarmState() == AlarmNotification.AlarmState.MESSAGE_CONFIRMED) {
            return mAlarmNotification.getTimeoutMs();
        }
        return 0;
    }

    private int getAlermIconRes(int alarmType, boolean small) {
        return UiUtils.getResourceForAlarmType(alarmType, small);
    }

    @Override
    public boolean shallAnimate() {
        // The entry animates while the alarm is in any state other than confirmed or failed.
        return mAlarmNotification.getAlarmState() != AlarmNotification.AlarmState.MESSAGE_CONFIRMED &&
                mAlarmNotification.getAlarmState() != AlarmNotification.AlarmState.MESSAGE_FAILED;
    }

    @Override
    public boolean matchesNotification(NotificationMgrNotification netNotification) {
        if (netNotification instanceof AlarmNotification) {
            AlarmNotification alarmInNet = (AlarmNotification)netNotification;
            // Matching uses the alarm type alone, so any alarm notification of the same type
            // matches this entry. Notifications that are not alarms never match.
            if (mAlarmNotification.getAlarmType() == alarmInNet.getAlarmType()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(INotificationHandler notificationHandler) {}

    @Override
    public void show() {
        super.show();
        if (mNbNotificationTimer != null) {
            mNbNotificationTimer.startDismissTimer();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mNbNotificationTimer != null) {
            mNbNotificationTimer.stopDismissTimer();
        }
    }

}
