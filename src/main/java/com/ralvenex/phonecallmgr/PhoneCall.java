/*
 * Models one phone call as a Parcelable value: its id, type, state, direction, emergency and alarm
 * flags, caller details, disconnect cause, optional UspCallSetup, pending dial string,
 * capabilities and conference member ids. setState rejects out-of-range values and states that do
 * not fit the call's direction, so mIsIncoming must be set before any state is. writeToParcel and
 * the Parcel constructor share one field order: a core block, then an optionals bitmask saying
 * which nullable values follow, then conference ids, capabilities and the minimized flag. Each
 * later block is read only while ParcelHelper reports more data.
 */
package com.ralvenex.phonecallmgr;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class PhoneCall implements ParcelHelper.ExtendedParcelable {
    private int mId;
    private int mState;
    private boolean mIsIncoming;
    private boolean mIsEmergency;
    private boolean mIsAlarmCall;
    private boolean mIsStartedMinimized;
    private int mPhoneType;
    private long mStartTimeMs;
    private String mCallerInfo;
    private String mCallerName;
    private int mDisconnectCause;
    private UspCallSetup mUspCallSetup;
    private String mWaitingDialString;
    private int mCapabilities;
    /**
     * Both ids start at NO_CALL_ID, and isConference needs both to differ from it.
     */
    private int mConferenceFirstCallId = NO_CALL_ID;
    private int mConferenceSecondCallId = NO_CALL_ID;
    /**
     * Starts at 1, so isMonitoringAlarmCall stays false until setInitialSpeakerMode sets 0.
     */
    private int mInitialSpeakerMode = 1;

    public static final int NO_CALL_ID = 0;
    /**
     * Bits of the optionals int. Each set bit means its value follows, in bit order; an alarm call
     * with a caller name gives 1 | 8 = 9, followed only by the name string.
     */
    private static final int PARCEL_OPTIONAL_ALARM_CALL_BIT = 1 << 0;
    private static final int PARCEL_OPTIONAL_CALL_SETUP_BIT = 1 << 1;
    private static final int PARCEL_OPTIONAL_WAITING_DIAL_STRING_BIT = 1 << 2;
    private static final int PARCEL_OPTIONAL_CALLER_NAME = 1 << 3;

    public PhoneCall(int callId, @CallType int phoneType,
        @CallState int state)
    {
        mId = callId;
        mPhoneType = phoneType;
        // Direction is fixed from the initial state before setState runs, because setState checks
        // against it: RINGING makes the call incoming, and any other state makes it outgoing.
        mIsIncoming = (State.RINGING == state);
        setState(state);
        // Creation wall-clock time; setStartTimeMs can replace it later.
        mStartTimeMs = System.currentTimeMillis();
    }

    protected PhoneCall(Parcel in, ParcelHelper parcelHelper)
    {
        parcelHelper.startReadParcel(in);
        mId = in.readInt();
        mIsIncoming = (0 != in.readInt());
        mIsEmergency = (0 != in.readInt());
        mPhoneType = in.readInt();
        // The incoming flag was read before this, so setState checks the state against the right
        // direction. A state that doesn't fit is only logged, and mState stays 0, DISCONNECTED.
        setState(in.readInt());
        mStartTimeMs = in.readLong();
        mCallerInfo = in.readString();
        mDisconnectCause = in.readInt();

        // Later blocks are read only while hasMoreData is true, so a parcel that ends after the
        // disconnect cause still yields a call with the rest left at their initial values.
        if (parcelHelper.hasMoreData(in)) {
            final int optionals = in.readInt();
            mIsAlarmCall = (0 != (optionals & PARCEL_OPTIONAL_ALARM_CALL_BIT));
            if (0 != (optionals & PARCEL_OPTIONAL_CALL_SETUP_BIT)) {
                // The setup is read through UspMessage.CREATOR and cast, so the parcel must hold a
                // UspCallSetup here or the cast throws ClassCastException.
                mUspCallSetup = (UspCallSetup) UspMessage.CREATOR.createFromParcel(in);
            }
            if (0 != (optionals & PARCEL_OPTIONAL_WAITING_DIAL_STRING_BIT)) {
                mWaitingDialString = in.readString();
            }
            if (0 != (optionals & PARCEL_OPTIONAL_CALLER_NAME)) {
                mCallerName = in.readString();
            }
        }

        // Defaults set in variable initialization
        if (parcelHelper.hasMoreData(in)) {
            mConferenceFirstCallId = in.readInt();
            mConferenceSecondCallId = in.readInt();
        }

        if (parcelHelper.hasMoreData(in)) {
            mCapabilities = in.readInt();
        }

        if (parcelHelper.hasMoreData(in)) {
            mIsStartedMinimized = (0 != in.readInt());
        }

        parcelHelper.endReadParcel(in);
    }

    public int getId() { return mId; }

    public boolean isIncoming() { return mIsIncoming; }

    public boolean isEmergency() { return mIsEmergency; }

    protected void setIsEmergency(boolean isEmergency)
    {
        // Emergency, alarm and minimized flags can be changed only on outgoing calls; on an
        // incoming call the request is ignored and the flag keeps its value.
        if (!mIsIncoming) {
            mIsEmergency = isEmergency;
        }
    }

    public boolean isAlarmCall() { return mIsAlarmCall; }

    /**
     * True only for an alarm call whose initial speaker mode was set to 0.
     */
    public boolean isMonitoringAlarmCall() { return mIsAlarmCall && 0 == mInitialSpeakerMode; }

    protected void setIsAlarmCall(boolean isAlarmCall)
    {
        if (!mIsIncoming) {
            mIsAlarmCall = isAlarmCall;
        }
    }

    protected void setInitialSpeakerMode(int speakerMode)
    {
        mInitialSpeakerMode = speakerMode;
    }

    protected void setIsStartedMinimized(boolean isStartedMinimized)
    {
        if (!mIsIncoming) {
            mIsStartedMinimized = isStartedMinimized;
        }
    }

    public boolean isStartedMinimized() { return mIsStartedMinimized; }

    public @CallType int getPhoneType() { return mPhoneType; }

    public boolean hasCallerInfo()
    {
        // A null or empty caller info counts as absent, whereas hasCallerName treats an empty name
        // as present.
        return !TextUtils.isEmpty(mCallerInfo);
    }

    public String getCallerInfo() { return mCallerInfo; }

    public void setCallerInfo(String info)
    {
        mCallerInfo = info;
    }

    public void setCallerName(String name)
    {
        mCallerName = name;
    }

    public String getCallerName()
    {
        return mCallerName;
    }

    public boolean hasCallerName()
    {
        return mCallerName != null;
    }

    public long getStartTimeMs() { return mStartTimeMs; }

    public void setStartTimeMs(long startTimeMs) { mStartTimeMs = startTimeMs; }

    public @CallState int getState() { return mState; }

    public void setState(@CallState int state)
    {
        // The checks run in order, and the first that fails only logs and leaves mState unchanged.
        // For example, 9 is out of range, RINGING is refused for an outgoing call, and CONNECTING
        // for an incoming one.
        if (state < State.MIN_VALUE || state > State.MAX_VALUE) {
            Trace.warning("Ignored invalid phone call state %d", state);
        }
        else if (State.RINGING == state && !mIsIncoming) {
            Trace.warning("Outgoing phone call can't enter state ringing");
        }
        else if (State.CONNECTING == state && mIsIncoming) {
            Trace.warning("Incoming phone call can't enter state connecting");
        }
        else mState = state;
    }

    // Note: Use integer '0' as default value, although that's the 'Normal' cause
    boolean hasDisconnectCause() { return mDisconnectCause != DisconnectCause.NORMAL; }

    public @CallDisconnectCause int getDisconnectCause() { return mDisconnectCause; }

    public void setDisconnected(@CallDisconnectCause int cause)
    {
        // The state is set first and this always succeeds, since 0 is in range and is neither
        // RINGING nor CONNECTING; an invalid cause is then only logged and the previous cause is
        // kept.
        setState(State.DISCONNECTED);

        if (cause < DisconnectCause.MIN_VALUE || cause > DisconnectCause.MAX_VALUE) {
            Trace.warning("Ignored invalid disconnect cause %d", cause);
        }
        else mDisconnectCause = cause;
    }

    public boolean hasUspCallSetup() { return mUspCallSetup != null; }

    public UspCallSetup getUspCallSetup() { return mUspCallSetup; }

    protected void setUspCallSetup(UspCallSetup callSetup) { mUspCallSetup = callSetup; }

    public boolean isPttCall()
    {
        // Needs an attached setup; a setup with mic mode 0 makes this a PTT call, and any other
        // mode does not.
        return mUspCallSetup != null && mUspCallSetup.getMicMode() == 0;
    }

    public void setWaitingDialString(String waitingDialString)
    {
        // A null or empty string, or an incoming call, leaves the stored value untouched.
        if (TextUtils.isEmpty(waitingDialString) || mIsIncoming) return;

        // Leading ';' markers are stripped: ";;123;4" is stored as "123;4", while ";;" strips to
        // empty and keeps whatever was stored before.
        if (';' == waitingDialString.charAt(0)) {
            String withoutLeadingMarkerPrefix =
                waitingDialString.replaceFirst(String.format(Locale.US, "^%c+", ';'), "");
            if (!withoutLeadingMarkerPrefix.isEmpty()) {
                mWaitingDialString = withoutLeadingMarkerPrefix;
            }
        }
        else mWaitingDialString = waitingDialString;
    }

    public boolean hasWaitingDialString() { return mWaitingDialString != null; }

    public String getWaitingDialString() { return mWaitingDialString; }

    public String getWaitingDialDigits()
    {
        if (mWaitingDialString != null) {
            // Returns the part before the first ';', so "123;4" gives "123". With no ';', or one
            // at index 0, the whole string comes back, and null stays null.
            int pos = mWaitingDialString.indexOf(';');
            if (pos > 0) {
                return mWaitingDialString.substring(0,pos);
            }
        }
        return mWaitingDialString;
    }

    public void clearWaitingDialString() { mWaitingDialString = null; }

    public void setCapabilities(int capabilities) { mCapabilities = capabilities; }

    public boolean hasCapability(int capabilityFlag)
    {
        // The bit test is left to CallCapability.isSet, given the flag and the stored mask.
        return CallCapability.isSet(capabilityFlag, mCapabilities);
    }

    public int getCapabilities() { return mCapabilities; }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each top-level write gets a fresh ParcelHelper, just as the nested UspCallSetup write
        // gets its own.
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel(out, flags, parcelHelper);
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper)
    {
        parcelHelper.startWriteParcel(out);
        out.writeInt(mId);
        out.writeInt(mIsIncoming ? 1 : 0);
        out.writeInt(mIsEmergency ? 1 : 0);
        out.writeInt(mPhoneType);
        out.writeInt(mState);
        out.writeLong(mStartTimeMs);
        out.writeString(mCallerInfo);
        out.writeInt(mDisconnectCause);

        // The mask is written before the values it announces, and each value follows only when its
        // bit is set, in bit order, as the constructor reads them. A new optional value needs a
        // new bit, written after the existing ones.
        int optionals = (mIsAlarmCall ? PARCEL_OPTIONAL_ALARM_CALL_BIT : 0);
        if (hasUspCallSetup()) {
            optionals |= PARCEL_OPTIONAL_CALL_SETUP_BIT;
        }
        if (hasWaitingDialString()) {
            optionals |= PARCEL_OPTIONAL_WAITING_DIAL_STRING_BIT;
        }
        if (hasCallerName()) {
            optionals |= PARCEL_OPTIONAL_CALLER_NAME;
        }
        out.writeInt(optionals);
        if (hasUspCallSetup()) {
            mUspCallSetup.writeToParcel(out, flags, new ParcelHelper());
        }
        if (hasWaitingDialString()) {
            out.writeString(mWaitingDialString);
        }
        if (hasCallerName()) {
            out.writeString(mCallerName);
        }

        // Conference ids, capabilities and the minimized flag are always written, in the order the
        // constructor reads them in its later hasMoreData blocks.
        out.writeInt(mConferenceFirstCallId);
        out.writeInt(mConferenceSecondCallId);

        out.writeInt(mCapabilities);

        out.writeInt(mIsStartedMinimized ? 1 : 0);

        parcelHelper.endWriteParcel(out);
    }

    protected void initConference(int conferenceFirstCallId, int conferenceSecondCallId)
    {
        mConferenceFirstCallId = conferenceFirstCallId;
        mConferenceSecondCallId = conferenceSecondCallId;
    }

    public int getConferenceFirstCallId()
    {
        return mConferenceFirstCallId;
    }

    public int getConferenceSecondCallId()
    {
        return mConferenceSecondCallId;
    }

    public boolean isConference()
    {
        // Both ids must differ from NO_CALL_ID; a call with only one id set is not a conference.
        return mConferenceSecondCallId != NO_CALL_ID && mConferenceFirstCallId != NO_CALL_ID;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName())
          .append(" { id:")
          .append(mId)
          .append(" state:")
          .append(State.toString(mState));
        // The setup's unique id is shown only when a setup is attached; emergency and alarm flags
        // show as tags.
        if (mUspCallSetup != null) {
            sb.append(" callSetupId:")
              .append(mUspCallSetup.getUniqueId());
        }
        if (mIsEmergency) {
            sb.append(" [Emergency]");
        }
        if (mIsAlarmCall) {
            sb.append(" [Alarm]");
        }
        sb.append(" }");
        return sb.toString();
    }

    public static final Parcelable.Creator<PhoneCall> CREATOR = new Parcelable.Creator<PhoneCall>() {
        public PhoneCall createFromParcel(Parcel in) {
            // Each read gets its own ParcelHelper, to match the one-argument writeToParcel.
            return new PhoneCall(in, new ParcelHelper());
        }

        public PhoneCall[] newArray(int size) {
            return new PhoneCall[size];
        }
    };

    /**
     * Source-retained marker annotations for int parameters holding State, CallType or
     * DisconnectCause values; they keep nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {}

    /**
     * All states of a phone call.
     * Not all states apply to all types of phone calls, e.g. ringing only applies to incoming calls.
     */
    public static final class State {

        public static final int DISCONNECTED = 0;
        public static final int RINGING = 1;
        public static final int CONNECTING = 2;
        public static final int ACTIVE = 3;
        public static final int ON_HOLD = 4;
        public static final int DISCONNECTING = 5;
        public static final int WAITING_FOR_ADMISSION = 6;
        public static final int IN_CONFERENCE = 7;

        // Valid range used to validate a state
        static final int MIN_VALUE = DISCONNECTED;
        /**
         * setState accepts only values from MIN_VALUE up to this bound, so a state added after
         * IN_CONFERENCE needs this bound moved too.
         */
        static final int MAX_VALUE = IN_CONFERENCE;

        public static String toString(@CallState int state)
        {
            String str = null;
            switch (state) {
                case DISCONNECTED:
                    str = "Disconnected";
                    break;
                case RINGING:
                    str = "Ringing";
                    break;
                case DISCONNECTING:
                    str = "Disconnecting";
                    break;
                case CONNECTING:
                    str = "Connecting";
                    break;
                case ACTIVE:
                    str = "Active";
                    break;
                case ON_HOLD:
                    str = "On hold";
                    break;
                case WAITING_FOR_ADMISSION:
                    str = "Waiting for admission";
                    break;
                case IN_CONFERENCE:
                    str = "In conference";
                    break;
                default:
                    // Unknown codes print as their number, so 12 gives "12".
                    str = Integer.toString(state);
            }
            return str;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallType {
        /**
         * These constants sit inside the annotation and are reached as CallType.GSM and so on;
         * PhoneCall never checks its type against them.
         */
        int GSM = 1;
        int CDMA = 2;
        int SIP = 3;
        int DECT = 4;
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDisconnectCause {};

    public static final class DisconnectCause {

        public static final int NORMAL = 0;
        public static final int GENERAL_FAILURE = 1;
        public static final int USER_BUSY = 2;
        public static final int NO_RESPONSE = 3;
        public static final int TRANSFERED = 4;
        public static final int INVALID_NUMBER = 5;
        public static final int NETWORK_BUSY = 6;
        public static final int REJECTED = 7;
        public static final int NORMAL_ENDED_BY_REMOTE_PARTY = 8;

        // Valid range used to validate a disconnect cause
        static final int MIN_VALUE = NORMAL;
        /**
         * setDisconnected rejects causes outside MIN_VALUE up to this bound, so a cause added
         * after it needs this bound moved.
         */
        static final int MAX_VALUE = NORMAL_ENDED_BY_REMOTE_PARTY;

        public static String toString(int cause)
        {
            switch (cause) {
                case NORMAL:
                    return "Normal";
                case GENERAL_FAILURE:
                    return "Failure";
                case USER_BUSY:
                    return "User busy";
                case NO_RESPONSE:
                    return  "No response";
                case TRANSFERED:
                    return "Transfered";
                case INVALID_NUMBER:
                    return "Invalid number";
                case NETWORK_BUSY:
                    return "Network busy";
                case REJECTED:
                    return "Rejected";
                case NORMAL_ENDED_BY_REMOTE_PARTY:
                    return "Normal - ended by remote party";
                default:
                    return Integer.toString(cause);
            }
        }
    }
}
