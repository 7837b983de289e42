package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;
import com.ralvenex.unitecommon.elements.UniteTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Abstract class UspMessage class.
 *
 * This represents a "Message" component of the "Session" component of the USP Protocol.
 * 
 * Most attributes of a given message are optional.
 *
 * Note: 
 *   The communicationTimeout attribute of the UspMessage component of the USP Protocol
 *   is not supported.
 */
public abstract class UspMessage
        implements UniteElement, ParcelHelper.ExtendedParcelable {

    /**
     * setLogId rejects anything longer; for example, a 20-character identifier throws.
     */
    static final int LOG_ID_MAX_LENGTH = 19;

    /**
     * Built lazily inside the synchronized getter; read it only through that getter.
     */
    private static Set<String> sNonDeviceManagementClassNameSet;

    /**
     * Gets the message class name.
     * 
     * Subclasses return the class name that identifies the message in the USP protocol.
     *
     * @return the message class name
     */
    public abstract String getMessageClassName();

    private int mUspId;
    private String mAckId;
    private int mSeqNo;
    private UniteTime mSystemTimeStamp;
    private String mLogId;
    private UspMessage mAttachedTo;
    private List<UspMessage> mAttachedMessageList;

    /**
     * Instantiates a new Usp message.
     */
    protected UspMessage() {
    }

    /**
     * Checks if unique id is present.
     *
     * @return true, if unique id is present
     */
    public boolean hasUspId() {
        // 0 means "no id". That value is neither written to a parcel nor read back from one.
        return (mUspId != 0);
    }

    /**
     * Gets the unique id.
     *
     * @return the unique id
     */
    public int getUspId() {
        return mUspId;
    }

    /**
     * Sets the unique id.
     *
     * @param uspId the unique id
     */
    public void setUspId(int uspId) {
        // Writes go straight into the fields of directly attached messages only. Messages attached
        // to those are not updated.
        mUspId = uspId;
        // Update any attached messages to assume the same UspId;
        if (mAttachedMessageList != null) {
            for (UspMessage uspMessage : mAttachedMessageList) {
                uspMessage.mUspId = uspId;
            }
        }
    }

    /**
     * Checks if system time stamp is present.
     *
     * @return true, if system time stamp is present
     */
    public boolean hasSystemTimeStamp() {
        return (mSystemTimeStamp != null);
    }

    /**
     * Gets the system time stamp.
     *
     * @return system time stamp
     */
    public UniteTime getSystemTimeStamp() {
        return mSystemTimeStamp;
    }

    /**
     * Sets the system time stamp.
     *
     * @param systemTimeStamp the system time stamp
     */
    public void setSystemTimeStamp(UniteTime systemTimeStamp) {
        mSystemTimeStamp = systemTimeStamp;
        // Update any attached messages to assume the same SystemTimeStamp;
        if (mAttachedMessageList != null) {
            for (UspMessage uspMessage : mAttachedMessageList) {
                uspMessage.mSystemTimeStamp = systemTimeStamp;
            }
        }
    }

    /**
     * Checks if sequence number is present.
     *
     * @return true, if sequence number is present
     */
    public boolean hasSeqNo() {
        return (mSeqNo != 0);
    }

    /**
     * Gets the sequence number.
     *
     * @return the sequence number
     */
    public long getSeqNo() {
        // The value is stored as an int, and a negative int is returned as its unsigned 32-bit
        // value; for example, -1 returns 4294967295.
        return ((mSeqNo < 0) ? (0xFFFFFFFFL & (long) mSeqNo) : mSeqNo);
    }

    /**
     * Sets the sequence number. <br />
     * <br />
     * Setting sequence number to 0 indicates that the attribute was 'not set.'
     *
     * @param seqNo the sequence number
     * @throws UniteFormatException the Unite format exception
     */
    public void setSeqNo(long seqNo) throws UniteFormatException {
        // Only 0 to 0xFFFFFFFF are allowed. Any negative long, or a value such as 0x100000000, has
        // upper bits set and throws.
        if (0L != (0xFFFFFFFF00000000L & seqNo)) {
            throw new UniteFormatException("Invalid SeqNo 0x%x", seqNo);
        }
        // Values above 0x7FFFFFFF become negative ints here; getSeqNo() turns them back into
        // unsigned values.
        mSeqNo = (int) seqNo;

        // Update any attached messages to assume the same SeqNo;
        if (mAttachedMessageList != null) {
            for (UspMessage uspMessage : mAttachedMessageList) {
                uspMessage.mSeqNo = (int) seqNo;
            }
        }
    }

    /**
     * Checks if an Ack identifier is present.
     *
     * @return true, if an Ack identifier is present
     */
    public boolean hasAckId() {
        return (mAckId != null);
    }

    /**
     * Gets the ack id.
     *
     * @return the ack id
     */
    public String getAckId() {
        return mAckId;
    }

    /**
     * Sets the ack id.
     *
     * @param ackId the ack id
     */
    public void setAckId(String ackId) {
        mAckId = ackId;
        // Update any attached messages to assume the same ackId;
        if (mAttachedMessageList != null) {
            for (UspMessage uspMessage : mAttachedMessageList) {
                uspMessage.mAckId = ackId;
            }
        }
    }

    /**
     * @return true if the message is supported in this version of software
     */
    public boolean isSupported() {
        // UspUnsupported is a marker class to indicate unsupported message type
        Class msgClass = this.getClass();
        // This is an exact class match, so only a UspUnsupported instance itself counts as
        // unsupported.
        if (UspUnsupported.class != msgClass) {
            // sub class of UspMessage is a supported message class
            return true;
        }
        return false;
    }

    /**
     * @return true if the message class name, up to any '+', is not one of the
     * non-device-management class names
     */
    public boolean isDeviceManagement() {
        String messageClassName = getMessageClassName();
        // A '+' at index 0 leaves the name whole. For example, "alarm+x" is checked as "alarm" and
        // gives false.
        int plusSignPosition = messageClassName.indexOf('+');
        if (plusSignPosition > 0) {
            messageClassName = messageClassName.substring(0, plusSignPosition);
        }
        return !getNonDeviceManagementClassNameSet().contains(messageClassName);
    }

    //////////////////////////////////////////
    // Message classification

    private static synchronized Set<String> getNonDeviceManagementClassNameSet() {
        // Built once and kept in a static field. The method is synchronized so two threads cannot
        // build it at the same time.
        if (sNonDeviceManagementClassNameSet == null) {
            sNonDeviceManagementClassNameSet = new HashSet();
            sNonDeviceManagementClassNameSet.add("paging");
            sNonDeviceManagementClassNameSet.add("pagingConfirmationResponse");
            sNonDeviceManagementClassNameSet.add("imResponse");
            sNonDeviceManagementClassNameSet.add("directorySearchRequest");
            sNonDeviceManagementClassNameSet.add("directorySearchResponse");
            sNonDeviceManagementClassNameSet.add("alarm");
            sNonDeviceManagementClassNameSet.add("locationInfo");
            sNonDeviceManagementClassNameSet.add("messageDeletion");
            sNonDeviceManagementClassNameSet.add("alarmResponseAck");
            sNonDeviceManagementClassNameSet.add("applicationStatusLog");
            sNonDeviceManagementClassNameSet.add("applicationStatusLogRequest");
            sNonDeviceManagementClassNameSet.add("applicationStatusLogResponse");
            sNonDeviceManagementClassNameSet.add("applicationStatusRequest");
            sNonDeviceManagementClassNameSet.add("applicationStatusResponse");
            sNonDeviceManagementClassNameSet.add("appSpec");
            sNonDeviceManagementClassNameSet.add("availabilityActivation");
            sNonDeviceManagementClassNameSet.add("availabilityInfo");
            sNonDeviceManagementClassNameSet.add("availabilityRequest");
            sNonDeviceManagementClassNameSet.add("availabilityResponse");
            sNonDeviceManagementClassNameSet.add("callSetup");
            sNonDeviceManagementClassNameSet.add("callSetupResponse");
            sNonDeviceManagementClassNameSet.add("event");
            sNonDeviceManagementClassNameSet.add("eventStateInfo");
            sNonDeviceManagementClassNameSet.add("eventStateUpdate");
            sNonDeviceManagementClassNameSet.add("hostIdRequest");
            sNonDeviceManagementClassNameSet.add("hostIdResponse");
            sNonDeviceManagementClassNameSet.add("inputActivity");
            sNonDeviceManagementClassNameSet.add("locationRequest");
            sNonDeviceManagementClassNameSet.add("locationResponse");
            sNonDeviceManagementClassNameSet.add("outputActivity");
            sNonDeviceManagementClassNameSet.add("outputActivityResponse");
            sNonDeviceManagementClassNameSet.add("systemActivityLog");
            sNonDeviceManagementClassNameSet.add("timeshiftInfo");
            sNonDeviceManagementClassNameSet.add("timeshiftRequest");
            sNonDeviceManagementClassNameSet.add("timeshiftResponse");
            sNonDeviceManagementClassNameSet.add("userKeyData");
        }
        return sNonDeviceManagementClassNameSet;
    }
    //////////////////////////////////////////
    //
    // Attached Message List

    /**
     * Checks for attached messages
     *
     * @return true, if has attached messages
     */
    public boolean hasAttachedMessages() {
        return (mAttachedMessageList != null && !mAttachedMessageList.isEmpty());
    }

    /**
     * Gets an iterable list of attached messages
     *
     * @return the attached message iterable
     */
    public Iterable<UspMessage> getAttachedMessageIterable() {
        // Null until the first attach, so callers should check hasAttachedMessages() first.
        return mAttachedMessageList;
    }

    /**
     * Checks if this is attached
     *
     * @return true, if message is attached...
     */
    public boolean isAttached() {
        return (mAttachedTo != null);
    }

    /**
     * Attach a message to this message. The parameters of the parent UspMessage will be inherited
     * by all attached. <br />
     * <br />
     * NOTE: Updating the common parameters of the UspMessage component by the owner via
     * the one of the 'set' methods will replace the parameters of all attached. <br />
     * <br />
     * NOTE: Attach does _not_ check for duplicate attaches.
     *
     * @param uspMessage the UspMessage to attach
     */
    public void attachMessage(UspMessage uspMessage) {
        // Null is ignored, which also drops attached messages that CREATOR returned as null.
        if (uspMessage == null) {
            return;
        }

        // If first message attached, create the list.
        if (mAttachedMessageList == null) {
            mAttachedMessageList = new ArrayList<UspMessage>();
        }

        // Apply these message's parameters to the attached.
        uspMessage.mAckId = mAckId;
        // The attached message's own values are overwritten, but its log id is kept.
        uspMessage.mSeqNo = mSeqNo;
        uspMessage.mSystemTimeStamp = mSystemTimeStamp;
        uspMessage.mUspId = mUspId;
        // Apply one-level of tracking where the attached message was attached-to.
        uspMessage.mAttachedTo = this;

        // Add to the list, regardless if it was a duplicate attach.
        mAttachedMessageList.add(uspMessage);
    }

    ///////////////////////////////////////////
    //
    // Log identifier

    /**
     * Checks whether a log identifier is present.
     *
     * @return true, if a log identifier is present
     */
    public boolean hasLogId() {
        return (mLogId != null);
    }

    /**
     * Gets the log identifier.
     *
     * @return log identifier
     */
    public String getLogId() {
        return mLogId;
    }

    /**
     * Sets the log identifier, at most LOG_ID_MAX_LENGTH characters long.
     */
    public void setLogId(String logId) throws UniteFormatException {
        // Null is allowed and clears the identifier.
        if (logId != null && logId.length() > LOG_ID_MAX_LENGTH) {
            throw new UniteFormatException(String.format("Invalid log id: %s", logId));
        }
        mLogId = logId;
    }

    protected void copyLogIdFrom(UspMessage msg) {
        // msg must not be null.
        mLogId = msg.mLogId;
    }

    ////////////////////////////////////////////
    // Parcelable support

    /**
     * Gets the parcelable creator.
     *
     * @param uspClassName class name of the child class
     * @return the parcelable creator
     */
    @SuppressWarnings("unchecked") // for usp creator field without type...
    private static Parcelable.Creator<? extends UspMessage>
    getParcelableCreator(String uspClassName) {

        Class<?> uspClass;
        try {
            uspClass = Class.forName(uspClassName);
        } catch (final ClassNotFoundException e) {
            // An unknown class name yields UspUnsupported.CREATOR rather than null.
            return UspUnsupported.CREATOR;
        }

        Parcelable.Creator<? extends UspMessage> result = null;
        try {
            // Retrieve the valid Parcelable creator from the retrieved class object.
            result = (Parcelable.Creator<? extends UspMessage>)
                    uspClass.getField("USP_CREATOR").get(null);

        } catch (final Exception e) {
            // A class without a usable USP_CREATOR yields null.
        }
        // A class without a public static USP_CREATOR, or any failure reading that field, yields
        // null.
        return result;
    }

    /**
     * Constructor
     *
     * @param source Parcel to read from
     * @throws UniteFormatException on invalid input data
     */
    protected UspMessage(Parcel source, ParcelHelper parcelHelper) throws UniteFormatException {
        // Field order must match writeToParcel: mask, id, time stamp, sequence number, ack id,
        // attached list, log id. CREATOR reads the class name before this constructor runs.
        parcelHelper.startReadParcel(source);
        try {
            final int optionalFieldMask = source.readInt();
            if (0 != (optionalFieldMask & PARCEL_OPTIONAL_ID_BIT)) {
                mUspId = source.readInt();
            }
            if (0 != (optionalFieldMask & PARCEL_OPTIONAL_TIME_STAMP_BIT)) {
                mSystemTimeStamp = UniteTime.CREATOR.createFromParcel(source);
            }

            if (0 != (optionalFieldMask & PARCEL_OPTIONAL_SEQ_NO_BIT)) {
                mSeqNo = source.readInt();
            }

            if (0 != (optionalFieldMask & PARCEL_OPTIONAL_ACK_ID_BIT)) {
                mAckId = source.readString();
            }

            // The list is read only while the current section still has data.
            if (parcelHelper.hasMoreData(source)) {
                // Read optional attached message list
                int attachedSize = source.readInt();
                for (int ii = 0; ii < attachedSize; ii++) {
                    // The fields above are read first so that attachMessage copies this message's
                    // id, time stamp, sequence number and ack id onto each attached message.
                    UspMessage singleAttach = UspMessage.CREATOR.createFromParcel(source);
                    attachMessage(singleAttach);
                }
            }

            if (0 != (optionalFieldMask & PARCEL_OPTIONAL_LOG_ID_BIT)) {
                mLogId = source.readString();
            }
        } finally {
            parcelHelper.endReadParcel(source);
        }
    }

    private static final int PARCEL_OPTIONAL_ID_BIT = 1 << 0;
    private static final int PARCEL_OPTIONAL_TIME_STAMP_BIT = 1 << 1;
    private static final int PARCEL_OPTIONAL_SEQ_NO_BIT = 1 << 2;
    private static final int PARCEL_OPTIONAL_ACK_ID_BIT = 1 << 3;
    private static final int PARCEL_OPTIONAL_LOG_ID_BIT = 1 << 4;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator for parcels of UspMessage which will call the parcelable creator of the child class.
     *
     */
    public static final Parcelable.Creator<? extends UspMessage> CREATOR
            = new Parcelable.Creator<UspMessage>() {

        @SuppressWarnings("unchecked") // for usp creator field without type...
        @Override
        public UspMessage
        createFromParcel(Parcel source) {
            // writeToParcel writes the class name before opening its section, so it is read here
            // before the subclass constructor opens its own.
            final String uspClassName = source.readString();
            final Parcelable.Creator<? extends Parcelable> uspCreator =
                    getParcelableCreator(uspClassName);

            // An unknown class name yields the UspUnsupported creator; a class
            // without a usable USP_CREATOR yields null.
            return uspCreator != null
                    ? (UspMessage) uspCreator.createFromParcel(source)
                    : null;
        }

        @Override
        public UspMessage[] newArray(int size) {
            return new UspMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        // Write the class name to the Parcel.
        dest.writeString(this.getClass().getName());
        // The class name written above stays outside the section, because CREATOR reads it before
        // any constructor runs.
        parcelHelper.startWriteParcel(dest);
        // One separate helper is shared by the time stamp and all attached messages.
        final ParcelHelper nestedParcelHelper = new ParcelHelper();

        int optionalFieldmask = 0;
        if (mUspId != 0) {
            optionalFieldmask |= PARCEL_OPTIONAL_ID_BIT;
        }
        if (mSystemTimeStamp != null) {
            optionalFieldmask |= PARCEL_OPTIONAL_TIME_STAMP_BIT;
        }
        if (mSeqNo != 0) {
            optionalFieldmask |= PARCEL_OPTIONAL_SEQ_NO_BIT;
        }
        if (mAckId != null) {
            optionalFieldmask |= PARCEL_OPTIONAL_ACK_ID_BIT;
        }
        if (mLogId != null) {
            optionalFieldmask |= PARCEL_OPTIONAL_LOG_ID_BIT;
        }
        // The log id is flagged here but written after the attached list, matching the read order.
        dest.writeInt(optionalFieldmask);

        if (mUspId != 0) {
            dest.writeInt(mUspId);
        }
        if (mSystemTimeStamp != null) {
            mSystemTimeStamp.writeToParcel(dest, flags, nestedParcelHelper);
        }
        if (mSeqNo != 0) {
            dest.writeInt(mSeqNo);
        }
        if (mAckId != null) {
            dest.writeString(mAckId);
        }

        // Write optional attached message list
        if (hasAttachedMessages()) {
            // Each attached message writes its own class name first, so CREATOR can rebuild the
            // right subclass.
            dest.writeInt(mAttachedMessageList.size());
            for (UspMessage singleAttach : mAttachedMessageList) {
                singleAttach.writeToParcel(dest, flags, nestedParcelHelper);
            }
        } else {
            // Size 0 means no list of attached to read.
            dest.writeInt(0);
        }

        if (mLogId != null) {
            dest.writeString(mLogId);
        }
        parcelHelper.endWriteParcel(dest);
    }
}
