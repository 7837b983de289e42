package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteTime;

/**
 * Alarm message with an alarm type and an optional alarm time.<br>
 * Alarm type values are united for all specialized alarms. Value 0 is undefined, first value is 1.
 * 
 */
public class UspAlarm extends UspMessage {

    /** Name of the message. */
    public static final String MESSAGE_CLASS_NAME = "alarm";
    
    
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Type of alarm.
     */
    public static final class Type {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        // General

        /** Test type signaling to remote terminal functionality */
        public static final int TEST_ALARM = 1;
        /**
         * Default alarm type used for going in alarm state, mainly used for indication on emergency button status <i>Usually
         * used for going in alarm state.</i><br>
         */
        public static final int DEFAULT = 1;

        /**
         * For sending an alarm regarding the position of the terminal
         */
        public static final int NO_NEW_LOCATION_ALARM = 2;

        /**
         * Special type for informing end-users of nurse calls. <i>Usually used for signaling nurse call initiation on push buttons.</i><br>
         */
        public static final int PUSH_BUTTON_ALARM_1 = 3;

        /**
         * Special type for informing end-users of nurse calls. <i>Usually used for signaling nurse call initiation on push buttons.</i><br>
         */
        public static final int PUSH_BUTTON_ALARM_2 = 4;
        
        /**
         * Special type for informing user about the No Motion alarm. 
         */
        public static final int NO_MOVEMENT_ALARM = 5;
        
        /**
         * Special type for informing user about the fall alarm. 
         */
        public static final int HANDHELD_ANGLE_DETECTION_ALARM = 6;
      
		/**
		 * TEST_ALARM and DEFAULT share value 1, so they cannot be told apart after construction.
		 * Adding a type beyond 6 requires raising MAX_VALUE, or setAlarmType rejects it.
		 */
		static final int MIN_VALUE = 1;
		static final int MAX_VALUE = 6;

		private Type() {}
    }

    private int mAlarmType;
    private UniteTime mTime;

    protected UspAlarm(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        super(in, parcelHelper);
        parcelHelper.startReadParcel(in);
        try {
            setAlarmType(in.readInt());
            // The time may be null, as written by writeParcelable. UspAlarm's class loader is used
            // to resolve the UniteTime class.
            setTime(in.readParcelable(UspAlarm.class.getClassLoader()));
        } catch (UniteFormatException e) {
            Trace.exception(e, "Creating alarm message from parcel failed.");
            throw e;
        } finally {
            parcelHelper.endReadParcel(in);
        }
    }

    /**
     * Constructor to create an alarm of the given type. The alarm time is not set.
     * 
     * @param aAlarmType type of alarm based on {@link Type} 
     */
    public UspAlarm(int aAlarmType) throws UniteFormatException {
        super();
        // Starts from unset type and no time before validation; if setAlarmType throws, no
        // instance is returned.
        mAlarmType = Type.NOT_SET;
        mTime = null;

        setAlarmType(aAlarmType);
    }

    /**
     * Constructor.
     * 
     * @param aAlarmType  {@link Type} 
     * @param aTime time point UniteTime 
     * @throws UniteFormatException
     *             if the given alarm type is invalid.
     */
    public UspAlarm(int aAlarmType, UniteTime aTime) throws UniteFormatException {
        // The type is validated first; on an invalid type the constructor throws before the time
        // is set.
        this(aAlarmType);
        setTime(aTime);
    }

    /**
     * The alarm type defined by {@link Type} constants.
     * 
     */
    public int getAlarmType() {
        return mAlarmType;
    }

    /**
     * Set the alarm Type to this alarm.
     * 
     * @param aAlarmType defined in Type.
     * @throws UniteFormatException
     *             if the given alarm type is invalid.
     */
    public void setAlarmType(int aAlarmType) throws UniteFormatException {
        // Accepts 1..6 only; NOT_SET (0) is rejected.
        if (aAlarmType < UspAlarm.Type.MIN_VALUE || aAlarmType > UspAlarm.Type.MAX_VALUE) {
            throw new UniteFormatException("Invalid type of alarm: %d", aAlarmType);
        }
        mAlarmType = aAlarmType;
    }

    /**
     * Stored alarm timestamp.
     * 
     */
    public boolean hasTime() {
        return mTime != null;
    }

    /**
     * Get stored alarm time.
     * 
     */
    public UniteTime getTime() {
        return mTime;
    }

    /**
     * Set the alarm time.
     * 
     * @param aTime point in time of setting the alarm
     */
    public void setTime(UniteTime aTime) {
        // Null clears the time, after which hasTime returns false.
        mTime = aTime;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);
        out.writeInt(mAlarmType);
        // A missing time is written as a null marker, which readParcelable turns back into null.
        out.writeParcelable(mTime, flags);

        parcelHelper.endWriteParcel(out);
    }

    /**
     * Returns null when the parcel constructor throws.
     */
    public static final Parcelable.Creator<UspAlarm> USP_CREATOR = new Parcelable.Creator<UspAlarm>() {
        public UspAlarm createFromParcel(Parcel in) {
            UspAlarm messageOut = null;
            try {
                messageOut = new UspAlarm(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                messageOut = null;
            }
            return messageOut;
        }

        public UspAlarm[] newArray(int size) {
            return new UspAlarm[size];
        }
    };

}
