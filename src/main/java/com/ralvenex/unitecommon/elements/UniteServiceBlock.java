package com.ralvenex.unitecommon.elements;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usd.UniteServiceDelivery;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspMessage;

/**
 * Encapsulates UniteServiceDelivery
 * @see com.ralvenex.unitecommon.elements.usd.UniteServiceDelivery
 */
public class UniteServiceBlock implements UniteElement, ParcelHelper.ExtendedParcelable {
	
	private static final int	PARCEL_OPTIONAL_USP_BIT = 0x00000001;
	private static final int	PARCEL_OPTIONAL_STATUS_CODE_BIT = 0x00000002;

	private UniteServiceDelivery mUsd;
	private UspMessage mUsp;
	private UsdStatusCode mStatusCode;
	
	/**
	 * Constructor
	 * @param usd - UNITE service delivery is mandatory
	 * @throws UniteFormatException - usd is null 
	 */
	public UniteServiceBlock(UniteServiceDelivery usd) throws UniteFormatException {
		// The throw aborts construction, so no instance with a null USD is ever returned, even
		// though the field is assigned first.
		mUsd = usd;
		if (usd == null) {
			throw new UniteFormatException("Missing USD");
		}
	}
	
	/**
	 * Constructor
	 * @param usd - UNITE service delivery is mandatory
	 * @param usp - Provisioning USP info
	 * @throws UniteFormatException - usd is null 
	 */
	public UniteServiceBlock(UniteServiceDelivery usd, UspMessage usp) throws UniteFormatException {
		this(usd);
		mUsp = usp;
	}

	/**
	 * Constructor
	 * @param usd - UNITE service delivery is mandatory
	 * @param statusCode - Provisioning Delivery Status Code
	 * @throws UniteFormatException - usd is null 
	 */
	public UniteServiceBlock(UniteServiceDelivery usd, UsdStatusCode statusCode) throws UniteFormatException {
		this(usd);
		mStatusCode = statusCode;
	}

	/**
	 * Helper method to indicate whether service is supported by Provisioning
	 * 
	 * <p>This method checks if there is USP in USD and also check the Provisioning status code
	 * 414: This service is not supported
	 * 
	 * @return true if service is supported by Provisioning
	 */
	public boolean isServiceSupported() {
		// A USP, when present, decides on its own; the status code is consulted only when there is
		// no USP.
		if (mUsp != null) {
			return  mUsp.isSupported();
		} else if (mStatusCode != null) {
			// Only 414 marks the service unsupported; every other status value counts as
			// supported.
			return  414 != mStatusCode.getValue();
		} else {
			// No provisioning for the service
			return true;
		}
	}
	
	/**
	 * Retrieves service delivery (USD)
	 * @return UNITE SD
	 */
	public UniteServiceDelivery getUsd() {
		return mUsd;
	}
	
	/**
	 * Retrieves provisioning instructions
	 * @return USP or null if provisioning instructions are not defined
	 */
	public UspMessage getUsp() {
		return mUsp;
	}
	
	/**
	 * Helper method to check if USP is available
	 * @return true if USP was set
	 */
	public boolean hasUsp() {
		return mUsp != null;
	}

	/**
	 * Helper method to check if status code is available
	 * @return true if status code was set
	 */
	public boolean hasStatusCode() {
		return mStatusCode != null;
	}

	/**
	 * Retrieves Service Status Code
	 * @return usd status code. If not set then returns OK(1)
	 * @see UsdStatusCode
	 */
	public UsdStatusCode getStatusCode() {
		// Never returns null. Because absence is reported as OK(1), use hasStatusCode() to tell
		// "not set" from an explicit OK.
		return  mStatusCode != null ? mStatusCode : UsdStatusCode.ok(1);
	}


	protected UniteServiceBlock(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
		parcelHelper.startReadParcel(in);
		try {
			// The type name is written ahead of the USD so the matching creator can rebuild the
			// concrete USD class.
			String usdType = in.readString();
			mUsd = (UniteServiceDelivery) UniteServiceDelivery.getParcelableCreator(usdType).createFromParcel(in);
			if (mUsd == null) {
				throw new UniteFormatException("invalid usd %s", usdType);
			}
			// Bit 1 flags a USP and bit 2 a status code; a block with both carries 3.
			int optionalBits = in.readInt();
			if ((optionalBits & PARCEL_OPTIONAL_USP_BIT) != 0) {
				mUsp = UspMessage.CREATOR.createFromParcel(in);
			}
			if ((optionalBits & PARCEL_OPTIONAL_STATUS_CODE_BIT) != 0) {
				// The status code stays null when the helper reports no further data, even if its
				// bit is set.
				if (parcelHelper.hasMoreData(in)) {
					mStatusCode = UsdStatusCode.CREATOR.createFromParcel(in);
				}
			}
		} finally {
			// Runs even when reading throws, so every startReadParcel is paired with an end.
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
		dest.writeString(mUsd.getTypeName());
		mUsd.writeToParcel(dest, flags);
		// The write order must mirror the reading constructor: type name, USD, mask, USP, status
		// code.
		int optionalBits = 0;
		if (mUsp != null) {
			optionalBits |= PARCEL_OPTIONAL_USP_BIT;
		}
		if (mStatusCode != null) {
			optionalBits |= PARCEL_OPTIONAL_STATUS_CODE_BIT;
		}
		dest.writeInt(optionalBits);
		if (mUsp != null) {
			mUsp.writeToParcel(dest, flags);
		}
		if (mStatusCode != null) {
			mStatusCode.writeToParcel(dest, flags);
		}
		parcelHelper.endWriteParcel(dest);
	}

	public static final Parcelable.Creator<UniteServiceBlock> CREATOR = new Parcelable.Creator<UniteServiceBlock>() {

		@Override
		public UniteServiceBlock createFromParcel(Parcel in) {
			UniteServiceBlock usd = null;
			try {
				// Yields null when the parcel holds an invalid USD, so callers must check the
				// result.
				usd = new UniteServiceBlock(in, new ParcelHelper());
			} catch (UniteFormatException e) {
			}
			return usd;
		}

		@Override
		public UniteServiceBlock[] newArray(int size) {
			return new UniteServiceBlock[size];
		}		
	};
}
