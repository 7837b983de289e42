package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.AlertCategory;
import com.ralvenex.unitecommon.elements.UniteAddress;

/**
 * The <code>UspPaging</code> class represents the Message Specific XML, MSO, for a paging message.
 */
public class UspPaging extends UspMessage {
	/**
	 * The message class name as defined by the USD specification
	 */
	public static final String MESSAGE_CLASS_NAME = "paging";
	
	/**
	 * The maximum length of the message subject string.
	 */
	public static final int MAX_SUBJECT_LENGTH = 1000;
	
	/**
	 * The maximum length of the message body string.
	 */
	public static final int MAX_BODY_LENGTH = 5000;
	
	/**
	 * The maximum value (inclusive) for the TTL.
	 */
	static final int MAX_TTL_VALUE = 999999;
	
	/**
	 * The minimum value (inclusive) for the TTL.
	 */
	static final int MIN_TTL_VALUE = 1;
	
	/**
	 * Special value used to clear the TTL
	 */
	static final int CLEAR_TTL_VALUE = -1;
	
	/**
	 * The maximum length of the message tag string
	 */
	static final int MAX_TAG_LENGTH = 25;
	
	
	/**
	 * Values for paging priority
	 */
	public static final class Priority {
		/**
		 * Special value used to clear the priority.
		 */
		static final int CLEAR = -1;

		/**
		 * Special value to indicate the priority is not set.
		 */
		public static final int NOT_SET = 0;

		/**
		 * The highest paging priority.
		 */
		public static final int ALARM = 1;
		
		/**
		 * The paging priority that is assumed when no other is specified.
		 */
		public static final int DEFAULT = 6;
		
		/**
		 * The lowest paging priority.
		 */
		public static final int LOWEST = 9;
		
		/**
		 * The minimum value for m,essage priority.
		 */
		public static final int MIN_VALUE = 1;
		
		/**
		 * The maximum value for m,essage priority.
		 */
		public static final int MAX_VALUE = 9;
	}
	
	
	/**
	 * Values for the HandledStatus attribute.
	 *
	 */
	public interface HandledStatus {
		/**
		 * Not handled, not discarded
		 */
		public static final int NOT_HANDLED = 0;
		
		/**
		 * Message accepted and automatically discarded
		 */
		public static final int ACCEPTED = 1;
		
		/**
		 * Message rejected and automatically discared
		 */
		public static final int REJECTED = 2;
		
		/**
		 * Message handled properly (e.g.) by the Inbox, and gets returned for later reference
		 */
		public static final int HANDLED_IM = 3;
	}
	
	
	/**
	 * Values for the read status flag
	 */
	private static final class ReadFlag {
		/**
		 * Flag value meaning read status is not set.
		 */
		public static final int NOT_SET = 0;
		
		/**
		 * Flag value meaning the message is read.
		 */
		public static final int READ = 1;
		
		/**
		 * Flag value meaning the message is unread.
		 */
		public static final int UNREAD = 2;
	}
		
		
	/**
	 * Values for the indicated status flag
	 */
	private static final class IndicatedFlag {
		/**
		 * Flag value meaning read status is not set.
		 */
		public static final int NOT_SET = 0;
		
		/**
		 * Flag value meaning the message has been indicated.
		 */
		public static final int INDICATED = 1;
		
		/**
		 * Flag value meaning the message has not been indicated.
		 */
		public static final int NOT_INDICATED = 2;
	}

	
	/**
	 * Values for mRequestState, which is parceled on every write whatever its value.
	 */
	public static final class RequestFlag {
		/**
		 * Default state
		 */
		public static final int REQUEST_NONE = 0;

		/**
		 * Request is in the ongoing state
		 */
		public static final int REQUEST_ONGOING = 1;

		/**
		 * Request has failed
		 */
		public static final int REQUEST_FAILED = 2;

		/**
		 * Request has succeeded
		 */
		public static final int REQUEST_SUCCESS = 3;
	}

	
	/**
	 * Bit flags used in writeToParcel.
	 */
	private static final int PARCEL_OPTIONAL_TTL_BIT = 0x00000001;
	/**
	 * Each optional field has a value bit and, where it can be cleared, a separate clear bit.
	 * Existing bit values must not change, because the reader and the writer both test them.
	 */
	private static final int PARCEL_OPTIONAL_CLEAR_TTL_BIT = 0x00000002;
	private static final int PARCEL_OPTIONAL_SUBJECT_BIT = 0x00000004;
	private static final int PARCEL_OPTIONAL_CLEAR_SUBJECT_BIT = 0x00000008;
	private static final int PARCEL_OPTIONAL_BODY_BIT = 0x00000010;
	private static final int PARCEL_OPTIONAL_CLEAR_BODY_BIT = 0x00000020;
	private static final int PARCEL_OPTIONAL_PRIORITY_BIT = 0x00000040;
	private static final int PARCEL_OPTIONAL_CLEAR_PRIORITY_BIT = 0x00000080;
	private static final int PARCEL_OPTIONAL_ALLOW_REMOTE_DELETE_BIT = 0x00000100;
	private static final int PARCEL_OPTIONAL_INDICATION_BIT = 0x00000200;
	private static final int PARCEL_OPTIONAL_CLEAR_INDICATION_BIT = 0x00000400;
	private static final int PARCEL_OPTIONAL_TAG_BIT = 0x00000800;
	private static final int PARCEL_OPTIONAL_CLEAR_TAG_BIT = 0x00001000;
	private static final int PARCEL_OPTIONAL_UNIQUE_ID_BIT = 0x00002000;
	private static final int PARCEL_OPTIONAL_TIMESTAMP_BIT = 0x00004000;
	private static final int PARCEL_OPTIONAL_COUNTERPART_BIT = 0x00008000;
	private static final int PARCEL_OPTIONAL_OUTGOING_BIT = 0x00010000;
	private static final int PARCEL_OPTIONAL_READ_BIT = 0x00020000;
	private static final int PARCEL_OPTIONAL_DELIVERY_STATUS_BIT = 0x00040000;
	private static final int PARCEL_OPTIONAL_MODIFICATION_HASH_BIT = 0x00080000;
	private static final int PARCEL_OPTIONAL_AXESS_ID_BIT = 0x00100000;
	private static final int PARCEL_OPTIONAL_ORIG_SENDER_BIT = 0x00200000;
	private static final int PARCEL_OPTIONAL_INDICATED_BIT = 0x00400000;
	private static final int PARCEL_OPTIONAL_CLEAR_DELIVERY_STATUS_BIT = 0x00800000;
	private static final int PARCEL_OPTIONAL_PATIENT_DATA_BIT = 0x01000000;
	
	
	/**
	 * Constant to signify the delivery status has been cleared.
	 */
	private static final int CLEAR_DELIVERY_STATUS_VALUE = -1;

	
	/**
	 * The <code>Creator</code> for <code>UspPaging</code> objects.
	 */
	public static final Parcelable.Creator<UspPaging> USP_CREATOR = new Parcelable.Creator<UspPaging>() {
		public UspPaging createFromParcel(Parcel in) {
			UspPaging usp = null;
			
			try {
				// A malformed parcel makes this return null instead of throwing, so callers of
				// createFromParcel must check for null.
				usp = new UspPaging(in, new ParcelHelper());
			} catch (UniteFormatException e) {
				// a malformed parcel yields null
			}
			
			return usp;
		}

		public UspPaging[] newArray(int size) {
			return new UspPaging[size];
		}
	};
	
	
	/**
	 * The <code>Creator</code> for <code>UniteMessage</code> objects.
	 */
	public static final Parcelable.Creator<UspPaging> CREATOR = (Parcelable.Creator<UspPaging>) UspMessage.CREATOR;

	private boolean mAllowRemoteDelete;
	private UspIndication mIndication;
	private String mTag;
	private String mSubject;
	private int mTimeToLive;
	private int mPriority;
	private String mBody;
	private int mHandledStatus;
	private long mTimeStampMs;
	private long mUniqueId;
	private long mAxessId;
	private long mModificationHash;
	private int mDeliveryStatus;
	private int mIsRead = ReadFlag.NOT_SET;
	private boolean mIsOutgoing;
	private String mCounterpart;
	private int mIsIndicated = IndicatedFlag.NOT_SET;
	private UniteAddress mOrigSender;
	/**
	 * Starts at 0, which is State.NEW, not State.DEFAULT (-1).
	 */
	private int state = 0;
	private int stateReason = 0;
	private int mRequestState = RequestFlag.REQUEST_NONE;
	/* The patient data is a raw unique string to identify patient data  
	 * for example HL7 message id or the MCA modality procedure step id*/
	private String patientData;
	
	
	/**
	 * -1 means no icon. Any negative value is treated the same way.
	 */
	private int iconRef = -1;
	public int getRequestState() {
		return mRequestState;
	}

	public void setRequestState(int state) {
		mRequestState = state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStateReason() {
		return stateReason;
	}

	public void setStateReason(int stateReason) {
		this.stateReason = stateReason;
	}

	/**
	 * Values stored in state. Note that the field starts at NEW, not DEFAULT.
	 */
	public interface State {
		/**
		 * Default state
		 */
		public static final int DEFAULT = -1;

		/**
		 * Alert arrived to the recipient
		 */
		public static final int NEW = 0;

		/**
		 * Alert was accepted by the recipient for comletion
		 */
		public static final int ACCEPTED = 1;

		/**
		 * Alert was rejected by the recipient
		 */
		public static final int REJECTED = 2;

		/**
		 * Alert was completed

		 */
		public static final int COMPLETED = 3;
	}

	/**
	 * Values stored in stateReason, which starts at DEFAULT (0).
	 */
	public interface RejectedStateReason {
		/**
		 * Default state
		 */
		public static final int DEFAULT = 0;

		/**
		 * Alert was accepted by ather recipient for completion
		 */
		public static final int ACCEPTED_BY_OTHER = 1;

		/**
		 * Alert was rejected by me
		 */
		public static final int REJECTED_BY_ME = 2;

		/**
		 * Alert has timed out
		 */
		public static final int TIMEOUT = 3;
	}

	/**
	 * Creates each class instance with default values <br>
	 */
	public UspPaging(){
	}
	
	/**
	 * Gets the <code>UniteMessage</code> class name.
	 * 
	 * @return the class name
	 */
	@Override
	public String getMessageClassName() {
		return MESSAGE_CLASS_NAME;
	}

	
	/**
	 * Does this object have a <code>TimeToLive</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasTimeToLive() {
		// A cleared TTL (-1) is not counted as present.
		return mTimeToLive > 0;
	}
	
	
	/**
	 * Gets the <code>TimeToLive</code> (in seconds).  This is the number of seconds that the message
	 * is usable.  After this length of time it has to be thrown away.
	 * 
	 * @return the time to live (in seconds) or 0 if no value set
	 */
	public int getTimeToLive() {
		// The clear value -1 reads as 0 here, the same as "not set".
		return Math.max(mTimeToLive, 0);
	}
	
	
	/**
	 * Sets the TTL.  This is not a relative time, just use the value specified.
	 * 
	 * @param value  the time to live (in seconds)
	 * @throws UniteFormatException  if the <code>value</code> is out of the allowed range
	 */
	public void setTimeToLive( int value ) throws UniteFormatException {
		if( (value < MIN_TTL_VALUE) || (value > MAX_TTL_VALUE)) {
			throw new UniteFormatException("Invalid TTL %d", value);
		}
		
		mTimeToLive = value;
	}
	
	
	/**
	 * Has the <code>TimeToLive</code> been cleared?
	 * 
	 * @return <code>true</code> if the value has been cleared, <code>false</code> otherwise
	 */
	public boolean isTimeToLiveCleared() {
		return (CLEAR_TTL_VALUE == mTimeToLive);
	}
	
	
	/**
	 * Set the TTL time from an updated relative value.  This method is used when handling a 
	 * message update where the value of the TTL has changed.
	 * 
	 * In this case the value specified will the time that the client should wait for a message
	 * update.  The TTL should include the time when the message was received e.g. if a message
	 * has a TTL of 60 seconds, but a counter that updates the value every 5 seconds, then after
	 * 5 seconds the TTL for the message will have changed to 55 seconds.  A relative value of
	 * 55 seconds is sent down with the message update.  The local TTL value should be changed
	 * to the message creation time plus 55 seconds.
	 * 
	 * @param refTimeMs  the time from which all TimeToLive changes are relative
	 * @param value  the new relative time to live value
	 */
	public void setTimeToLiveRelative(long refTimeMs, int value) throws UniteFormatException {
		// A time stamp of 0 means unset, so there is no reference point to measure from.
		if (0 == mTimeStampMs) {
			throw new UniteFormatException("Can't set a relative TTL for a message that has no time stamp");
		}
		
		// Dividing by 1000 gives whole seconds since the time stamp, truncated. For example, a
		// stamp of 100000 ms and a ref of 105500 ms give 5 s; with a value of 55 the stored TTL
		// becomes 60.
		int ms = (int) ((refTimeMs - mTimeStampMs) / 1000);
		
		if (ms < 0) {
			throw new UniteFormatException("Can't set a relative TTL from a time stamp (%d) before the message was received (%d)", refTimeMs, mTimeStampMs);
		} else if ((value < MIN_TTL_VALUE) || (value > MAX_TTL_VALUE)) {
			throw new UniteFormatException("Invalid TTL %d", value);
		}
		
		mTimeToLive = ms + value;
	}
	



	public void setPatientData(String data) throws UniteFormatException {
		/* an empty patient subject indicates explicit clearing is required */
		if( data != null ) {
			if ( data.isEmpty() ) {
				throw new UniteFormatException("Patient data must not be empty");
			} else if(data.length() > MAX_SUBJECT_LENGTH) {
				// Patient data shares the subject limit of 1000 characters.
				throw new UniteFormatException("Subject of length %d exceeds the max value (%d)", data.length(), MAX_SUBJECT_LENGTH);
			}
		}
		
		patientData = data;
	}	
	
	public String getPatientData() {
		/* a null patient data should be ignored */
		if ( (patientData == null) || (patientData.isEmpty() ) ) {
			return null;
		}

		return patientData;
	}
	
	public boolean hasPatientData() {
		return ( (patientData != null) && (patientData.isEmpty() == false) );
	}

	public boolean isPatientDataCleared() {
		/* an empty patient subject indicates explicit clearing is required */
		return ( (patientData != null) && patientData.isEmpty() );
	}
	

	/**
	 * Does this object have a <code>Subject</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasSubject() {
		return ( (mSubject != null) && (mSubject.isEmpty() == false) );
	}
	
	
	/**
	 * Gets the <code>Subject</code>.
	 * 
	 * @return the subject string
	 */
	public String getSubject() {
		/* a null subject should be ignored */
		if ( (mSubject == null) || (mSubject.isEmpty() ) ) {
			return null;
		}

		return mSubject;
	}
	
	
	/**
	 * Sets the subject string (null is treated the same as "no subject").
	 * 
	 * @param subject  the subject string (max length 1000 characters inclusive), 
	 * @throws UniteFormatException  if the length of <code>subject</code> is too long
	 */
	public void setSubject(String subject) throws UniteFormatException {
		/* an empty subject indicates explicit clearing is required */
		if( subject != null ) {
			if ( subject.isEmpty() ) {
				throw new UniteFormatException("Subject must not be empty");
			} else if(subject.length() > MAX_SUBJECT_LENGTH) {
				throw new UniteFormatException("Subject of length %d exceeds the max value (%d)", subject.length(), MAX_SUBJECT_LENGTH);
			}
		}
		
		mSubject = subject;
	}
	
	
	/**
	 * Sets the subject string to empty.
	 */
	public void clearSubject() {
		// The setters reject the empty string, so an empty subject always means an explicit clear,
		// never real text.
		mSubject = "";
	}
	
	
	/**
	 * Has the <code>Subject</code> been cleared?
	 * 
	 * @return <code>true</code> if the value has been cleared, <code>false</code> otherwise
	 */
	public boolean isSubjectCleared() {
		return (mSubject != null) && mSubject.isEmpty();
	}
	
	
	/**
	 * Does this object have a <code>Body</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasBody() {
		return ( (mBody != null) && (mBody.isEmpty() == false) );
	}
	
	
	/**
	 * Gets the <code>Body</code>.
	 * 
	 * @return the body string
	 */
	public String getBody() {
		/* a null body should be ignored */
		if ( (mBody == null) || (mBody.isEmpty() ) ) {
			return null;
		}

		return mBody;
	}
	
	
	/**
	 * Sets the body string (null is treated the same as "no body").
	 * 
	 * @param body  the subject string (max length 5000 characters inclusive), 
	 * @throws UniteFormatException  if the length of <code>body</code> is too long
	 */
	public void setBody(String body) throws UniteFormatException {
		/* an empty body indicates explicit clearing is required */
		if( body != null ) {
			if ( body.isEmpty() ) {
				throw new UniteFormatException("Body must not be empty");
			} else if(body.length() > MAX_BODY_LENGTH) {
				throw new UniteFormatException("Body of length %d exceeds the max value (%d)", body.length(), MAX_BODY_LENGTH);
			}
		}
		
		mBody = body;
	}
	
	
	/**
	 * Sets the body string to empty.
	 */
	public void clearBody() {
		// As with the subject, an empty body is only ever an explicit clear.
		mBody = "";
	}
	
	
	/**
	 * Has the <code>Body</code> been cleared?
	 * 
	 * @return <code>true</code> if the value has been cleared, <code>false</code> otherwise
	 */
	public boolean isBodyCleared() {
		return (mBody != null) && mBody.isEmpty();
	}
	

	/**
	 * Does this object have a <code>Priority</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasPriority() {
		return mPriority > 0;
	}
	
	
	/**
	 * Gets the <code>Priority</code>.
	 * 
	 * @return the priority or <code>Priority.DEFAULT</code> if no value already set
	 */
	public int getPriority() {
		return ( mPriority > 0 ) ? mPriority : Priority.DEFAULT;
	}
	
	
	/**
	 * Gets the <code>Priority</code> for USD server
	 * 
	 * @return the USD priority, mapped from the priority or <code>Priority.DEFAULT</code> if no value already set
	 */
	public int getUsdPriority() {
		// Maps 1..9 onto the USD range 1..5: 1→1, 2-3→2, 4-6→3, 7-8→4, 9→5. An unset or cleared
		// priority reads as DEFAULT 6, which maps to 3.
		switch(getPriority()) {
		case Priority.ALARM: 
			return 1;
		case 2: 
		case 3: 
			return 2;
		case 4: 
		case 5: 
		case 6: 
			return 3;
		case 7: 
		case 8: 
			return 4;
		// Only 9 reaches this branch, because mPriority is only ever 1..9, 0 or -1, and
		// getPriority turns the last two into 6.
		default:
			return 5;
		}
	}
	
	
	/**
	 * Sets the <code>Priority</code>
	 * 
	 * @param value  the priority value
	 * @throws UniteFormatException  if the <code>value</code> is out of the allowed range
	 */
	public void setPriority( int value ) throws UniteFormatException {
		if( (value < Priority.MIN_VALUE) || (value > Priority.MAX_VALUE)) {
			throw new UniteFormatException("Invalid priority %d", value);
		}
		
		mPriority = value;
	}
	
	
	/**
	 * Has the <code>Priority</code> been cleared?
	 * 
	 * @return <code>true</code> if the value has been cleared, <code>false</code> otherwise
	 */
	public boolean isPriorityCleared() {
		return (Priority.CLEAR == mPriority);
	}
	
	
	/**
	 * Is remote delete allowed?
	 * 
	 * @return <code>true</code> if the remote delete is possible, <code>false</code> otherwise
	 */
	public boolean isRemoteDeleteAllowed() {
		return mAllowRemoteDelete;
	}
	
	
	/**
	 * Sets the allow remote delete state.
	 * 
	 * @param allowRemoteDelete
	 */
	public void setAllowRemoteDelete(boolean allowRemoteDelete) {
		mAllowRemoteDelete = allowRemoteDelete;
	}

	
	/**
	 * Does this object have an <code>Indication</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasIndication() {
		// A cleared indication is held but not counted as present, so the writer sends the clear
		// bit instead of the indication data.
		return ( (mIndication != null) && !mIndication.isCleared() ); 
	}
	
	
	/**
	 * Gets the <code>Indication</code>.
	 * 
	 * @return the indication or <code>null</code> if it is not set or has been cleared
	 */
	public UspIndication getIndication() {
		/* a cleared or empty indication is deemed to have not been set */
		if ( (mIndication == null) || mIndication.isCleared() ) {
			return null;
		}
		
		return mIndication;
	}

	
	/**
	 * Creates the <code>Indication</code> object (if necessary) and gets it
	 * 
	 * @return the indication
	 */
	public UspIndication createIndication() {
		if (null == mIndication) {
			mIndication = new UspIndication();
		}
		return mIndication;
	}

	
	/**
	 * Sets the <code>UspIndication</code>.
	 * 
	 * @param indication  the indication to set
	 */
	public void setIndication(UspIndication indication) {
		mIndication = indication;
	}

	
	/**
	 * Sets the indication to empty.
	 */
	public void clearIndication() {
		if (null == mIndication) {
			mIndication = new UspIndication();
		}
		// The indication is created first if needed, so a clear can be sent even when no
		// indication was held before.
		mIndication.clearAll();
	}

	
	/**
	 * Gets the message's Handled Status
	 * @see HandledStatus
	 */
	public int getHandledStatus() {
		return mHandledStatus;
	}
	
	
	/**
	 * Tells whether the message has been handled, i.e. its handled status is
	 * accepted, rejected or handled by the inbox.
	 * @return true if it has been handled
	 * @see HandledStatus
	 */
	public boolean isHandled() {
		// 1..3 are ACCEPTED, REJECTED and HANDLED_IM. NOT_HANDLED (0) and any other stored value
		// count as not handled.
		return (mHandledStatus > 0) && (mHandledStatus <= 3);
	}
	
	
	/**
	 * Sets the message's Handled Status
	 * @see HandledStatus
	 */
	public void setHandledStatus(int status) {
		mHandledStatus = status;
	}

	
	/**
	 * Has the <code>Indication</code> been cleared?
	 * 
	 * @return <code>true</code> if the indication has been cleared, <code>false</code> otherwise
	 */
	public boolean isIndicationCleared() {
		return (mIndication != null) && mIndication.isCleared(); 
	}
	
	
	/**
	 * Is the associated message silent?  This means that the alert tone should not be played.
	 * 
	 * @return  <code>true</code> if silent, <code>false</code> otherwise
	 */
	public boolean isSilent() {
		// only need to process message if there is an Indication
		// set
		if (!hasIndication()) {
			return false;
		}
			
		/*
		 * We can only determine the silent/not silent state based on object
		 * values.
		 * 
		 * There are two possible silent states we can deduce:
		 * 1) The intensity is 2 or 3
		 * 2) No condition is specified
		 */
		int intensity = mIndication.getIntensity();
		
		// Intensity 2 or 3 means silent. Otherwise an indication code of 0, meaning no condition,
		// is also treated as silent.
		if ((3 == intensity) || (2 == intensity)) {
			return true;
		} else if (0 == mIndication.getCode()) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Does this object have a <code>Tag</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasTag() {
		return ( (mTag != null) && (mTag.isEmpty() == false) );
	}
	
	/**
	 * Checks if the iconRef is set
	 * 
	 * @return true if a reference icon is available, false otherwise
	 */
	public boolean hasIconRef() {
		return (iconRef >= 0);
	}


	/**
	 * Gets the <code>Tag</code>.
	 * 
	 * @return the tag string
	 */
	public String getTag() {
		/* an empty tag should be ignored */
		if ( (mTag == null) || (mTag.isEmpty() ) ) {
			return null;
		}

		return mTag;
	}


	/**
	 * Gets the <code>IconRef</code>.
	 * 
	 * @return the icon reference
	 */
	public int getIconRef() {
		/* a negative iconRef should be ignored */
		if ( iconRef < 0) {
			return -1;
		}

		return iconRef;
	}
	
	
	/**
	 * Sets the <code>Tag</code> string (null is treated the same as "no tag").
	 * 
	 * @param tag  the tag string (max length 25 characters inclusive), 
	 * @throws UniteFormatException  if the length of <code>tag</code> is too long
	 */
	public void setTag( String tag ) throws UniteFormatException {
		/* an empty tag indicates explicit clearing is required */
		if( tag != null ) {
			// A tag must be 1 to 25 characters. The empty string is kept for clearTag.
			if( tag.isEmpty() || (tag.length() > MAX_TAG_LENGTH) ) {
				throw new UniteFormatException("Invalid tag %s", tag);
			}
		}
		mTag = tag;
	}

	/**
	 * Sets the iconRef.
	 * 
	 * @param iconRef  the iconRef value
	 */
	public void setIconRef( int iconRef ) {
		this.iconRef = iconRef;
	}
	
	
	/**
	 * Sets the tag string to empty.
	 */
	public void clearTag() {
		// As with the subject, an empty tag is only ever an explicit clear.
		mTag = "";
	}
	
	
	/**
	 * Has the <code>Tag</code> been cleared?
	 * 
	 * @return <code>true</code> if the value has been cleared, <code>false</code> otherwise
	 */
	public boolean isTagCleared() {
		return (mTag != null) && mTag.isEmpty();
	}
	
	
	/**
	 * Gets the alert category from the message's <code>tag</code>.
	 * 
	 * @return the category ID or 0 if there is no tag
	 * 
	 * @see AlertCategory
	 */
	public int getCategoryFromTag() {
		int categoryId = 0;
		
		if ((mTag != null) && !mTag.isEmpty()) {
			// Only a non-empty tag is looked up; otherwise the category stays 0.
			categoryId = AlertCategory.getIdFromTag(mTag);
		}
		
		return categoryId;
	}
	
	
	/**
	 * Does this object have a <code>Original Sender</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasOrigSender() {
		return (mOrigSender != null);
	}
	

	/**
	 * Gets the <code>Original Sender</code>.
	 * 
	 * @return the original sender
	 */
	public UniteAddress getOrigSender() {
		return mOrigSender;
	}

	
	/**
	 * Sets the <code>Original Sender</code>
	 * 
	 * @param origSender the original Sender containing: address, displayable text
	 * 
	 */
	public void setOrigSender( UniteAddress origSender) {
		mOrigSender = origSender;
	}
	
	/**
	 * Does this object have a <code>UniqueId</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasUniqueId() {
		return (0 != mUniqueId);
	}
	

	/**
	 * Gets the <code>UniqueId</code>.
	 * 
	 * @return the unique message id (within the bearer)
	 */
	public long getUniqueId() {
		return mUniqueId;
	}

	
	/**
	 * Sets the <code>UniqueId</code>
	 * 
	 * @param id  the ID to set
	 */
	public void setUniqueId( long id ) {
		mUniqueId = id;
	}


	/**
	 * Does this object have an <code>Axess ID</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasAxessId() {
		return (0 != mAxessId);
	}
	

	/**
	 * Gets the <code>Axess ID</code>.
	 * 
	 * @return the Axess ID
	 */
	public long getAxessId() {
		return mAxessId;
	}

	
	/**
	 * Sets the <code>Axess ID</code>
	 * 
	 * @param id  the ID to set
	 */
	public void setAxessId( long id ) {
		mAxessId = id;
	}



	/**
	 * Does this object have an <code>Timestamp</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasTimeStamp() {
		return (mTimeStampMs > 0);
	}
	
	
	/**
	 * Gets the <code>Timestamp</code>.
	 * 
	 * @return the absolute time stamp in milliseconds since 1970
	 */
	public long getTimeStamp() {
		return mTimeStampMs;
	}

	
	/**
	 * Sets the absolute time stamp (in milliseconds since 1970)
	 * 
	 * @param absoluteTimeStampInMs  the time stamp
	 */
	public void setTimeStamp(long absoluteTimeStampInMs) {
		mTimeStampMs = absoluteTimeStampInMs;
	}

	
	/**
	 * Does this object have a <code>Counterpart</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasCounterpart() {
		// Only null counts as absent, so an empty counterpart is still written and read back.
		return (mCounterpart != null);
	}


	/**
	 * Gets the <code>Counterpart</code>.
	 * 
	 * @return the other participant of this conversation
	 */
	public String getCounterpart() {
		return mCounterpart;
	}
	
	
	/**
	 * Sets the <code>Counterpart</code>
	 * 
	 * @param counterpart  the counterpart
	 */
	public void setCounterpart( String counterpart ) {
		mCounterpart = counterpart;
	}


	/**
	 * Is the message outgoing?
	 * 
	 * @return <code>true</code> if the message was sent by the hosting device, <code>false</code> otherwise
	 */
	public boolean isOutgoing() {
		return mIsOutgoing;
	}

	
	/**
	 * Sets the <code>Outgoing</code> flag, indicating whether the message was sent by, or towards, the hosting device
	 * 
	 * @param isOutgoing  <code>true</code> if the message was sent by the hosting device, <code>false</code> otherwise
	 */
	public void setIsOutgoing( boolean isOutgoing ) {
		mIsOutgoing = isOutgoing;
	}
	
	
	/**
	 * Does this object have its <code>IsRead</code> flag set?
	 * 
	 * @return <code>true</code> if the flag is set, <code>false</code> if not
	 */
	public boolean hasIsReadFlag() {
		return (mIsRead != ReadFlag.NOT_SET);
	}


	/**
	 * Is the message read?
	 * 
	 * @return <code>true</code> if the message has been read, <code>false</code> if it hasn't (also for not set)
	 */
	public boolean isRead() {
		return (ReadFlag.READ == mIsRead);
	}

	
	/**
	 * Sets the <code>IsRead</code> flag indicating whether the user has seen or not the message
	 * 
	 * @param isRead  <code>true</code> for read, <code>false</code> for unread
	 */
	public void setIsRead( boolean isRead ) {
		// A boolean can only give READ or UNREAD. NOT_SET is left only by construction or by a
		// parcel that omits the flag.
		mIsRead = isRead ? ReadFlag.READ : ReadFlag.UNREAD;
	}
	
	
	/**
	 * Does this object have a value for its <code>DeliveryStatus</code>?
	 * 
	 * @return <code>true</code> if the value is set, <code>false</code> otherwise
	 */
	public boolean hasDeliveryStatus() {
		return mDeliveryStatus > 0;
	}
	
	
	/**
	 * Gets the <code>DeliveryStatus</code>.
	 * 
	 * @return the delivery status value or 0 if it is not set
	 */
	public int getDeliveryStatus() {
		return Math.max(mDeliveryStatus, 0);
	}
	
	
	/**
	 * Sets the <code>DeliveryStatus</code>
	 * 
	 * @param status  the value to set
	 */
	public void setDeliveryStatus( int status ) {
		mDeliveryStatus = status;
	}

	
	/**
	 * Clears the <code>DeliveryStatus</code>
	 */
	public void clearDeliveryStatus() {
		// -1 is distinct from 0 (unset), and getDeliveryStatus reports it as 0.
		mDeliveryStatus = CLEAR_DELIVERY_STATUS_VALUE;
	}
	

	/**
	 * Is the value for <code>DeliveryStatus</code> cleared
	 */
	public boolean isDeliveryStatusCleared() {
		return CLEAR_DELIVERY_STATUS_VALUE == mDeliveryStatus;
	}

	/**
	 * Does this object have its <code>Indicated</code> flag set?
	 * 
	 * @return <code>true</code> if the flag is set, <code>false</code> if not
	 */
	public boolean hasIsIndicatedFlag() {
		return (mIsIndicated != IndicatedFlag.NOT_SET);
	}


	/**
	 * Has the message been indicated?
	 * 
	 * @return <code>true</code> if the message has been indicated, <code>false</code> if it hasn't (also for not set)
	 */
	public boolean isIndicated() {
		return (IndicatedFlag.INDICATED == mIsIndicated);
	}

	
	/**
	 * Sets the <code>indicated</code> flag indicating whether the message has been indicated or not
	 * 
	 * @param isIndicated  <code>true</code> for indicated, <code>false</code> for not
	 */
	public void setIsIndicated( boolean isIndicated ) {
		// Same rule as the read flag: NOT_SET is never produced from a boolean.
		mIsIndicated = isIndicated ? IndicatedFlag.INDICATED : IndicatedFlag.NOT_INDICATED;
	}
	
	
	/**
	 * Does this object have an <code>Modification Hash</code>?
	 * 
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean hasModificationHash() {
		 return (mModificationHash != 0);
	}


	/**
	 * Gets the <code>ModificationHash</code>.
	 * 
	 * @return the hash value or 0 if it's not set
	 */
	public long getModificationHash() {
		return mModificationHash;
	}

	
	/**
	 * Sets the <code>ModificationHash</code>
	 * 
	 * @param hash  the value to set
	 */
	public void setModificationHash( long hash ) {
		mModificationHash = hash;
	}

	/**
	 * Updates the parameters from a message, as if it were an update of this one.
	 * 
	 * @param msg  the message to update from
	 */
	protected void updateFrom(UspPaging msg) {
		if (msg == null) {
			return;
		}
		
		// Any non-zero value is copied, including the -1 clear sentinel, so a clear in the update
		// stays a clear here. A value of 0 means the update carried no TTL.
		if (msg.mTimeToLive != 0) {
			mTimeToLive = msg.mTimeToLive;
		}
		
		if (msg.mSubject != null) {
			// An empty string in the update means cleared. Storing null means neither hasSubject
			// nor isSubjectCleared is true afterwards.
			if (msg.mSubject.isEmpty()) {
				mSubject = null;
			} else {
				mSubject = msg.mSubject;
				// New subject or body text marks the message unread again.
				mIsRead = ReadFlag.UNREAD;
			}
		}
		
		if (msg.mBody != null) {
			if (msg.mBody.isEmpty()) {
				mBody = null;
			} else {
				mBody = msg.mBody;
				mIsRead = ReadFlag.UNREAD;
			}
		}
		
		// As with TTL, 0 means absent and -1 (CLEAR) is copied through.
		if (msg.mPriority != 0) {
			mPriority = msg.mPriority;
		}
		
		// Copied unconditionally, so an update without the flag turns remote delete off.
		mAllowRemoteDelete = msg.mAllowRemoteDelete;
		
		if (msg.mIndication != null) {
			// A cleared indication in the update drops ours. Any other indication is merged into
			// ours instead of replacing it.
			if (msg.mIndication.isCleared()) {
				mIndication = null;
			} else {
				if (mIndication == null) {
					mIndication = new UspIndication();
				}
				mIndication.updateFrom(msg.mIndication);
			}
		}

		if (msg.mTag != null) {
			if (msg.mTag.isEmpty()) {
				 // An empty tag in the update clears ours to null, not to the empty clear marker.
				 mTag = null; 
			} else {
				mTag = msg.mTag;	
			}
		}
		
		// A negative icon ref in the update means "none given" and keeps ours.
		if (msg.iconRef >= 0)
			iconRef = msg.iconRef;
	}
	
	
	/**
	 * Resets the read state of this message.
	 */
	public void resetState() {
		// Only READ becomes UNREAD. NOT_SET is left as it is.
		if(isRead()) {
			setIsRead(false);
		}
	}
	
	
	/**
	 * Creates an <code>UspPaging</code> object by retrieving its attributes from a <code>Parcel</code>.
	 * 
	 * @param in  the <code>Parcel</code> to read from
	 * 
	 * @throws UniteFormatException  if the message data is corrupted (unlikely)
	 */
	protected UspPaging(Parcel in) throws UniteFormatException {
		// Uses a fresh helper, the same as the creator does.
		this(in, new ParcelHelper());
	}

	/**
	 * Creates an <code>UspPaging</code> object by retrieving its attributes from a <code>Parcel</code>.
	 * 
	 * @param in  the <code>Parcel</code> to read from
	 * 
	 * @throws UniteFormatException  if the message data is corrupted (unlikely)
	 */
	protected UspPaging(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
		// The base class reads its part first, matching writeToParcel, which writes the base part
		// before this class's fields.
		super(in, parcelHelper);
		
		parcelHelper.startReadParcel(in);
		
        /*
         * This assumes that the attributes are written in the same order
         * as they are in the writeToParcel() method.
         */
		try {
    		// read options flag and determine which values are available and
    		// what changes are required
    		int options = in.readInt();
    		
    		// Fields are read in exactly the order writeToParcel writes them, and each optional
    		// value is read only when its bit is set. A read added, dropped or moved on one side
    		// alone shifts every later field.
    		if((options & PARCEL_OPTIONAL_TTL_BIT) != 0) {
    			mTimeToLive = in.readInt();
    			
    			// A cleared TTL travels as its own bit, never as a value, so any TTL value below 1
    			// read here means the stream is out of step.
    			if (mTimeToLive < 1) {
    				throw new UniteFormatException("Invalid TTL:%d", mTimeToLive);
    			}
    		}
    		
    		// This is checked after the value bit, so clear would win if both bits were set. The
    		// writer never sets both.
    		if((options & PARCEL_OPTIONAL_CLEAR_TTL_BIT) != 0) {
    			mTimeToLive = CLEAR_TTL_VALUE;
    		}
    		
    		
    		if((options & PARCEL_OPTIONAL_SUBJECT_BIT) != 0) {
    			// Going through setSubject applies the same non-empty and 1000-character checks as
    			// local callers. A failure ends the read with UniteFormatException.
    			setSubject(in.readString());
    		}
    		
    		if((options & PARCEL_OPTIONAL_CLEAR_SUBJECT_BIT) != 0) {
    			clearSubject();
    		}

    		
    		if((options & PARCEL_OPTIONAL_BODY_BIT) != 0) {
    			setBody(in.readString());
    		}
    		
    		if((options & PARCEL_OPTIONAL_CLEAR_BODY_BIT) != 0) {
    			clearBody();
    		}

    		
    		if((options & PARCEL_OPTIONAL_PRIORITY_BIT) != 0) {
    			setPriority(in.readInt());
    		}
    		
    		if((options & PARCEL_OPTIONAL_CLEAR_PRIORITY_BIT) != 0) {
    			mPriority = Priority.CLEAR;
    		}

    		
    		if((options & PARCEL_OPTIONAL_INDICATION_BIT) != 0) {
    			// The indication reads its own fields from this same position, so its read and
    			// write order must stay in step with ours.
    			mIndication = UspIndication.CREATOR.createFromParcel(in);
    		}
    		
    		if((options & PARCEL_OPTIONAL_CLEAR_INDICATION_BIT) != 0) {
    			clearIndication();
    		}
 
    		// This bit carries the flag itself. No data follows it, so where it is tested does not
    		// change the stream position.
    		mAllowRemoteDelete = (options & PARCEL_OPTIONAL_ALLOW_REMOTE_DELETE_BIT) != 0;
    		
    		if((options & PARCEL_OPTIONAL_TAG_BIT) != 0) {
    			setTag(in.readString());
    		}
    		
    		if((options & PARCEL_OPTIONAL_CLEAR_TAG_BIT) != 0) {
    			clearTag();
    		}

    		if((options & PARCEL_OPTIONAL_TIMESTAMP_BIT) != 0) {
    			mTimeStampMs = in.readLong();
    		}

    		if((options & PARCEL_OPTIONAL_UNIQUE_ID_BIT) != 0) {
    			mUniqueId = in.readLong();
    		}
    		
    		if((options & PARCEL_OPTIONAL_COUNTERPART_BIT) != 0) {
    			mCounterpart = in.readString();
    		}

    		mIsOutgoing = ((options & PARCEL_OPTIONAL_OUTGOING_BIT) != 0);
    		
    		if((options & PARCEL_OPTIONAL_READ_BIT) != 0) {
    			// Stored raw, so any int the writer sent becomes the read flag without being
    			// mapped or checked.
    			mIsRead = in.readInt();
    		}
    		
    		if((options & PARCEL_OPTIONAL_DELIVERY_STATUS_BIT) != 0) {
    			mDeliveryStatus = in.readInt();
    		}
    		
    		if((options & PARCEL_OPTIONAL_MODIFICATION_HASH_BIT) != 0) {
    			mModificationHash = in.readLong();
    		}
    		
    		if((options & PARCEL_OPTIONAL_AXESS_ID_BIT) != 0) {
    			mAxessId = in.readLong();
    		}

    		if((options & PARCEL_OPTIONAL_ORIG_SENDER_BIT) != 0) {
    			mOrigSender = UniteAddress.CREATOR.createFromParcel(in);
    		}
    		
    		if((options & PARCEL_OPTIONAL_INDICATED_BIT) != 0) {
    			mIsIndicated = in.readInt();
    		}
    		// This is read without a bit because the writer always writes it straight after the
    		// optional indicated flag.
    		mRequestState = in.readInt();
    		
    		// Flag only; the writer sets it just for -1. No data is read, so testing it after the
    		// request state is harmless.
    		if((options & PARCEL_OPTIONAL_CLEAR_DELIVERY_STATUS_BIT) != 0) {
    			clearDeliveryStatus();
    		}
    		
            // The handled status, state, reason and icon ref are fixed ints, always present. Any
            // new field must be added after them on both sides.
            mHandledStatus = in.readInt();   

            if((options & PARCEL_OPTIONAL_PATIENT_DATA_BIT) != 0) {
    			setPatientData(in.readString());
    		}
            
            state = in.readInt();
            stateReason = in.readInt();
            iconRef = in.readInt();
		}
		finally {
			// Runs even when a validation throws part way through the read.
			parcelHelper.endReadParcel(in);
		}
	}
	
	
    
	/**
	 * Writes the object's data to the <code>Parcel</code>.
	 * 
	 * @param out  the <code>Parcel</code> to write to
	 * @param flags  the parcel flags, not used
	 */
	public void writeToParcel(Parcel out, int flags) {
		// Uses a fresh helper for this object's own start/end pairing.
		writeToParcel(out, flags, new ParcelHelper());
	}

	/**
	 * Writes the object's data to the <code>Parcel</code>.
	 * 
	 * @param out  the <code>Parcel</code> to write to
	 * @param flags  the parcel flags, not used
	 */
	public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
		super.writeToParcel(out, flags, parcelHelper);
		
		parcelHelper.startWriteParcel(out);
		
		// Nested objects get their own helper rather than sharing this object's helper.
		ParcelHelper childHelper = new ParcelHelper();
		
		// build up options flag and determine which values are required and
		// what changes are required
		int options = 0;
		// Each value/clear bit pair is exclusive: a value bit needs a positive value and a clear
		// bit needs exactly -1. A field at 0 sets neither bit and is simply absent from the
		// parcel.
		if ( mTimeToLive > 0 ) {
			options |= PARCEL_OPTIONAL_TTL_BIT;
		}
		if ( mTimeToLive == CLEAR_TTL_VALUE ) {
			options |= PARCEL_OPTIONAL_CLEAR_TTL_BIT;
		}
		if(hasSubject()) {
			options |= PARCEL_OPTIONAL_SUBJECT_BIT;
		}
		if(isSubjectCleared()) {
			options |= PARCEL_OPTIONAL_CLEAR_SUBJECT_BIT;
		}
		if(hasBody()) {
			options |= PARCEL_OPTIONAL_BODY_BIT;
		}
		if(isBodyCleared()) {
			options |= PARCEL_OPTIONAL_CLEAR_BODY_BIT;
		}
		// Priority CLEAR (-1) sets only the clear bit, and NOT_SET (0) sets neither.
		if(mPriority > 0) {
			options |= PARCEL_OPTIONAL_PRIORITY_BIT;
		}
		if(Priority.CLEAR == mPriority) {
			options |= PARCEL_OPTIONAL_CLEAR_PRIORITY_BIT;
		}
		if(isRemoteDeleteAllowed()) {
			options |= PARCEL_OPTIONAL_ALLOW_REMOTE_DELETE_BIT;
		}
		if(hasIndication()) {
			options |= PARCEL_OPTIONAL_INDICATION_BIT;
		}
		if(isIndicationCleared()) {
			options |= PARCEL_OPTIONAL_CLEAR_INDICATION_BIT;
		}
		if(hasTag()) {
			options |= PARCEL_OPTIONAL_TAG_BIT;
		}
		if(isTagCleared()) {
			options |= PARCEL_OPTIONAL_CLEAR_TAG_BIT;
		}
		if(hasTimeStamp()) {
			options |= PARCEL_OPTIONAL_TIMESTAMP_BIT;
		}
		if(hasUniqueId()) {
			options |= PARCEL_OPTIONAL_UNIQUE_ID_BIT;
		}
		if(hasCounterpart()) {
			options |= PARCEL_OPTIONAL_COUNTERPART_BIT;
		}
		if(isOutgoing()) {
			options |= PARCEL_OPTIONAL_OUTGOING_BIT;
		}
		if(hasIsReadFlag()) {
			options |= PARCEL_OPTIONAL_READ_BIT;
		}
		// Only values above 0 are sent and only -1 is sent as cleared. Any other negative status
		// set through setDeliveryStatus is sent as neither.
		if(mDeliveryStatus > 0) {
			options |= PARCEL_OPTIONAL_DELIVERY_STATUS_BIT;
		}
		if(CLEAR_DELIVERY_STATUS_VALUE == mDeliveryStatus) {
			options |= PARCEL_OPTIONAL_CLEAR_DELIVERY_STATUS_BIT;
		}
		if(0 != mModificationHash) {
			options |= PARCEL_OPTIONAL_MODIFICATION_HASH_BIT;
		}
		if(hasAxessId()) {
			options |= PARCEL_OPTIONAL_AXESS_ID_BIT;
		}
		if(hasOrigSender()) {
			options |= PARCEL_OPTIONAL_ORIG_SENDER_BIT;
		}
		if(hasIsIndicatedFlag()) {
			options |= PARCEL_OPTIONAL_INDICATED_BIT;
		}
		// There is no clear bit for patient data, so only a non-empty value crosses the parcel.
		if(hasPatientData()) {
			options |= PARCEL_OPTIONAL_PATIENT_DATA_BIT;
		}
		
		// The options word goes first because the reader needs it before it can tell which
		// optional values follow.
		out.writeInt(options);
		
		if ( mTimeToLive > 0 ) {
			out.writeInt(mTimeToLive);
		}
		if(hasSubject()) {
			out.writeString(mSubject);
		}
		
		if(hasBody()) {
			out.writeString(mBody);
		}
		
		if(mPriority > 0) {
			out.writeInt(mPriority);
		}

		if(hasIndication()) {
			mIndication.writeToParcel(out, flags, childHelper);
		}
		
		if(hasTag()) {
			out.writeString(mTag);
		}

		if(hasTimeStamp()) {
			out.writeLong(mTimeStampMs);
		}
		
		if(hasUniqueId()) {
			out.writeLong(mUniqueId);
		}
		
		if(hasCounterpart()) {
			out.writeString(mCounterpart);
		}
		
		if( hasIsReadFlag() ) {
			out.writeInt(mIsRead);
		}

		if(mDeliveryStatus > 0) {
			out.writeInt(mDeliveryStatus);
		}
		if (mModificationHash != 0) {
			out.writeLong(mModificationHash);
		}
		if (0 != mAxessId) {
			out.writeLong(mAxessId);
		}
		if (mOrigSender != null) {
			mOrigSender.writeToParcel(out, flags, childHelper);
		}
		
		if(hasIsIndicatedFlag() ) {
			out.writeInt(mIsIndicated);
		}
		// The request state is written with no bit, so the reader always expects it here.
		out.writeInt(mRequestState);
		
        out.writeInt(mHandledStatus);

        /* patient data is at the end */
        if(hasPatientData() ) {
			out.writeString(patientData);
		}
        // These go last and always unconditionally, so iconRef's -1 meaning "none" is sent as-is.
        out.writeInt(state);
        out.writeInt(stateReason);
        out.writeInt(iconRef);
		parcelHelper.endWriteParcel(out);
	}
}
