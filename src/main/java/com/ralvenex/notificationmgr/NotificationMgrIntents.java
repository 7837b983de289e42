package com.ralvenex.notificationmgr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;

/**
 * Builds explicit intents for NotificationMgrService, addressed by package and class name, and
 * delivers each request through startService.
 */
public final class NotificationMgrIntents {

    static final String COMPONENT_PACKAGE = "com.ralvenex.notificationmgr";
    static final String COMPONENT_CLASS = "com.ralvenex.notificationmgr.NotificationMgrService";

    static final String ACTION_DISMISS_NOTIFICATION = "com.ralvenex.notificationmgr.action.DISMISS";
    static final String ACTION_RINGER_MUTE = "com.ralvenex.notificationmgr.action.RINGER_MUTE";
    static final String ACTION_REMIND_LOGIN = "com.ralvenex.notificationmgr.action.REMIND_LOGIN";
    static final String ACTION_REFRESH_REMIND_LOGIN = "com.ralvenex.notificationmgr.action.REFRESH_REMIND_LOGIN";
    static final String ACTION_SHOW_LOGIN_SCREEN = "com.ralvenex.notificationmgr.action.SHOW_LOGIN_SCREEN";
    static final String ACTION_MUTE_WARNING = "com.ralvenex.notificationmgr.action.MUTE_WARNING";
    static final String ACTION_GET_TOPDISPLAY_STATE = "com.ralvenex.notificationmgr.action.GET_LAST_TOPDISPLAY_STATE";
    static final String ACTION_NOTIFY_ALARM_STATE = "com.ralvenex.notificationmgr.action.NOTIFY_ALARM_STATE";
    static final String ACTION_INDICATE_LOST_CONNECTION = "com.ralvenex.notificationmgr.action.INDICATE_LOST_CONNECTION";

    static final String EXTRA_RINGER_MUTE = "com.ralvenex.notificationmgr.RingerMute";
    static final String EXTRA_MESSAGE_ID = "com.ralvenex.notificationmgr.MessageId";
    static final String EXTRA_WARNING_TYPES = "com.ralvenex.notificationmgr.WarningTypes";
    private static final String EXTRA_RESULT_RECEIVER = "com.ralvenex.notificationmgr.ResultReceiver";
    static final String EXTRA_ALARM_NOTIFICATION = "com.ralvenex.notificationmgr.AlarmNotification";

    private NotificationMgrIntents() {
        // Utility class, not to be instantiated
    }

    static void changeRingerMuteState(Context context, boolean muted) {
        final Intent intent = new Intent(ACTION_RINGER_MUTE);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_RINGER_MUTE, muted);
        context.startService(intent);
    }

    /**
     * This method dismisses the notification for the specified messageId.
     *
     * @param context the context of the receiver. Must not be null.
     * @param messageId the identifier of the message whose notification shall be dismissed.
     */
    public static void dismissMessageNotification(Context context, long messageId) {
        final Intent intent = new Intent(ACTION_DISMISS_NOTIFICATION);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    /**
     * Retrieves the current TopDisplay state asynchronously.
     * <p>
     *     The handler is used to define on which thread the delegate shall be called.
     * </p>
     * @param context the context on which to operate. Must not be null.
     * @param handler the handler on which to perform the callback. Must not be null.
     * @param delegate the delegate that will be called.
     */
    public static void getTopdisplayState(Context context, Handler handler, final TopdisplayState.Delegate delegate) {
        final Intent intent = new Intent(ACTION_GET_TOPDISPLAY_STATE);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        // onReceiveResult runs on the handler's thread. A null result bundle reaches the delegate
        // as a null state, because fromBundle returns null for it.
        final ResultReceiver resultReceiver = new ResultReceiver(handler) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                delegate.onResult(TopdisplayState.fromBundle(resultData, context));
            }
        };
        // Must be attached before startService; the service reads it back under
        // EXTRA_RESULT_RECEIVER in respondWithTopDisplayState.
        addResultReceiverToIntent(intent, resultReceiver);
        context.startService(intent);
    }

    /**
     * Used by the service to respond to the request for its TopDisplay state.
     * @param requestIntent the intent for which we answer.
     * @param topdisplayState the current state of the TopDisplay.
     */
    public static void respondWithTopDisplayState(Intent requestIntent, TopdisplayState topdisplayState) {
        // The request must have been built by getTopdisplayState; without the receiver extra this
        // is null and send throws. The result code is always 0, and callers only look at the
        // bundle.
        final ResultReceiver receiver = requestIntent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        // A null state is sent as a null bundle, which the requester turns back into a null
        // TopdisplayState.
        receiver.send(0, topdisplayState == null ? null : topdisplayState.toBundle());
    }

    @SuppressWarnings("JavaDoc")
    private static void addResultReceiverToIntent(Intent intent, ResultReceiver result) {
        /* Round-trip the receiver through a Parcel so that a plain ResultReceiver
           is put into the intent instead of the anonymous subclass.
        */
        Parcel receiverParcel = Parcel.obtain();
        // The copy shares the same binder, so results sent to it still reach the anonymous
        // subclass in this process. The receiving side unparcels only the plain ResultReceiver
        // class, not this caller's anonymous class.
        result.writeToParcel(receiverParcel, 0);
        // Rewind so createFromParcel reads from the data just written.
        receiverParcel.setDataPosition(0);
        intent.putExtra(EXTRA_RESULT_RECEIVER, ResultReceiver.CREATOR.createFromParcel(receiverParcel));
        // The copy is fully built at this point, so the pooled parcel can be returned.
        receiverParcel.recycle();
    }

    /**
     * Mutes the controls associated with the specified warning(s)
     * @param context the context of the receiver. Must not be null.
     * @param warningTypes an ORed combination of {@link Warning} constants.
     */
    public static void muteWarningNotification(Context context, int warningTypes) {
        final Intent intent = new Intent(ACTION_MUTE_WARNING);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_WARNING_TYPES, warningTypes);
        context.startService(intent);
    }

    /**
     * Bitmasks of warnings.
     */
    public static class Warning {

        public static final int NONE = 0;
        public static final int NO_UNITE = 1;
        public static final int NO_SIP = 2;
        /**
         * Not a bit of its own: NO_SIP | NO_UNITE = 3, set only when both are lost. The other
         * flags are single bits 1, 2, 4 and 8.
         */
        public static final int LOST_CONNECTION = NO_SIP | NO_UNITE;
        public static final int BATTERY_LOW = 4;
        public static final int NO_USER_LOGIN = 8;

        private static void appendTo(final StringBuilder sb, final String str) {
            // The builder starts as "[" (length 1), so the separator is added only after a first
            // entry.
            if(sb.length() > 1) {
                sb.append(" | ");
            }
            sb.append(str);
        }

        /**
         * Examples: 0 gives "[-]", 3 | 4 gives "[Lost connection | Battery low]", 2 gives "[No
         * SIP]". Bits above 8 are ignored, so 16 gives "[]".
         */
        public static String toString(int warnings) {
            if(NONE == warnings) {
                return "[-]";
            }
            final StringBuilder sb = new StringBuilder("[");
            if(LOST_CONNECTION == (warnings & LOST_CONNECTION)) {
                appendTo(sb, "Lost connection");
            }
            else {
                // Here at most one of NO_SIP and NO_UNITE is set, because both together took the
                // branch above.
                if(0 != (warnings & NO_SIP)) {
                    appendTo(sb, "No SIP");
                }
                else if(0 != (warnings & NO_UNITE)) {
                    appendTo(sb, "No Unite");
                }
            }
            if(0 != (warnings & BATTERY_LOW)) {
                appendTo(sb, "Battery low");
            }
            if(0 != (warnings & NO_USER_LOGIN)) {
                appendTo(sb, "No user login");
            }
            return sb.append("]").toString();
        }
    }

    /**
     * Requests the application to enter an alarm state notification.
     * Use {@link #clearAlarmNotification(Context, int)} to idle a state.
     * @param context the requesting context. Must not be null!
     * @param alarmNotification the AlarmNotification to transmit to the service.
     */
    public static void notifyAlarmState(final Context context, final AlarmNotification alarmNotification) {
        // A null notification is dropped silently and no intent is sent.
        if(null == alarmNotification) {
            return;
        }
        final Intent intent = new Intent(ACTION_NOTIFY_ALARM_STATE);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_ALARM_NOTIFICATION, alarmNotification);
        context.startService(intent);
    }

    /**
     * Idles a specific alarm state to clear the notifications.
     * @param context the requesting context. Must not be null!
     * @param alarmNotificationType the type of notification for which the alarm shall be idled.
     */
    public static void clearAlarmNotification(final Context context, final int alarmNotificationType) {
        // Clearing is just another alarm-state request carrying an idle notification of the given
        // type.
        notifyAlarmState(context, AlarmNotification.createIdle(alarmNotificationType));
    }

    /**
     * Asks the service to indicate a lost connection.
     * @param context the requesting context. Must not be null!
     */
    public static void indicateLostConnection(Context context) {
        final Intent intent = new Intent(ACTION_INDICATE_LOST_CONNECTION);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        context.startService(intent);
    }

    /**
     * Returned unsent, so the caller chooses how and when to deliver it.
     */
    static Intent createLoginReminderIntent() {
        final Intent intent = new Intent(ACTION_REMIND_LOGIN);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        return intent;
    }

     static Intent createShowLoginScreenIntent() {
        final Intent intent = new Intent(ACTION_SHOW_LOGIN_SCREEN);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        return intent;
    }
}
