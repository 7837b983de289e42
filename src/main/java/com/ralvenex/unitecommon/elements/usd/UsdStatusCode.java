package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * Status code in unite system, consisting of a status type and a status value.
 */
public class UsdStatusCode implements UniteElement, ParcelHelper.ExtendedParcelable {

    /**
     * 200 status class
     */
    public final static int OK = 200;

    /**
     * Builds a code with value OK (200) without checking the type, unlike the public two-argument
     * constructor.
     */
    public static UsdStatusCode ok(int type) {
        return new UsdStatusCode(type);
    }

    /**
     * Availability code carrying the given attribute, e.g. Availability.BUSY gives type 16 with
     * value 203. Throws if the attribute is outside 0..999.
     */
    public static UsdStatusCode createAvailability(int attribute) throws UniteFormatException {
        return new UsdStatusCode(UsdStatusType.AVAILABILITY, attribute);
    }

    /**
     * Skips validation and is only reached through ok(int), so the type is stored as given.
     */
    private UsdStatusCode(int type) {
        mType = type;
        mValue = OK;
    }

    /**
     * Create a UsdStatusCode from type and value.
     *
     * @param type  UsdStatusType
     * @param value status value
     * @throws UniteFormatException if invalid type or value given
     */
    public UsdStatusCode(int type, int value) throws UniteFormatException {
        // The type is checked before the value, so an invalid type is reported even when the value
        // is also invalid.
        setType(type);
        setValue(value);
    }

    // Maximum integer value for a status code.
    static final int MAX_VALUE = 999;

    /**
     * Set value, see Redirection and Availability
     *
     * @param value attribute to set
     * @throws UniteFormatException if invalid value
     */
    private void setValue(int value) throws UniteFormatException {
        // Accepts 0..999 for every type; the per-family ranges in the nested classes are not
        // enforced here. For example, Availability.NOT_SET (0) passes.
        if ((value < 0) || (value > MAX_VALUE)) {
            throw new UniteFormatException("Invalid status code %d", value);
        }
        mValue = value;
    }

    /**
     * Set type
     *
     * @param type UsdStatusType
     * @throws UniteFormatException if invalid type given
     */
    private void setType(int type) throws UniteFormatException {
        if (!UsdStatusType.isValid(type)) {
            throw new UniteFormatException("Invalid status type 0x%x", type);
        }
        mType = type;
    }

    /**
     * Get type
     *
     * @return type only valid after successful initialization
     */
    public int getType() {
        return mType;
    }

    /**
     * Get Value
     *
     * @return attribute only valid after successful initialization
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Get Ok
     *
     * @return this status indicates that everything went ok
     */
    public boolean isOk() {
        // True for values 200..299 whatever the type; the DelivReceipt range serves as the general
        // success range.
        return ((mValue >= UsdStatusCode.DelivReceipt.MIN_VALUE) && (mValue <= UsdStatusCode.DelivReceipt.MAX_VALUE));
    }

    /**
     * Get hasFailedTryAgain
     *
     * @return this status indicates that the activity should be tried again
     */
    public boolean hasFailedTryAgain() {
        // True for values 300..399 regardless of type.
        return ((mValue >= UsdStatusCode.TryAgain.MIN_VALUE) && (mValue <= UsdStatusCode.TryAgain.MAX_VALUE));
    }

    /**
     * Get hasFailedIsDeleted
     *
     * @return this status indicates that the activity should not be repeated
     */
    public boolean hasFailedIsDeleted() {
        // True for values 400..499 regardless of type. This range is shared with the Redirection
        // and Availability absence attributes, so an Availability code of 401 also returns true
        // here.
        return ((mValue >= UsdStatusCode.DeliveranceFailed.MIN_VALUE) && (mValue <= UsdStatusCode.DeliveranceFailed.MAX_VALUE));
    }

    /**
     * @return true if is Acceptance type
     */
    public boolean isAcceptance() {
        return ((UsdStatusType.ACCEPTANCE) == mType);
    }

    /**
     * @return true if is Completion type
     */
    public boolean isCompletion() {
        return ((UsdStatusType.COMPLETION) == mType);
    }

    /**
     * @return true if is Availability type
     */
    public boolean isAvailability() {
        return ((UsdStatusType.AVAILABILITY) == mType);
    }


    /**
     * @return true if is Redirection type
     */
    public boolean isRedirection() {
        return ((UsdStatusType.REDIRECTION) == mType);
    }

    /**
     * @return true if is DelivReceipt type
     */
    public boolean isDelivReceipt() {
        return ((UsdStatusType.DELIV_RECEIPT) == mType);
    }
    // ///////////////////////
    // Family of constants //
    // ///////////////////////

    /**
     * Redirection attributes.
     */
    public final static class Redirection {
        /**
         * <b>The usd requested shall be delivered to the current intended
         * addressee, no diversion.</b>
         */
        public final static int NO_DIVERSION = 200;

        /**
         * <b>General attribute of all Redirection attributes.</b>
         */
        public final static int MIN_VALUE = 400;

        /**
         * <b>This is the max value that is created by a redirection</b>
         */
        public final static int MAX_VALUE = 499;

        /**
         * <b>General attribute but not specified what is detected.</b>
         */
        public final static int GENERAL_DIVERSION = 400;

        /**
         * <b>The always on diversion is activated on the called number.</b>
         */
        public final static int ALWAYS_DIVERSION = 401;

        /**
         * <b>The addressee is absent so the request will possibly be diverted.</b>
         */
        public final static int IS_ABSENT = 410;

        /**
         * Min detected no diversion attribute
         */
        public final static int MIN_VALUE_NO_DIVERSION = 200;

        /**
         * Max detected no diversion attribute
         */
        public final static int MAX_VALUE_NO_DIVERSION = 299;
    };

    /**
     * Availability attributes: result of request for availability
     */
    public final static class Availability {
        /** The user is not in the office. */
        public static final int NOT_PRESENT = 0;
        /** The user is in the office. */
        public static final int PRESENT = 200;
        /** The user is in the office but busy (on call). */
        public static final int BUSY = 203;
        /** The user is not in the office and did not remove his contact. */
        public static final int GENERAL_ABSENT = 400;
        /** The user is not in the office, manually set through phone. */
        public static final int MANUAL_ABSENT = 402;
        /**
         * The user does not want to be disturbed, no matter if he is in the
         * office or not.
         */
        public static final int DO_NOT_DISTURB = 401;
        /**
         * The user is not in the office, it is known that he is in a meeting.
         */
        public static final int IN_MEETING = 403;
        /**
         * The user is not in the office, and his contact has been removed from
         * storage rack.
         */
        public static final int IN_STORAGE_RACK = 404;

        /** Minimum presence attribute. */
        public static final int MIN_VALUE_PRESENCE = 200;
        /** Maximum presence attribute. */
        public static final int MAX_VALUE_PRESENCE = 299;

        /** Minimum absence attribute. */
        public static final int MIN_VALUE_ABSENCE = 400;
        /** Maximum absence attribute. */
        public static final int MAX_VALUE_ABSENCE = 499;
    }

    /**
     * Deliv Receipt attributes
     */
    public static final class DelivReceipt {
        /**
         * No deliverance receipt expected
         */
        public static final int NO_DELIVERANCE_RECEIPT = 0;

        /**
         * 2xx General successful deliverance request of USP activity attributes.
         */
        public final static int DELIVERED = 200;

        /**
         * Minor value of all detected successful USP activity deliverance
         * attributes.
         */
        public final static int MIN_VALUE = 200;

        /**
         * Major value of all detected successful USP activity deliverance
         * attributes.
         */
        public final static int MAX_VALUE = 299;
    }

    /**
     * 3xx Defines the deliverance of a USD activity must be tried again,
     * because the serving device is temporary not available.
     */
    public final static class TryAgain {
        /**
         * <b>3xx General failed with try again of a USD activity
         * communication.</b>
         */
        public final static int MIN_VALUE = 300;

        /**
         * <b>3xx General failed with try again of a USD activity
         * communication.</b>
         */
        public final static int MAX_VALUE = 399;

        /**
         * <b>Temporary not available reason. The addressee is overloaded.</b>
         */
        public final static int CONGESTION = 320;

        /**
         * 301 General temporary not available reason. signaling
         */
        public final static int TEMPORARY_NOT_AVAILABLE = 301;

        /**
         * 300 Common identifier for unknown error.
         */
        public final static int UNKNOWN_ERROR = TryAgain.MIN_VALUE;
    }

    /**
     * 4xx: Defines that the delivery of a USD activity failed and the
     * USD activity can not be repeated. If the activity would be
     * repeated it would produce the same or similar result.
     */
    public final static class DeliveranceFailed {
        /**
         * Minimum communication error of the underlying communication system.
         */
        public final static int MIN_VALUE = 400;

        /**
         * Maximum communication error of the underlying communication system.
         */
        public final static int MAX_VALUE = 499;

        /**
         * Communication error of the underlying communication system.
         */
        public final static int GENERAL_COMMUNICATION_ERROR = 401;

        /**
         * Transport error of transported USD activity and signaling path.
         */
        public final static int TRANSPORT_ERROR = 402;


        /**
         * The USD received by the system was not in the right format or could
         * not be correctly understood.
         */
        public final static int MESSAGE_NOT_UNDERSTOOD = 410;


        /**
         * The USD address included in the USD was not correctly formed or could
         * not be understood.
         */
        public final static int ADDRESS_NOT_UNDERSTOOD = 411;

        /**
         * The address indicated the deletion of something that does not exist
         * to be deleted.
         */
        public final static int DELETE_NOT_POSSIBLE = 412;

        /**
         * The service requested in the message is not permitted by the
         * addressee.
         */
        public final static int SERVICE_NOT_PERMITTED = 413;

        /**
         * The service to be used is not recognized by the addressee.
         */
        public final static int SERVICE_NOT_SUPPORTED = 414;

        /**
         * The user must authenticate himself (e.g. by login) to the addressee.
         */
        public final static int LOGIN_REQUIRED = 415;

        /**
         * The addressee of the message is unknown.
         */
        public final static int ADDRESSEE_UNKNOWN = 420;

        /**
         * The addressee is absent.
         */
        public final static int ADDRESSEE_IS_ABSENT = 421;

        /**
         * <b>The address is diverted.</b>
         */
        public final static int ADDRESS_IS_DIVERTED = 422;

        /**
         * <b>The addressee is not reachable by any communication path.</b>
         */
        public final static int ADDRESSEE_IS_NOT_REACHABLE = 423;

        /**
         * <b>Diversion to the addressee failed.</b>
         */
        public final static int ADDRESSEE_DIVERSION_FAILED = 424;

        /**
         * <b>The addressee is not configured to receive and handle the
         * message.</b>
         */
        public final static int ADDRESSEE_NOT_CONFIGURED = 425;

        /**
         * <b>The addressee is not online. The addressee has been switched off
         * or moved out of range.</b>
         */
        public final static int ADDRESSEE_IS_OFFLINE = 426;

        /**
         * <b>The USD has expired and has been deleted by the system.</b>
         */
        public final static int DELETED_TOO_OLD = 430;

        /**
         * <b>The USD has been expired remotely by the sender and has been
         * deleted by some element of the system.</b>
         */
        public final static int REMOTELY_DELETED = 431;

        /**
         * <b>The sender of the message is unknown.</b>
         */
        public final static int SENDER_NOT_IN_NUMBER_PLAN = 440;

        /**
         * To send of the USD any resource is taken.
         */
        public final static int SENDER_RESOURCE_TAKEN = 441;

        /**
         * <b>The addressee of the message is unknown.</b>
         */
        public final static int DESTINATION_NOT_IN_NUMBER_PLAN = 442;

        /**
         * 400 Common identifier for unknown deliverance failure if the USD
         * deliverance deletes it self.
         */
        public final static int UNKNOWN_ERROR_MESSAGE_DELETED = MIN_VALUE;
    }

    /**
     * After validated construction, the type is one of the UsdStatusType constants and the value
     * lies in 0..999.
     */
    private int mType;
    private int mValue;

    // Hash code multiplier used in hashCode method.
    private static final int HASH_CODE_MULTIPLIER = 1000;

    /**
     * 32 bits hashCode: type * 1000 + value.
     */
    @Override
    public int hashCode() {
        // The value never exceeds 999, so each (type, value) pair gets its own hash. For example,
        // AVAILABILITY (16) with BUSY (203) gives 16 * 1000 + 203 = 16203.
        return mType * HASH_CODE_MULTIPLIER + mValue;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Equal only when both value and type match, which keeps equals consistent with hashCode.
        boolean isEqual = false;
        if (null == object) {
            isEqual = false;
        } else if (object instanceof UsdStatusCode) {
            UsdStatusCode uniteStat = UsdStatusCode.class.cast(object);
            isEqual = (mValue == uniteStat.mValue);
            if (isEqual) {
                isEqual = mType == uniteStat.mType;
            }
        }
        return isEqual;
    }

    /**
     * Reads type then value, the order writeToParcel writes them. An invalid type or value throws,
     * and the finally block still calls endReadParcel.
     */
    protected UsdStatusCode(Parcel in, ParcelHelper helper) throws UniteFormatException {
        helper.startReadParcel(in);
        try {
            setType(in.readInt());
            setValue(in.readInt());
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
        // The field order here must match the parcel constructor: type first, then value.
        helper.startWriteParcel(out);
        out.writeInt(mType);
        out.writeInt(mValue);
        helper.endWriteParcel(out);
    }

    /**
     * Returns null instead of throwing when the parcel holds an invalid type or value, so callers
     * must handle a null result.
     */
    public static final Parcelable.Creator<UsdStatusCode> CREATOR = new Parcelable.Creator<UsdStatusCode>() {
        public UsdStatusCode createFromParcel(Parcel in) {
            UsdStatusCode messageOut = null;
            try {
                messageOut = new UsdStatusCode(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                messageOut = null;
            }
            return messageOut;
        }

        public UsdStatusCode[] newArray(int size) {
            return new UsdStatusCode[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }
}
