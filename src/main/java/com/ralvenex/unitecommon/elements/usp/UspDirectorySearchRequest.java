/*
 * Adds an optional contact and a result count to the common UspMessage fields; the count is
 * limited to the unsigned 32-bit range. writeToParcel writes the superclass fields first, then its
 * own count and contact inside a separate helper frame. The parcel constructor reads in the same
 * order. USP_CREATOR turns validation failures into a null result.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspDirectorySearchRequest extends UspMessage
{
	public static final String MESSAGE_CLASS_NAME = "directorySearchRequest";
	/**
	 * 2^32 - 1, the largest unsigned 32-bit value. The count is kept in a long so that this value
	 * fits.
	 */
	private static final long MAX_NUMBER_OF_RESULTS_VALUE = 4294967295L;
	
	private long mNumberOfResults;
	private UspDirectoryContact mContact;
	
	public UspDirectorySearchRequest()
	{
	}
	
	@Override
	public String getMessageClassName()
	{
		return MESSAGE_CLASS_NAME;
	}
	
	public boolean hasContact()
	{
		return mContact != null;
	}
	
	public UspDirectoryContact getContact()
	{
		return mContact;
	}
	
	public void setContact(UspDirectoryContact contact)
	{
		mContact = contact;
	}
	
	/**
	 * Zero counts as not set, so an explicit 0 cannot be told apart from an absent count.
	 */
	public boolean hasNumberOfResults()
	{
		return mNumberOfResults > 0;
	}
	
	public long getNumberOfResults()
	{
		return mNumberOfResults;
	}
	
	public void setNumberOfResults(long numberOfResults) throws UniteFormatException
	{
		// Accepts 0..4294967295; for example, -1 or 4294967296 throws.
		if (numberOfResults < 0 || numberOfResults > MAX_NUMBER_OF_RESULTS_VALUE)
			throw new UniteFormatException("Invalid number of results value: %d", numberOfResults);
		mNumberOfResults = numberOfResults;
	}

	protected UspDirectorySearchRequest(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		// super reads the shared message fields first, which matches the super.writeToParcel call
		// at the start of writeToParcel.
		super(in, helper);
		helper.startReadParcel(in);
		try
		{
			setNumberOfResults(in.readLong());
			// writeParcelable records the class name or a null marker, so a null contact reads
			// back as null.
			mContact = in.readParcelable(UspDirectoryContact.class.getClassLoader());
		}
		finally
		{
			helper.endReadParcel(in);
		}
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		writeToParcel(out, flags, new ParcelHelper());		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
	{
		super.writeToParcel(dest, flags, helper);
		helper.startWriteParcel(dest);
		dest.writeLong(mNumberOfResults);
		dest.writeParcelable(mContact, 0);
		helper.endWriteParcel(dest);
	}
	
	/**
	 * This creator is named USP_CREATOR rather than CREATOR, and it returns null when reading
	 * throws.
	 */
	public static final Parcelable.Creator<UspDirectorySearchRequest> USP_CREATOR = new Parcelable.Creator<UspDirectorySearchRequest>()
	{
		@Override
		public UspDirectorySearchRequest[] newArray(int size)
		{
			return new UspDirectorySearchRequest[size];
		}

		@Override
		public UspDirectorySearchRequest createFromParcel(Parcel source)
		{
			UspDirectorySearchRequest result = null;
			try
			{
				result = new UspDirectorySearchRequest(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
}
