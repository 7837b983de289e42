/*
 * Holds one alarm's type, state, user-facing text and display timeout, and carries them across
 * process boundaries as a Parcelable. Callers build it with createIdle or createInstance and later
 * change it with setAlarmState or reset. Each state change recomputes the timeout from the new
 * state, so the text and timeout follow the latest state. Serialization first writes the
 * base-class fields, then this class's four fields between ParcelHelper start and end calls; the
 * Parcel constructor reads them back in the same order.
 */
package com.ralvenex.notificationmgr.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.notificationmgr.NotificationMgrNotification;

/**
 * Notification describing the state of an alarm.
 * The states MESSAGE_CONFIRMED and MESSAGE_FAILED carry a default timeout, all other states have none.
 */
public class AlarmNotification extends NotificationMgrNotification
{

    /**
     * Timeout given to the two end states of an alarm message; 5000 ms is five seconds.
     */
    static final int DEFAULT_TIMEOUT_TIME_MS = 5000;

    private int mAlarmType;
    private int mAlarmState;
    private String mNotificationText;
    private int mTimeoutMs;

    protected AlarmNotification(int alarmType)
    {
        // The state starts at IDLE while the text stays null and the timeout stays 0, which
        // matches what reset() produces.
        mAlarmType = alarmType;
        mAlarmState = AlarmState.IDLE;
    }

    public static AlarmNotification createIdle(int alarmType)
    {
        return new AlarmNotification(alarmType);
    }

    public static AlarmNotification createInstance(int alarmType, int alarmState, String notificationText)
    {
        AlarmNotification alarmNotification = new AlarmNotification(alarmType);
        // Going through setAlarmState derives the timeout from the state: MESSAGE_FAILED yields
        // 5000 ms and TRIGGERED yields 0.
        alarmNotification.setAlarmState(alarmState, notificationText);

        return alarmNotification;
    }

    public void reset()
    {
        // The text is cleared along with the state and the timeout drops to 0, so canTimeout()
        // turns false.
        setAlarmState(AlarmState.IDLE, null);
    }

    public void setAlarmState(int alarmState, String notificationText)
    {
        mAlarmState = alarmState;
        mNotificationText = notificationText;
        // Only MESSAGE_CONFIRMED and MESSAGE_FAILED get a timeout. WARNING_PHASE and any
        // out-of-range value fall to the default branch, so setAlarmState(WARNING_PHASE, text)
        // leaves mTimeoutMs at 0.
        switch (mAlarmState)
        {
            case AlarmState.MESSAGE_CONFIRMED:
            case AlarmState.MESSAGE_FAILED:
                mTimeoutMs = DEFAULT_TIMEOUT_TIME_MS;
                break;

            case AlarmState.IDLE:
            case AlarmState.TRIGGERED:
            default:
                mTimeoutMs = 0;
                break;
        }
    }

    /**
     * @return The alarm type of this notification.
     */
    public int getAlarmType()
    {
        return mAlarmType;
    }

    /**
     * @return The alarm state as defined in AlarmState.
     */
    public int getAlarmState()
    {
        return mAlarmState;
    }

    /**
     * @return The notification text for informing the user (e.g. that the alarm was sent or that it was not sent).
     *         Non-null.
     */
    public String getNotificationText()
    {
        return mNotificationText == null ? "" : mNotificationText;
    }

    /**
     * @return true if the notification has a timeout.
     */
    public boolean canTimeout()
    {
        return (mTimeoutMs > 0);
    }

    /**
     * @return the timeout time in ms. May be zero, indicating no timeout.
     */
    public int getTimeoutMs()
    {
        return mTimeoutMs;
    }

    /**
     * Enumeration of alarm states.
     */
    public static final class AlarmState
    {
        /**
         * Inclusive bounds of the state codes below, 0 through 4; both are package-private.
         */
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 4;

        public static final int IDLE = 0; // No alarm triggered
        public static final int WARNING_PHASE = 1;
        public static final int TRIGGERED = 2;
        public static final int MESSAGE_CONFIRMED = 3;
        public static final int MESSAGE_FAILED = 4;

        /**
         * An unknown code falls back to its decimal form, so toString(7) returns "7".
         */
        public static String toString(int alarmState)
        {
            switch(alarmState)
            {
                case IDLE:
                    return "Idle";
                case WARNING_PHASE:
                    return "Warning phase";
                case TRIGGERED:
                    return "Alarm triggered";
                case MESSAGE_CONFIRMED:
                    return "Alarm message confirmed";
                case MESSAGE_FAILED:
                    return "Failed to send alarm message";
                default:
                    return Integer.toString(alarmState);
            }
        }
    }

    // Parcelable implementation

    public static final Parcelable.Creator<AlarmNotification> CREATOR = new Parcelable.Creator<AlarmNotification>()
    {
        @Override
        public AlarmNotification createFromParcel(Parcel  in)
        {
            return new AlarmNotification(in, new ParcelHelper());
        }

        @Override
        public AlarmNotification[] newArray(int size)
        {
            return new AlarmNotification[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them: base-class data first,
     * then type, state, text and timeout.
     */
    AlarmNotification(Parcel parcel, ParcelHelper parcelHelper)
    {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);
        // The finally block makes endReadParcel run even when one of the reads throws.
        try
        {
            mAlarmType = parcel.readInt();
            mAlarmState = parcel.readInt();
            mNotificationText = parcel.readString();
            // The timeout is taken as written rather than recomputed from the state.
            mTimeoutMs = parcel.readInt();
        }
        finally
        {
            parcelHelper.endReadParcel(parcel);
        }
    }

    @Override
    public void writeToParcel(Parcel  parcel, int flags)
    {
        writeToParcel(parcel, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel  parcel, int flags, ParcelHelper parcelHelper)
    {
        // Base-class fields go first so that the Parcel constructor's super(parcel, parcelHelper)
        // call finds them at the front.
        super.writeToParcel(parcel, flags, parcelHelper);
        parcelHelper.startWriteParcel(parcel);

        parcel.writeInt(mAlarmType);
        parcel.writeInt(mAlarmState);
        parcel.writeString(mNotificationText);
        parcel.writeInt(mTimeoutMs);

        parcelHelper.endWriteParcel(parcel);
    }
}
