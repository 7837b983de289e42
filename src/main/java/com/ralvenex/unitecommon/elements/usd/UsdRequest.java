/*
 * Holds a service-delivery request whose destination and original sender are required, with
 * optional excluded addresses, response address, history destinations, supported delivery
 * statuses, delivery requirement, logging option and log id. Lists and the status set stay null
 * until their first add, so the has methods double as presence tests. For Android parcelling, the
 * superclass data comes first, then the two required addresses, then an int of presence bits, then
 * only the optional parts whose bits are set. The reading constructor consumes that same sequence,
 * and CREATOR turns a format error into a null result.
 */
package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UsdRequest extends UniteServiceDelivery {
	
	/**
	 * Shared by matchesType and getTypeName, so a name check against "request" and the name this
	 * object reports always agree.
	 */
	protected final static String USD_TYPE_NAME = "request";
	
	/**
	 * Bits of the int written after the two required addresses; a set bit tells the reader that
	 * the matching optional part follows in the parcel.
	 */
	private final static int PARCEL_OPTIONAL_EXCLUDED_ADDR_BIT			= 0x0001;
	private final static int PARCEL_OPTIONAL_RESP_ADDR_BIT				= 0x0002;
	private final static int PARCEL_OPTIONAL_HISTORY_DEST_ADDR_BIT		= 0x0004;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_ACCEPTANCE_BIT	= 0x0008;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_TRYING_BIT		= 0x0010;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_COMPLETION_BIT	= 0x0020;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_REDIRECTION_BIT	= 0x0040;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_AVAILABILITY_BIT	= 0x0080;
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_DELIV_RECEIPT_BIT	= 0x0100;

	/**
	 * Covers the six delivery-status bits; if any one is set, the reader builds a status set, and
	 * otherwise the set stays null.
	 */
	private final static int PARCEL_OPTIONAL_DELIV_SUPP_MASK			=
			PARCEL_OPTIONAL_DELIV_SUPP_ACCEPTANCE_BIT
			| PARCEL_OPTIONAL_DELIV_SUPP_TRYING_BIT
			| PARCEL_OPTIONAL_DELIV_SUPP_COMPLETION_BIT
			| PARCEL_OPTIONAL_DELIV_SUPP_REDIRECTION_BIT
			| PARCEL_OPTIONAL_DELIV_SUPP_AVAILABILITY_BIT
			| PARCEL_OPTIONAL_DELIV_SUPP_DELIV_RECEIPT_BIT;
	
	/**
	 * The requirement and logging bits sit above the status bits, so all optional flags fit in the
	 * low 11 bits of the int.
	 */
	private final static int PARCEL_OPTIONAL_DELIVERY_REQUIREMENT_BIT = 0x0200;
	private final static int PARCEL_OPTIONAL_LOGGING_BIT				= 0x0400;
	
	/**
	 * equals is called on the constant, so a null name gives false instead of throwing.
	 */
	public static boolean matchesType(String aTypeName) {
		return USD_TYPE_NAME.equals(aTypeName);
	}

	/**
	 * Accepts only NONE through ONLY_ON_SUCCESS (1 to 3); NOT_SET (0), negatives and anything
	 * above 3 throw.
	 */
	private static void validateLogging(int aLoggingType) throws UniteFormatException {
	    
	    if(aLoggingType < Logging.MIN_VALUE || aLoggingType > Logging.MAX_VALUE)
            throw new UniteFormatException("Invalid logging type %d", aLoggingType);
	    
	}
	
	/**
	 * setOrigSender runs before the destination check, so when both addresses are null the
	 * exception reports the missing original sender.
	 */
	public UsdRequest(String aMessageId, UsdRequestAddress aDestAddr, UsdRequestAddress aOrigSender)
			throws UniteFormatException {
		super(aMessageId);
		mDestAddr = aDestAddr;
		setOrigSender(aOrigSender);
		if(mDestAddr == null)
			throw new UniteFormatException("missing required address");
	}

	public boolean hasLogId() {
		return mLogId != null;
	}

	public String getLogId() {
		return mLogId;
	}

	public UsdRequest setLogId(String aLogId) {
		mLogId = aLogId;
		return this;
	}

	public UsdRequestAddress getDestAddr() {
		return mDestAddr;
	}

	public boolean hasExcludedAddr() {
		return mExcludedAddrList != null;
	}

	/**
	 * The list is created on the first add; duplicates are kept in insertion order.
	 */
	public void addExcludedAddr(UniteAddress aAddress) {
		if(mExcludedAddrList == null)
			mExcludedAddrList = new ArrayList<UniteAddress>();
		mExcludedAddrList.add(aAddress);
	}

	/**
	 * Returns null, not an empty iterable, until an address is added; check hasExcludedAddr first.
	 */
	public Iterable<UniteAddress> getExcludedAddrIterable() {
		return mExcludedAddrList;
	}

	public UsdRequestAddress getOrigSender() {
		return mOrigSender;
	}

	public UsdRequest setOrigSender(UsdRequestAddress aOrigSender) throws UniteFormatException {
		if(aOrigSender == null) {
			throw new UniteFormatException("No OrigSender supplied.");
		}
		else {
			mOrigSender = aOrigSender;
		}
		return this;
	}

	public boolean hasRespAddr() {
		return mRespAddr != null;
	}

	public UniteAddress getRespAddr() {
		return mRespAddr;
	}
	
	public UsdRequest setRespAddr(UniteAddress aRespAddr) {
		mRespAddr = aRespAddr;
		return this;
	}

	public boolean hasHistoryDestAddr() {
		return mHistoryDestAddrList != null;
	}

	/**
	 * Created on the first add like the excluded list; the iterable getter returns null before
	 * that.
	 */
	public void addHistoryDestAddr(UsdDestinationAddress aHistoryDestAddr) {
		if(mHistoryDestAddrList == null)
			mHistoryDestAddrList = new ArrayList<UsdDestinationAddress>();
		mHistoryDestAddrList.add(aHistoryDestAddr);
	}

	public Iterable<UsdDestinationAddress> getHistoryDestAddrIterable() {
		return mHistoryDestAddrList;
	}

	/**
	 * True only when the set exists and has at least one status.
	 */
	public boolean hasDeliveryStatusSupport() {
		return mDeliveryStatusSupportSet != null && !mDeliveryStatusSupportSet.isEmpty();
	}

	public boolean hasDeliveryStatusSupport(int aDeliveryStatus) {
		return mDeliveryStatusSupportSet != null ? mDeliveryStatusSupportSet.contains(aDeliveryStatus) : false;
	}

	public Iterable<Integer> getDeliveryStatusIterable() {
		return mDeliveryStatusSupportSet;
	}

	/**
	 * Returns the internal set itself, so adding to or removing from it changes this request; null
	 * until the first status is set.
	 */
	public Set<Integer> getDeliveryStatusSet() {
		return mDeliveryStatusSupportSet;
	}

	/**
	 * Any int is stored, but only 1, 2, 4, 8, 16 and 32 have a parcel bit, so other values are
	 * lost when the request is parcelled.
	 */
	public UsdRequest setDeliveryStatusSupport(int aDeliverStatus) {
		if(mDeliveryStatusSupportSet == null)
			mDeliveryStatusSupportSet = new HashSet<Integer>();
		mDeliveryStatusSupportSet.add(aDeliverStatus);
		return this;
	}

	public boolean hasDeliveryRequirement() {
		return mDeliveryRequirement != null;
	}

	public UsdDeliveryRequirement getDeliveryRequirement() {
		return mDeliveryRequirement;
	}

	public UsdRequest setDeliveryRequirement(UsdDeliveryRequirement aDeliveryRequirement) {
		mDeliveryRequirement = aDeliveryRequirement;
		return this;
	}

	/**
	 * mLogging starts at 0, which is NOT_SET. setLogOption cannot return it to NOT_SET because
	 * validateLogging rejects 0.
	 */
	public boolean hasLogOption() {
		return mLogging != Logging.NOT_SET;
	}

	public int getLogOption() {
		return mLogging;
	}

	public UsdRequest setLogOption(int aLogging) throws UniteFormatException {
	    
	    validateLogging(aLogging);
	    mLogging = aLogging;
		return this;
	}

	private List<UniteAddress> mExcludedAddrList;

	private UsdRequestAddress mOrigSender;
	private UniteAddress mRespAddr;

	private List<UsdDestinationAddress> mHistoryDestAddrList;

	private Set<Integer> mDeliveryStatusSupportSet;

	private UsdDeliveryRequirement mDeliveryRequirement;
	/**
	 * Defaults to 0 (Logging.NOT_SET), and hasLogOption and the parcel flag both rely on that.
	 */
	private int mLogging;

	private UsdRequestAddress mDestAddr;
	
	private String mLogId;

	@Override
	public String getTypeName() {
		return USD_TYPE_NAME;
	}
	
	
	/**
	 * Reads in exactly the order writeToParcel writes, after the superclass part; endReadParcel
	 * runs in the finally block even when a format error is thrown.
	 */
	protected UsdRequest(Parcel aParcel, ParcelHelper aHelper) throws UniteFormatException {
		super(aParcel, aHelper);
		
		aHelper.startReadParcel(aParcel);
		
		try {
			// CREATOR yields null rather than throwing on a malformed address, which is why both
			// results are checked right after.
			mDestAddr = UsdRequestAddress.CREATOR.createFromParcel(aParcel);
			mOrigSender = UsdRequestAddress.CREATOR.createFromParcel(aParcel);
			
			if(mDestAddr == null || mOrigSender == null) {
				throw new UniteFormatException("missing required address");
			}
			
			// For example, 0x0402 means a response address and then a logging int follow, with no
			// lists, statuses or requirement.
			int optional_bits = aParcel.readInt();
			
			if((optional_bits & PARCEL_OPTIONAL_EXCLUDED_ADDR_BIT) != 0) {
				mExcludedAddrList = aParcel.createTypedArrayList(UniteAddress.CREATOR);
			}
			if((optional_bits & PARCEL_OPTIONAL_RESP_ADDR_BIT) != 0) {
				mRespAddr = UniteAddress.CREATOR.createFromParcel(aParcel);
			}
			if((optional_bits & PARCEL_OPTIONAL_HISTORY_DEST_ADDR_BIT) != 0) {
				mHistoryDestAddrList = aParcel.createTypedArrayList(UsdDestinationAddress.CREATOR);
			}
			// each supported delivery status value (1, 2, 4, 8, 16, 32) has its own bit
			if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_MASK) != 0) {
				// The set is created only when at least one status bit is present, so reading
				// never produces an empty set.
				mDeliveryStatusSupportSet = new HashSet<Integer>();
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_ACCEPTANCE_BIT) != 0) {
					mDeliveryStatusSupportSet.add(1);
				}
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_TRYING_BIT) != 0) {
					mDeliveryStatusSupportSet.add(2);
				}
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_COMPLETION_BIT) != 0) {
					mDeliveryStatusSupportSet.add(4);
				}
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_REDIRECTION_BIT) != 0) {
					mDeliveryStatusSupportSet.add(8);
				}
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_AVAILABILITY_BIT) != 0) {
					mDeliveryStatusSupportSet.add(16);
				}
				if((optional_bits & PARCEL_OPTIONAL_DELIV_SUPP_DELIV_RECEIPT_BIT) != 0) {
					mDeliveryStatusSupportSet.add(32);
				}
			}
			if((optional_bits & PARCEL_OPTIONAL_DELIVERY_REQUIREMENT_BIT) != 0) {
				mDeliveryRequirement = UsdDeliveryRequirement.CREATOR.createFromParcel(aParcel);
			}
			if((optional_bits & PARCEL_OPTIONAL_LOGGING_BIT) != 0) {
				int logging = aParcel.readInt();
				// An out-of-range value throws here, and the exception leaves the constructor
				// after the finally block runs.
				validateLogging(logging);
				mLogging = logging;
			}
		}
		finally {
			aHelper.endReadParcel(aParcel);
		}
	}

	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags) {
		// Starts a fresh ParcelHelper for a top-level write.
		writeToParcel(aParcel, aFlags, new ParcelHelper());	
	}

	
	@Override
	public void writeToParcel(Parcel aParcel, int aFlags, ParcelHelper aHelper) {
		super.writeToParcel(aParcel, aFlags, aHelper);
		
		aHelper.startWriteParcel(aParcel);
		
		// Nested parts get their own fresh helper instead of the caller's aHelper.
		ParcelHelper helper = new ParcelHelper();
		
		mDestAddr.writeToParcel(aParcel, aFlags, helper);
		mOrigSender.writeToParcel(aParcel, aFlags, helper);

		// The flag word must be complete before any optional payload is written, because the
		// reader needs it first to know what follows.
		int optional_bits = 0;
		
		if(mExcludedAddrList != null)
			optional_bits |= PARCEL_OPTIONAL_EXCLUDED_ADDR_BIT;
		
		if(mRespAddr != null)
			optional_bits |= PARCEL_OPTIONAL_RESP_ADDR_BIT;
		
		if(mHistoryDestAddrList != null)
			optional_bits |= PARCEL_OPTIONAL_HISTORY_DEST_ADDR_BIT;

		if(mDeliveryStatusSupportSet != null) {
			// Maps status v to bit v << 3, so 1 gives 0x0008 and 32 gives 0x0100; the set {1, 4}
			// gives 0x0008 | 0x0020 = 0x0028. Unlisted values set no bit.
			for(int s : mDeliveryStatusSupportSet) {
				switch(s) {
				case 1:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_ACCEPTANCE_BIT;
					break;
				case 2:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_TRYING_BIT;
					break;
				case 4:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_COMPLETION_BIT;
					break;
				case 8:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_REDIRECTION_BIT;
					break;
				case 16:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_AVAILABILITY_BIT;
					break;
				case 32:
					optional_bits |= PARCEL_OPTIONAL_DELIV_SUPP_DELIV_RECEIPT_BIT;
					break;
				}
			}
		}
		
		if(mDeliveryRequirement != null)
			optional_bits |= PARCEL_OPTIONAL_DELIVERY_REQUIREMENT_BIT;
		
		if(mLogging != Logging.NOT_SET)
			optional_bits |= PARCEL_OPTIONAL_LOGGING_BIT;
		
		aParcel.writeInt(optional_bits);

		// Payloads follow the same order the reader uses: excluded list, response address, history
		// list, requirement, logging int. Statuses need no payload because their bits carry them.
		if(mExcludedAddrList != null)
			aParcel.writeTypedList(mExcludedAddrList);
		if(mRespAddr != null)
			mRespAddr.writeToParcel(aParcel, aFlags, helper);
		if(mHistoryDestAddrList != null)
			aParcel.writeTypedList(mHistoryDestAddrList);
		if(mDeliveryRequirement != null)
			mDeliveryRequirement.writeToParcel(aParcel, aFlags, helper);
		if(mLogging != Logging.NOT_SET)
			aParcel.writeInt(mLogging);
		
		aHelper.endWriteParcel(aParcel);
	}
	
	
	/**
	 * Returns null instead of throwing when the parcel holds invalid data, such as a missing
	 * address or a bad logging value.
	 */
	public static final Parcelable.Creator<UsdRequest> CREATOR = new Parcelable.Creator<UsdRequest>() {

		@Override
		public UsdRequest createFromParcel(Parcel aParcel) {
			UsdRequest usdRequest = null;
			
			try {
				usdRequest = new UsdRequest(aParcel, new ParcelHelper());
			} catch (UniteFormatException e) {
			}

			return usdRequest;
		}

		@Override
		public UsdRequest[] newArray(int aSize) {
			return new UsdRequest[aSize];
		}
	};

	/**
	 * 0 marks an unset option and is never written to a parcel; valid options run from MIN_VALUE
	 * to MAX_VALUE.
	 */
	public static final class Logging {
		public static final int NOT_SET = 0;
		public static final int NONE = 1;
		public static final int TRACE = 2;
		public static final int ONLY_ON_SUCCESS = 3;
		
		static final int MIN_VALUE = NONE;
		static final int MAX_VALUE = ONLY_ON_SUCCESS;
	}
	
}
