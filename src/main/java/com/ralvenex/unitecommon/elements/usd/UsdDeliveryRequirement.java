package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class for storing different Service Delivery Requirements
 */
public class UsdDeliveryRequirement implements UniteElement, ParcelHelper.ExtendedParcelable {
    
    /**
     * Collection of static assistance values for Priority.
     */
    public static final class Priority {
        /**
         * Zero means "not set". validatePriority rejects it, so setPriority can never clear a
         * priority.
         */
        public static final int NOT_SET = 0;
        public static final int ALARM = 1;
        public static final int HIGH = 2;
        /**
         * DEFAULT and NORMAL_HIGH share the value 3.
         */
        public static final int DEFAULT = 3;
        public static final int NORMAL_HIGH = 3;
        public static final int NORMAL_LOW = 4;
        public static final int LOW = 5;
        
        /* Keeping number limit ranges as package visible, so those can be
         * used in tests
         */
        static final int MIN_VALUE = ALARM;
        static final int MAX_VALUE = LOW;
    }
    
    /**
     * Annotation for Priority
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsdPriority {
    }
    
    /**
     * Collection of static assistance values for Redirection Counter.
     */
    public static final class RedirectionCounter {
        /**
         * Lies outside MIN_VALUE..MAX_VALUE, so it can only come from the constructor and never
         * from a setter.
         */
        public static final int NOT_SET = -1;
        /**
         * Default value of the redirection counter
         */
        public static final int DEFAULT_VALUE = 10;
        
        /** Min value */
        static final int MIN_VALUE = 0;
        
        /** Max value */
        static final int MAX_VALUE = 99;
    }
    
    /** Priority of the handling of the Usd request according to its importance. */
    private int mPriority; // min. 0 max. 5
    
    /** 
     * The timeToLive attribute indicates the maximum duration of the delivery requirement.
     * While TTL is transmitted over a network all non-negative integers (zero included) can 
     * be transferred.
     * By definition Zero is not allowed value, so we store Zero to indicate non-set TTL.
     */
    private int mTimeToLive;
    
    /** 
     * The redirection counter limits how many times the delivery may be redirected.
     * Per Unite spec, positive values are limited to 0..99 range.
     * <p>Value '-1' is used to indicate 'not set' state.
     */
    private int mRedirectionCounter;
    
    /**
     * Sending is allowed to subscribers, being absent.
     */
    private boolean mSendToAbsent;
    
    /**
     * By default priority and TTL are 0 (not set), the redirection counter is not set and sending
     * to absent subscribers is allowed.
     */
    public UsdDeliveryRequirement() {
        mSendToAbsent = true;
        mRedirectionCounter = RedirectionCounter.NOT_SET;
    }
    
    /**
     * Create an object, which has the mandatory and preferred parameters.
     * @return Newly build and set Delivery Requirement object.
     */
    public static UsdDeliveryRequirement createDefault() {
        // Starts from the no-argument constructor, so send-to-absent stays true.
        UsdDeliveryRequirement rv = new UsdDeliveryRequirement();
        rv.mPriority = Priority.DEFAULT;
        rv.mTimeToLive = 900; // 900 seconds == 15min
        rv.mRedirectionCounter = RedirectionCounter.DEFAULT_VALUE;
        return rv;
    }

    private static void validatePriority(int priority) throws UniteFormatException {
        if (priority < Priority.MIN_VALUE || priority > Priority.MAX_VALUE) {
            throw new UniteFormatException(String.format("Invalid priority %d", priority));
        }
    }
    
    private static void validateRedirectionCounter(int rc) throws UniteFormatException {
        if (rc < RedirectionCounter.MIN_VALUE 
            || rc > RedirectionCounter.MAX_VALUE) 
        {
            throw new UniteFormatException(String.format("Invalid redirection counter %d", rc));
        }
    }
    
    /**
     * Only the upper bound is checked here. The parcel path relies on this, because it must accept
     * negative TTLs produced by decreaseTimeToLive. setTimeToLive adds its own lower bound.
     */
    private static void validateTTL(int ttlSeconds) throws UniteFormatException {
        if (ttlSeconds > 999999) {
            throw new UniteFormatException(String.format("Invalid TTL %d", ttlSeconds));
        }
    }

    /**
     * Checks if Priority is set.
     * @return True, if Priority is set.
     */
    public boolean hasPriority() {
        return (0 != mPriority);
    }

    /**
     * Returns current Priority level, or zero if not set.
     * @return Priority level.
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Sets the Priority level.
     * @param priority Range of values is 1 .. 5 inclusive.
     * @throws UniteFormatException If not in defined range.
     */
    public void setPriority(
        @UsdPriority int priority
    ) throws UniteFormatException {
        validatePriority(priority);
        mPriority = priority;
    }

    /**
     * @return True, if Redirection counter is set.
     */
    public boolean hasRedirectionCounter() {
        return (RedirectionCounter.NOT_SET != mRedirectionCounter);
    }

    /**
     * If Redirection counter is not set, then a default value will be used instead.
     * @return Valid Redirection counter value, when possible.
     */
    public int getRedirectionCounter() {
        // A counter that was never set reads as 10, while hasRedirectionCounter still reports
        // false.
        return (RedirectionCounter.NOT_SET == mRedirectionCounter) 
            ? RedirectionCounter.DEFAULT_VALUE 
            : mRedirectionCounter;
    }

    /**
     * Sets the Redirection counter.
     * @param redirectionCounter Range of values is 0 .. 99 inclusive.
     * @throws UniteFormatException If not in defined range.
     */
    public void setRedirectionCounter(int redirectionCounter) throws UniteFormatException {
        validateRedirectionCounter(redirectionCounter);
        this.mRedirectionCounter = redirectionCounter;
    }

    /**
     * Decreases <code>RedirectionCounter</code>, if it is positive. Note, that re-setting the
     * value to Zero using this method works fine, but Negative One (-1) is used as
     * not-set mark and cannot set back using this method. This method is intended to 
     * use by client application to indicate that a redirection has been performed.
     */
    public void decreaseRedirectionCounter() {
        // Leaves both 0 and the not-set value -1 unchanged, so the counter never goes below 0.
        if (mRedirectionCounter > RedirectionCounter.MIN_VALUE) {
            --mRedirectionCounter;
        }
    }
    
    /**
     * Indicates if management role entity (MR) and access role entity (AR) should still try 
     * to reroute Usd once the redirection counter has been reached.
     * @return True, if redirection counter has reached zero, or client is decreased to zero.
     */
    public boolean hasReachedRedirectionLimit() {
        // An unset counter (-1) never counts as having reached the limit.
        return (RedirectionCounter.MIN_VALUE == mRedirectionCounter);
    }
    
    /**
     * Defines whether the Usd shall be sent to subscribers who are considered as absent
     * @return true, if sending shall be done, false if not for absent subscribers
     */
    public boolean isSendToAbsentAllowed() {
        return mSendToAbsent;
    }

    /**
     * Indicate that the Usd shall not be sent to subscribers considered as absent
     */
    public void disableSendToAbsent() {
        mSendToAbsent = false;
    }

    /**
     * Checks if the time of how long subscriber wishes the delivery to be kept in MR is set.
     * @return True, if TTL is set.
     */
    public boolean hasTimeToLive() {
        return (0 != mTimeToLive);
    }

    /**
     * @return Value in seconds, as positive value.
     */
    public int getTimeToLive() {
        {
            /*
             * While transmitting Time To Live data, negative values are
             * allowed. Nevertheless, for application level all negative
             * values are reported as zero.
             */
            return (0 > mTimeToLive) ? 0 : mTimeToLive;
        }
    }
    
    /**
     * Method to check if the set TTL has timed out. The value for TTL can be set
     * using method <code>setTimeToLive</code>. In MR the TTL is expired once <code>decreaseTimeToLive</code>
     * has been called and the decreased value is below Zero (0).
     * 
     * <p> NOTE: This method is intended to use by MR.
     * 
     * @return true, if the Time To Live has timed out.
     */
    public boolean hasTimeToLiveElapsed() {
        // Zero means the TTL was never set, so only a negative value counts as elapsed.
        return (0 == mTimeToLive) ? false : (0 > mTimeToLive);
    }

    /**
     * Sets the maximum validity time for the delivery.
     * 
     * <p>NOTE: This method is intended for Mobile Device application, while it
     * doesn't allow negative values, or Zero.
     * 
     * @param seconds TTL value as seconds.
     * @throws UniteFormatException  If parameter is less than One or greater than 999999.
     */
    public void setTimeToLive(int seconds) throws UniteFormatException {
        // The upper bound is checked first and the lower bound second. For example, 0 and -5 throw
        // "Can't set TTL", and 1000000 throws "Invalid TTL".
        validateTTL(seconds);
        if (seconds < 1) {
            throw new UniteFormatException(String.format("Can't set TTL to %d", seconds));
        }
        mTimeToLive = seconds;
    }

    /**
     * Method to be used by MR to decrease the TimeToLive value. When the <code>TimeToLive</code>
     * value has been set using method <code>setTimeToLive</code>, then this method reduces the
     * TTL with a value of the input parameter. If the TTL is not set, then the call won't
     * have any effect on the internal value. A result of zero is stored as negative one.
     * <p>NOTE: For MR internal use only.
     * 
     * @param seconds TTL value as seconds that will be decreased.
     */
    public void decreaseTimeToLive(int seconds) {
        // Non-positive decrements are ignored, so this call can never raise the TTL.
        if (seconds <= 0) {
            // Nothing to decrease, left empty intentionally
        } else if (0 == mTimeToLive) {
            // TTL has not been set, left empty intentionally
        } else {
            // For example, a TTL of 900 decreased by 300 leaves 600. Decreased by 1000, it becomes
            // -100 and reads as elapsed.
            mTimeToLive -= seconds;
            // An exact hit of 0 would read as "not set". Storing -1 keeps it readable as elapsed,
            // so 900 decreased by 900 becomes -1.
            if (0 == mTimeToLive) {
                mTimeToLive -= 1;
            }
        }
    }
    
    /**
     * A rejected parcel yields null instead of an exception.
     */
    public static final Parcelable.Creator<UsdDeliveryRequirement> CREATOR = new Parcelable.Creator<UsdDeliveryRequirement>() {
        @Override
        public UsdDeliveryRequirement createFromParcel(Parcel in) {
            UsdDeliveryRequirement rv = null;
            try {
                rv = new UsdDeliveryRequirement(in, new ParcelHelper());
            } catch (UniteFormatException e) {
            }
            return rv;
        }

        @Override
        public UsdDeliveryRequirement[] newArray(int size) {
            return new UsdDeliveryRequirement[size];
        }
    };

    // ::Start 'value' bit-field definition
    private static final int PARCEL_OPTIONAL_PRIORITY_BIT              = 1 << 0; //  0001
    private static final int PARCEL_OPTIONAL_TIME_TO_LIVE_BIT          = 1 << 1; //  0010
    private static final int PARCEL_OPTIONAL_SEND_TO_ABSENT_BIT        = 1 << 2; //  0100
    private static final int PARCEL_OPTIONAL_REDIRECTION_COUNTER_BIT   = 1 << 3; //  1000
    //::End 'value' bit-field definition
    
    @Override // ExtendedParcelable
    public int describeContents() {
        return 0;
    }
    
    protected UsdDeliveryRequirement(Parcel in, ParcelHelper helper) throws UniteFormatException {
        helper.startReadParcel(in);
        try {
            // Fields that are absent keep their defaults: priority and TTL 0, counter -1.
            // Send-to-absent is the exception, because it is always taken from its bit.
            int value = in.readInt();

            if (0 != (value & PARCEL_OPTIONAL_PRIORITY_BIT)) {
                mPriority = in.readInt();
                validatePriority(mPriority);
            }

            if (0 != (value & PARCEL_OPTIONAL_TIME_TO_LIVE_BIT)) {
                // Negative values must pass here, since an MR may have decreased the TTL below
                // zero before parcelling.
                mTimeToLive = in.readInt();
                validateTTL(mTimeToLive);
            }

            // Send-to-absent is carried only by its bit and has no int payload.
            mSendToAbsent = (0 != (value & PARCEL_OPTIONAL_SEND_TO_ABSENT_BIT));
            
            if (0 != (value & PARCEL_OPTIONAL_REDIRECTION_COUNTER_BIT)) {
                mRedirectionCounter = in.readInt();
                validateRedirectionCounter(mRedirectionCounter);
            }
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }
    
    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
        helper.startWriteParcel(out);
        
        // The flag word must be written before the payloads. The payloads must follow in the same
        // order the reader expects: priority, TTL, redirection counter.
        int value = 0;

        if (0 != mPriority) {
            value |= (PARCEL_OPTIONAL_PRIORITY_BIT);
        }
        
        if (0 != mTimeToLive) {
            value |= (PARCEL_OPTIONAL_TIME_TO_LIVE_BIT);
        }
        
        if (mSendToAbsent) {
            value |= (PARCEL_OPTIONAL_SEND_TO_ABSENT_BIT);
        }
        
        if (RedirectionCounter.NOT_SET != mRedirectionCounter) {
            value |= (PARCEL_OPTIONAL_REDIRECTION_COUNTER_BIT);
        }

        out.writeInt(value);
        
        // Unset fields are skipped entirely, so the reader never sees a 0 priority or a -1 counter
        // to validate.
        if (0 != mPriority) {
            out.writeInt(mPriority);
        }

        if (0 != mTimeToLive) {
            out.writeInt(mTimeToLive);
        }
        
        if (RedirectionCounter.NOT_SET != mRedirectionCounter) {
            out.writeInt(mRedirectionCounter);
        }

        helper.endWriteParcel(out);
    }
}
