/*
 * Wraps a UniteAddress with an optional user name, an optional call id and a one-way validated
 * flag, and defines equality over all four. The parcel form is the address, then an int of
 * presence bits, then only the strings whose bits are set. The validated flag travels as a bit
 * alone, with no payload. hashCode uses only the address, which stays consistent with equals
 * because equal objects must have equal addresses.
 */
package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UsdRequestAddress implements ParcelHelper.ExtendedParcelable, UniteElement {

	private UniteAddress mAddress;

	private String mUserName;
	private String mCallId;
	/**
	 * Starts false and can only be set to true through setValidated.
	 */
	private boolean mValidated;
	
	private final static int PARCEL_OPTIONAL_USER_NAME_BIT	 = 0x0001;
	private final static int PARCEL_OPTIONAL_CALL_ID_BIT     = 0x0002;
	private final static int PARCEL_OPTIONAL_VALIDATED_BIT   = 0x0004;
	
	public UsdRequestAddress(UniteAddress aAddress) {
		mAddress = aAddress;
	}

	public UniteAddress getAddress() {
		return mAddress;
	}

	public boolean hasUserName() {
		return mUserName != null;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String aUserName) {
		mUserName = aUserName;
	}

	public boolean hasCallId() {
		return mCallId != null;
	}

	public String getCallId() {
		return mCallId;
	}

	public void setCallId(String aCallId) {
		mCallId = aCallId;
	}

	public boolean isValidated() {
		return mValidated;
	}
	
	public void setValidated() {
		mValidated = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	
	@Override
	public int hashCode() {
		return mAddress.hashCode();
	}
	
	
	@Override
	public boolean equals(Object aObject) {
		
		if(aObject == null)
			return false;
		
		// instanceof also accepts subclasses.
		boolean result = aObject instanceof UsdRequestAddress;
		
		if(result) 
		{
			UsdRequestAddress reqAddr = UsdRequestAddress.class.cast(aObject);
			
			// A null user name or call id equals only another null; the validated flags must also
			// match.
			result = mAddress.equals(reqAddr.mAddress) 
						&& (mUserName != null ? mUserName.equals(reqAddr.mUserName) : reqAddr.mUserName == null)
						&& (mCallId != null ? mCallId.equals(reqAddr.mCallId) : reqAddr.mCallId == null)
						&& mValidated == reqAddr.mValidated;
		}
		
		return result;
	}	
	
	
	/**
	 * Reads the same order that writeToParcel writes. Because UniteAddress.CREATOR returns null on
	 * bad data, a null address is turned into a format error here.
	 */
	protected UsdRequestAddress(Parcel aParcel, ParcelHelper aHelper) throws UniteFormatException {
		
		aHelper.startReadParcel(aParcel);
		
		try {
			mAddress = UniteAddress.CREATOR.createFromParcel(aParcel);
			if(mAddress == null) {
				throw new UniteFormatException("Invalid address");
			}
			
			int optional_bits = aParcel.readInt();
			if((optional_bits & PARCEL_OPTIONAL_USER_NAME_BIT) != 0) {
				mUserName = aParcel.readString();
			}
			if((optional_bits & PARCEL_OPTIONAL_CALL_ID_BIT) != 0) {
				mCallId = aParcel.readString();
			}
			// Validated has no payload, so nothing is read for it.
			if((optional_bits & PARCEL_OPTIONAL_VALIDATED_BIT) != 0) {
				mValidated = true;
			}
		}finally {
			aHelper.endReadParcel(aParcel);
		}
	}
	
	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags) {
		writeToParcel(aParcel, aFlags, new ParcelHelper());	
	}

	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags, ParcelHelper aHelper) {
		
		aHelper.startWriteParcel(aParcel);
		
		// The nested address gets a fresh helper, separate from the caller's.
		ParcelHelper helper = new ParcelHelper();
		
		mAddress.writeToParcel(aParcel, aFlags, helper);
		
		int optional_bits = 0;
		if(mUserName != null)
			optional_bits |= PARCEL_OPTIONAL_USER_NAME_BIT;
		if(mCallId != null)
			optional_bits |= PARCEL_OPTIONAL_CALL_ID_BIT;
		if(mValidated)
			optional_bits |= PARCEL_OPTIONAL_VALIDATED_BIT;
		// The flags must come before the strings so the reader knows which strings follow.
		aParcel.writeInt(optional_bits);
		
		if(mUserName != null)
			aParcel.writeString(mUserName);
		if(mCallId != null)
			aParcel.writeString(mCallId);
		
		aHelper.endWriteParcel(aParcel);
		
	}
	
	
	/**
	 * Returns null instead of throwing when the address in the parcel is invalid.
	 */
	public static final Parcelable.Creator<UsdRequestAddress> CREATOR = new Parcelable.Creator<UsdRequestAddress>() {

		@Override
		public UsdRequestAddress createFromParcel(Parcel aParcel) {
			
			UsdRequestAddress usdRequestAddress = null;
			
			try {
				usdRequestAddress = new UsdRequestAddress(aParcel, new ParcelHelper());
			} catch (UniteFormatException e) {
			}
			
			return usdRequestAddress;
		}

		@Override
		public UsdRequestAddress[] newArray(int aSize) {
			return new UsdRequestAddress[aSize];
		}
	};
	
	
}
