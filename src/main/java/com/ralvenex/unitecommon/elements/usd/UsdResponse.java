/*
 * Holds a service-delivery response with a destination, an original sender and a delivery status,
 * all required. Both constructors reject a null in any of the three. Parcelling writes the
 * superclass data first, then the three parts in a fixed order with no optional flags, and the
 * reading constructor takes them back in the same order. CREATOR converts a format error into a
 * null result.
 */
package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;

public class UsdResponse extends UniteServiceDelivery {
	
	protected final static String USD_TYPE_NAME = "response";
	
	/**
	 * equals is called on the constant "response", so a null name gives false.
	 */
	public static boolean matchesType(String aTypeName) {
		return USD_TYPE_NAME.equals(aTypeName);
	}
	
	private UniteAddress mDestAddr;
	private UniteAddress mOrigSender;
	private UsdDeliveryStatus mDelivStat;
	
	/**
	 * All three arguments are assigned before checking, and the address check runs first, so with
	 * every argument null the exception reports the missing address.
	 */
	public UsdResponse(String aMessageId, UniteAddress aDestAddr, UniteAddress aOrigSender, UsdDeliveryStatus aDelivStat) throws UniteFormatException {
		super(aMessageId);
		mDestAddr = aDestAddr;
		mOrigSender = aOrigSender;
		mDelivStat = aDelivStat;
		if(mDestAddr == null || mOrigSender == null)
			throw new UniteFormatException("missing required address");
		if(mDelivStat == null)
			throw new UniteFormatException("no DelivStat");
	}
	
	public UniteAddress getDestAddr() {
		return mDestAddr;
	}
	public UniteAddress getOrigSender() {
		return mOrigSender;
	}
	public UsdDeliveryStatus getDelivStat() {
		return mDelivStat;
	}

	@Override
	public String getTypeName() {
		return USD_TYPE_NAME;
	}		
	
	
	protected UsdResponse(Parcel aParcel, ParcelHelper aHelper) throws UniteFormatException {
		super(aParcel, aHelper);
		
		aHelper.startReadParcel(aParcel);
		
		try {
			// As in the public constructor, each field must be non-null, since writeToParcel
			// dereferences all three.
			mDestAddr = UniteAddress.CREATOR.createFromParcel(aParcel);
			mOrigSender = UniteAddress.CREATOR.createFromParcel(aParcel);
			mDelivStat = UsdDeliveryStatus.CREATOR.createFromParcel(aParcel);
			if(mDestAddr == null || mOrigSender == null)
				throw new UniteFormatException("missing required address");
			if(mDelivStat == null)
				throw new UniteFormatException("no DelivStat");
		}
		finally {
			aHelper.endReadParcel(aParcel);
		}
	}

	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags) {
		writeToParcel(aParcel, aFlags, new ParcelHelper());		
	}

	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags, ParcelHelper aHelper) {
		super.writeToParcel(aParcel, aFlags, aHelper);
		
		aHelper.startWriteParcel(aParcel);
		
		// The three nested parts share one fresh helper, separate from the caller's aHelper.
		ParcelHelper helper = new ParcelHelper();
		
		mDestAddr.writeToParcel(aParcel, aFlags, helper);
		mOrigSender.writeToParcel(aParcel, aFlags, helper);
		mDelivStat.writeToParcel(aParcel, aFlags, helper);
		
		aHelper.endWriteParcel(aParcel);
	}
	
	/**
	 * Returns null instead of throwing when any required part in the parcel is missing or invalid.
	 */
	public static final Parcelable.Creator<UsdResponse> CREATOR = new Parcelable.Creator<UsdResponse>() {

		@Override
		public UsdResponse createFromParcel(Parcel aParcel) {
			UsdResponse usdResponse = null;
			
			try {
				usdResponse = new UsdResponse(aParcel, new ParcelHelper());
			} catch (UniteFormatException e) {
			}
			
			return usdResponse;
		}

		@Override
		public UsdResponse[] newArray(int aSize) {
			return new UsdResponse[aSize];
		}
	};
	
}
