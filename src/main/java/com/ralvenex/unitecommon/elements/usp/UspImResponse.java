/*
 * Builds a reply to a UspIm and carries it across Android Parcels. The public constructor takes
 * the usp id, an optional priority and the log id from the request. Setters then validate the
 * response data and update status before storing them. Serialization writes the superclass state
 * first, then a bitmask of which optional fields are present, then only those fields in a fixed
 * order. The parcel constructor reads them back in the same order through the same validating
 * setters, so an out-of-range value aborts the read.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspImResponse extends UspMessage {

	public static final String MESSAGE_CLASS_NAME = "imResponse";

	/**
	 * setUpdateStatus accepts only MIN_VALUE..MAX_VALUE, and with both at 1, FAILED is the only
	 * value it can store; NOT_SET (0) is just the field's initial value.
	 */
	public static final class UpdateStatus {
		static final int MIN_VALUE = 1;
		static final int MAX_VALUE = 1;

		static final public int NOT_SET = 0;
		static final public int FAILED = 1;
	}

	private String mResponseData;
	private String mPromptData;
	private int mPriority;
	private int mUpdateStatus;

	/**
	 * Priority is copied only when the request has one, so an unset request priority leaves this
	 * reply unset and getPriority falls back to its default.
	 */
	public UspImResponse(UspIm uspIm) throws UniteFormatException {
		if (uspIm == null)
			throw new UniteFormatException("Missing UspIm");

		setUspId(uspIm.getUspId());
		if (uspIm.hasPriority())
			this.setPriority(uspIm.getPriority());
		this.copyLogIdFrom(uspIm);
	}

	@Override
	public String getMessageClassName() {
		return MESSAGE_CLASS_NAME;
	}

	public boolean hasResponseData() {
		return mResponseData != null && !mResponseData.isEmpty();
	}

	public String getResponseData() {
		// An empty string counts as absent and is returned as null.
		return hasResponseData() ? mResponseData : null;
	}

	/**
	 * Null passes the check and removes any stored data, which hasResponseData then reports as
	 * absent.
	 */
	public void setResponseData(String responseData) throws UniteFormatException {
		// response data must be 1 to 255 characters long
		if (responseData != null && (responseData.isEmpty() || responseData.length() > 255))
			throw new UniteFormatException("Invalid Im response data length %d.", responseData.length());
		mResponseData = responseData;
	}

	/**
	 * Keeps the current response data when the option carries none; otherwise the option's data
	 * goes through the same 1..255 length check.
	 */
	public void setOnSelectedResponseData(UspImOption selectedOption) throws UniteFormatException {
		if (selectedOption == null)
			throw new UniteFormatException("Missing selected Im option.");
		if (selectedOption.hasDataResponse())
			setResponseData(selectedOption.getDataResponse());
	}

	public boolean hasPromptData() {
		return mPromptData != null;
	}

	public String getPromptData() {
		return mPromptData;
	}

	public void setPromptData(String promptData) {
		mPromptData = promptData;
	}

	public boolean hasPriority() {
		return mPriority > 0;
	}

	public int getPriority() {
		// 6 is the default priority when none has been set
		return (mPriority <= 0 ? 6 : mPriority);
	}

	/**
	 * Private, so a priority can only come from the source UspIm or from a parcel, and both paths
	 * are range-checked here.
	 */
	private void setPriority(int priority) throws UniteFormatException {
		if (priority < 1 || priority > 9)
			throw new UniteFormatException("Invalid priority %d", priority);
		mPriority = priority;
	}

	public boolean hasUpdateStatus() {
		return mUpdateStatus != 0;
	}

	public int getUpdateStatus() {
		return mUpdateStatus;
	}

	public void setUpdateStatus(int updateStatus) throws UniteFormatException {
		if (updateStatus < UpdateStatus.MIN_VALUE || updateStatus > UpdateStatus.MAX_VALUE)
			throw new UniteFormatException("Invalid update status %d", updateStatus);
		mUpdateStatus = updateStatus;
	}

	/**
	 * One bit per optional field in the parcel mask; a field's value follows the mask only when
	 * its bit is set.
	 */
	private static final int PARCEL_OPTIONAL_RESPONSE_DATA_BIT = 0x1 << 0;
	private static final int PARCEL_OPTIONAL_PROMPT_DATA_BIT = 0x1 << 1;
	private static final int PARCEL_OPTIONAL_PRIORITY_BIT = 0x1 << 2;
	private static final int PARCEL_OPTIONAL_UPDATE_STATUS_BIT = 0x1 << 3;

	/**
	 * Must mirror writeToParcel: superclass fields first, then the mask, then each present field
	 * in bit order. Values pass through the setters, so a parcelled priority of 12 throws
	 * UniteFormatException, and endReadParcel still runs in the finally block.
	 */
	protected UspImResponse(Parcel source, ParcelHelper ph) throws UniteFormatException {
		super(source, ph);
		ph.startReadParcel(source);
		try {
			int parcelOptionals = source.readInt();
			if ((parcelOptionals & PARCEL_OPTIONAL_RESPONSE_DATA_BIT) != 0)
				setResponseData(source.readString());
			if ((parcelOptionals & PARCEL_OPTIONAL_PROMPT_DATA_BIT) != 0)
				setPromptData(source.readString());
			if ((parcelOptionals & PARCEL_OPTIONAL_PRIORITY_BIT) != 0)
				setPriority(source.readInt());
			if ((parcelOptionals & PARCEL_OPTIONAL_UPDATE_STATUS_BIT) != 0)
				setUpdateStatus(source.readInt());
		} finally {
			ph.endReadParcel(source);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest, flags, new ParcelHelper());
	}

	@Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper ph) {
		super.writeToParcel(dest, flags, ph);
		ph.startWriteParcel(dest);

		// Example: response data "OK" and priority 3 give mask 0x1 | 0x4 = 5, followed by the
		// string "OK" and then the int 3.
		int parcelOptionals = 0x0;
		if (hasResponseData())
			parcelOptionals |= PARCEL_OPTIONAL_RESPONSE_DATA_BIT;
		if (mPromptData != null)
			parcelOptionals |= PARCEL_OPTIONAL_PROMPT_DATA_BIT;
		if (mPriority > 0)
			parcelOptionals |= PARCEL_OPTIONAL_PRIORITY_BIT;
		if (mUpdateStatus > 0)
			parcelOptionals |= PARCEL_OPTIONAL_UPDATE_STATUS_BIT;
		dest.writeInt(parcelOptionals);

		if (hasResponseData())
			dest.writeString(mResponseData);
		if (mPromptData != null)
			dest.writeString(mPromptData);
		if (mPriority > 0)
			dest.writeInt(mPriority);
		if (mUpdateStatus > 0)
			dest.writeInt(mUpdateStatus);

		ph.endWriteParcel(dest);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<UspImResponse> USP_CREATOR = new Parcelable.Creator<UspImResponse>() {

		// Returns null instead of throwing when the parcel holds a value the setters reject.
		public UspImResponse createFromParcel(Parcel source) {
			UspImResponse uspImResponse = null;
			try {
				uspImResponse = new UspImResponse(source, new ParcelHelper());
			} catch (UniteFormatException e) {
				// do nothing
			}
			return uspImResponse;
		}

		public UspImResponse[] newArray(int size) {
			return new UspImResponse[size];
		}
	};

}
