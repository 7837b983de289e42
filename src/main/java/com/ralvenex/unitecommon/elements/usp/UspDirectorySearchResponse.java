/*
 * Carries a list of contacts and an optional total result count, where -1 means unknown. The
 * public constructor requires a non-null list and validates the count. setResults stores a copy of
 * the list it is given, while the constructor keeps the caller's list. writeToParcel writes the
 * superclass fields, then the count and the typed contact list in their own helper frame. The
 * parcel constructor assigns the count directly and rebuilds the list.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

public class UspDirectorySearchResponse extends UspMessage
{
	public static final String MESSAGE_CLASS_NAME = "directorySearchResponse";
	/**
	 * Sentinel for an absent total. It is an int, but comparing it with the long field still
	 * matches -1.
	 */
	public static final int TOTAL_NUMBER_OF_RESULTS_UNKNOWN = -1;
	private static final long MAX_NUMBER_OF_RESULTS_VALUE = 4294967295L;
	
	private long mTotalNumberOfResults = TOTAL_NUMBER_OF_RESULTS_UNKNOWN;
	private List<UspDirectoryContact> mResults;
	
	private static void validateTotalNumberOfResults(long totalNumberOfResults) throws UniteFormatException
	{
		// -1 passes as unknown. Any other value must lie in 0..4294967295, so -2 or 4294967296
		// throws.
		if ((totalNumberOfResults != TOTAL_NUMBER_OF_RESULTS_UNKNOWN)
				&& ((totalNumberOfResults < 0) || (totalNumberOfResults > MAX_NUMBER_OF_RESULTS_VALUE)))
			throw new UniteFormatException(
					"Invalid total number of results value: %d",
					totalNumberOfResults);
	}
	
	public UspDirectorySearchResponse(List<UspDirectoryContact> results, long totalNumberOfResults)
			throws UniteFormatException
	{
		// An empty list is accepted; only null is rejected.
		if (results == null)
			throw new UniteFormatException("A directory search result must be provided.");
		validateTotalNumberOfResults(totalNumberOfResults);
		mResults = results;
		mTotalNumberOfResults = totalNumberOfResults;
	}
	
	protected UspDirectorySearchResponse(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		super(in, helper);
		helper.startReadParcel(in);
		try
		{
			mTotalNumberOfResults = in.readLong();
			// Each element is rebuilt with UspDirectoryContact.CREATOR, so a contact whose data
			// fails validation comes back as a null element.
			mResults = in.createTypedArrayList(UspDirectoryContact.CREATOR);
		}
		finally
		{
			helper.endReadParcel(in);
		}
	}

	@Override
	public String getMessageClassName()
	{
		return MESSAGE_CLASS_NAME;
	}

	public boolean hasTotalNumberOfResults()
	{
		// Returns true for any value other than -1, including 0.
		return TOTAL_NUMBER_OF_RESULTS_UNKNOWN != mTotalNumberOfResults;
	}

	public long getTotalNumberOfResults()
	{
		return mTotalNumberOfResults;
	}

	public boolean hasResults()
	{
		return mResults != null && mResults.size() > 0;
	}
	
	public Iterable<UspDirectoryContact> getResultIterable()
	{
		// Returns the stored list itself, which is null after setResults(null).
		return mResults;
	}
	
	/**
	 * A non-null list is copied, so later changes to the caller's list are not seen here. Null
	 * clears the results, and hasResults then reports false.
	 */
	public void setResults(List<UspDirectoryContact> results) throws UniteFormatException
	{
		if (results == null)
			mResults = null;
		else
			mResults = new ArrayList<UspDirectoryContact>(results);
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
		dest.writeLong(mTotalNumberOfResults);
		dest.writeTypedList(mResults);
		helper.endWriteParcel(dest);
	}
	
	/**
	 * Returns null when the parcel constructor throws UniteFormatException.
	 */
	public static final Parcelable.Creator<UspDirectorySearchResponse> USP_CREATOR = new Parcelable.Creator<UspDirectorySearchResponse>()
	{
		@Override
		public UspDirectorySearchResponse[] newArray(int size)
		{
			return new UspDirectorySearchResponse[size];
		}

		@Override
		public UspDirectorySearchResponse createFromParcel(Parcel source)
		{
			UspDirectorySearchResponse result = null;
			try
			{
				result = new UspDirectorySearchResponse(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
}
