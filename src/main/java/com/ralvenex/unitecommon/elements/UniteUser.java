package com.ralvenex.unitecommon.elements;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * Basic user information
 */
public class UniteUser implements UniteElement, ParcelHelper.ExtendedParcelable {
	
	/**
	 * Limits count String.length() chars, which are UTF-16 units. They are package-private, so
	 * other classes in this package can read them.
	 */
	static final int CALL_ID_MAX_LENGTH = 50;
	static final int NAME_MAX_LENGTH = 50;
	static final int SIP_ID_MAX_LENGTH = 255;
	static final int PIN_MAX_LENGTH = 50;
	static final int USER_ID_MAX_LENGTH = 50;
	
	/**
	 * Each optional field has one bit in the written mask. For example, a user with only call id
	 * and SIP id writes 0x09.
	 */
	private static final int	PARCEL_OPTIONAL_CALL_ID_BIT = 0x00000001;
	private static final int	PARCEL_OPTIONAL_FIRST_NAME_BIT = 0x00000002;
	private static final int	PARCEL_OPTIONAL_LAST_NAME_BIT = 0x00000004;
	private static final int	PARCEL_OPTIONAL_SIP_ID_BIT = 0x00000008;
	private static final int	PARCEL_OPTIONAL_SIP_PASSWORD_BIT = 0x00000010;
	private static final int    PARCEL_OPTIONAL_USER_ID = 0x00000020;
	private static final int    PARCEL_OPTIONAL_PIN = 0x00000040;

	private String mCallId;
	private String mFirstName;
	private String mLastName;
	private String mSipId;
	private byte[] mSipPassword;
	private String mPin;
	private String mUserId;
	
	/**
	 * Constructor
	 */
	public UniteUser() {
	}
	
	/**
	 * Set UserId
	 * @param value - user id, not empty
	 */
	public void setUserId(final String value) throws UniteFormatException {
		// The user id must be non-empty and at most 50 chars.
		if(TextUtils.isEmpty(value) || value.length() > USER_ID_MAX_LENGTH) {
			throw new UniteFormatException("Invalid UserId: null or length criteria does not meet.");
		}
		mUserId = value;
	}

	/**
	 * Retrieves the UserId
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * Helper method to check if UserId is available
	 * @return true if UserId was set
	 */
	public boolean hasUserId() {
		return mUserId != null;
	}

	/**
	 * Set Pin
	 * @param value - pin, may be empty but not null
	 */
	public void setPin(final String value) throws UniteFormatException {
		// Unlike the other fields, an empty pin is accepted and only null is rejected, so hasPin()
		// is true for "".
		if(value == null || value.length() > PIN_MAX_LENGTH) {
			throw new UniteFormatException("Invalid Pin: null or length criteria does not meet.");
		}
		mPin = value;
	}

	/**
	 * Retrieves the Pin
	 */
	public String getPin() {
		return mPin;
	}

	/**
	 * Helper method to check if Pin is available
	 * @return true if Pin was set
	 */
	public boolean hasPin(){
		return mPin != null;
	}


	/**
	 * Set call id
	 * @param callId - call id
	 */
	public void setCallId(String callId) throws UniteFormatException {
		if(TextUtils.isEmpty(callId) || callId.length() > CALL_ID_MAX_LENGTH) {
			throw new UniteFormatException(String.format("Invalid call id: %s", callId));
		}
		mCallId = callId;
	}
	
	/**
	 * Helper method to check if call id is available
	 * @return true if call id was set
	 */
	public boolean hasCallId() {
		return mCallId != null;
	}
	
	/**
	 * Retrieves call id
	 */
	public String getCallId() {
		return mCallId;
	}
	
	/**
	 * Set first name.
	 * <p> Optional
	 * @param firstName - user's first name
	 */
	public void setFirstName(String firstName) throws UniteFormatException {
		if(TextUtils.isEmpty(firstName) || firstName.length() > NAME_MAX_LENGTH) {
			throw new UniteFormatException(String.format("Invalid first name: %s", firstName));
		}
		mFirstName = firstName;
	}
	
	/**
	 * Helper method to check if first name is available
	 * @return true if first name was set
	 */
	public boolean hasFirstName() {
		return mFirstName != null;
	}
	
	/**
	 * Retrieves first name
	 */
	public String getFirstName() {
		return mFirstName;
	}
	
	/**
	 * Set last name
	 * <p> Optional
	 * @param lastName - user's last name
	 */
	public void setLastName(String lastName) throws UniteFormatException {
		if(TextUtils.isEmpty(lastName) || lastName.length() > NAME_MAX_LENGTH) {
			throw new UniteFormatException(String.format("Invalid last name: %s", lastName));
		}
		mLastName = lastName;
	}
	
	/**
	 * Helper method to check if last name is available
	 * @return true if last name was set
	 */
	public boolean hasLastName() {
		return mLastName != null;
	}
	
	/**
	 * Retrieves last name
	 */
	public String getLastName() {
		return mLastName;
	}
	
	/**
	 * Set SIP Id
	 * @param sipId - user's SIP id
	 */
	public void setSipId(String sipId) throws UniteFormatException {
		// The SIP id allows up to 255 chars, more than the other text fields.
		if(TextUtils.isEmpty(sipId) || sipId.length() > SIP_ID_MAX_LENGTH) { 
			throw new UniteFormatException(String.format("Invalid SIP id: %s", sipId));
		}
		mSipId = sipId;
	}
	
	/**
	 * Helper method to check if SIP id is available
	 * @return true if SIP id was set
	 */
	public boolean hasSipId() {
		return mSipId != null;
	}
	
	/**
	 * Retrieves SIP Id.
	 */
	public String getSipId() {
		return mSipId;
	}
	
	/**
	 * Set password for SIP authorization
	 * @param sipPassword - password for SIP authorization
	 */
	public void setSipPassword(byte[] sipPassword) throws UniteFormatException {
		// The caller's array reference is kept as is, so later changes to it show through
		// getSipPassword().
		if(null == sipPassword || sipPassword.length == 0) {
			throw new UniteFormatException("Invalid SIP password: null or empty");
		}
		mSipPassword = sipPassword;
	}
	
	/**
	 * Helper method to check if SIP password is available
	 * @return true if SIP password was set
	 */
	public boolean hasSipPassword() {
		return mSipPassword != null;
	}
	
	/**
	 * Retrieves SIP password for authorization
	 */
	public byte[] getSipPassword() {
		return mSipPassword;
	}
	
	/**
	 * Fields are read in the fixed order call id, first name, last name, SIP id, password, user
	 * id, pin. That order must match writeToParcel, and a new field needs a new bit appended at
	 * the end of both sequences.
	 */
	protected UniteUser(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
		parcelHelper.startReadParcel(in);
		try {
			int optionalBits = in.readInt();
			if ((optionalBits & PARCEL_OPTIONAL_CALL_ID_BIT) != 0) {
				// The setters re-validate, so an empty or over-long value in the parcel throws
				// here.
				setCallId(in.readString());
			}
			if ((optionalBits & PARCEL_OPTIONAL_FIRST_NAME_BIT) != 0) {
				setFirstName(in.readString());
			}
			if ((optionalBits & PARCEL_OPTIONAL_LAST_NAME_BIT) != 0) {
				setLastName(in.readString());
			}
			if ((optionalBits & PARCEL_OPTIONAL_SIP_ID_BIT) != 0) {
				setSipId(in.readString());
			}
			if ((optionalBits & PARCEL_OPTIONAL_SIP_PASSWORD_BIT) != 0) {
				setSipPassword(in.createByteArray());
			}
			if ((optionalBits & PARCEL_OPTIONAL_USER_ID) != 0) {
				setUserId(in.readString());
			}
			if ((optionalBits & PARCEL_OPTIONAL_PIN) != 0) {
				setPin(in.readString());
			}
		} finally {
			// Runs even when a setter throws, pairing startReadParcel.
			parcelHelper.endReadParcel(in);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest, flags, new ParcelHelper());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
		parcelHelper.startWriteParcel(dest);
		// The mask comes from the has* checks, so a field is written exactly when its bit is set.
		int optionalBits = 0;
		if (hasCallId()) {
			optionalBits |= PARCEL_OPTIONAL_CALL_ID_BIT;
		}
		if (hasFirstName()) {
			optionalBits |= PARCEL_OPTIONAL_FIRST_NAME_BIT;
		}
		if (hasLastName()) {
			optionalBits |= PARCEL_OPTIONAL_LAST_NAME_BIT;
		}
		if (hasSipId()) {
			optionalBits |= PARCEL_OPTIONAL_SIP_ID_BIT;
		}
		if (hasSipPassword()) {
			optionalBits |= PARCEL_OPTIONAL_SIP_PASSWORD_BIT;
		}
		if (hasUserId()) {
			optionalBits |= PARCEL_OPTIONAL_USER_ID;
		}
		if (hasPin()) {
			optionalBits |= PARCEL_OPTIONAL_PIN;
		}
		// The mask precedes the fields so the reader knows which values follow.
		dest.writeInt(optionalBits);
		
		if (hasCallId()) {
			dest.writeString(mCallId);
		}
		if (hasFirstName()) {
			dest.writeString(mFirstName);
		}
		if (hasLastName()) {
			dest.writeString(mLastName);
		}
		if (hasSipId()) {
			dest.writeString(mSipId);
		}
		if (hasSipPassword()) {
			dest.writeByteArray(mSipPassword);
		}
		if (hasUserId()) {
			dest.writeString(mUserId);
		}
		if (hasPin()) {
			dest.writeString(mPin);
		}
		parcelHelper.endWriteParcel(dest);
	}

	public static final Parcelable.Creator<UniteUser> CREATOR = new Parcelable.Creator<UniteUser>() {

		@Override
		public UniteUser createFromParcel(Parcel in) {
			UniteUser uniteUser = null;
			try {
				// Yields null when any parceled field fails its setter's checks.
				uniteUser = new UniteUser(in, new ParcelHelper());
			} catch (UniteFormatException e) {
			}
			return uniteUser;
		}

		@Override
		public UniteUser[] newArray(int size) {
			return new UniteUser[size];
		}		
	};

}
