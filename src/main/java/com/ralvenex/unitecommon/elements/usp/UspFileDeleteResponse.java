/*
 * Carries per-item results for a file delete as UspFileDeleteFileItem entries. The public
 * constructor copies the USP id and log id from the given request, then requires a non-empty item
 * list. writeToParcel writes the superclass fields first, then the typed item list in its own
 * helper frame, and the parcel constructor reads them back in that order.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.List;

public class UspFileDeleteResponse extends UspMessage
{
	public static final String MESSAGE_CLASS_NAME = "fileDeleteResponse";
	private List<UspFileDeleteFileItem> mFileItems;
	
	public UspFileDeleteResponse(UspFileDeleteRequest request, List<UspFileDeleteFileItem> fileItems)
			throws UniteFormatException
	{
		// The request must be non-null; a null request throws NullPointerException here, before
		// the items are checked.
		setUspId(request.getUspId());
		copyLogIdFrom(request);
		setFileItems(fileItems);
	}
	
	@Override
	public String getMessageClassName()
	{
		return MESSAGE_CLASS_NAME;
	}

	protected UspFileDeleteResponse(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		super(in, helper);
		helper.startReadParcel(in);
		try
		{
			// This read bypasses setFileItems, so an empty list is accepted, and an invalid item
			// becomes a null element.
			mFileItems = in.createTypedArrayList(UspFileDeleteFileItem.CREATOR);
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
		dest.writeTypedList(mFileItems);
		helper.endWriteParcel(dest);
	}

	/**
	 * Returns null when the parcel constructor throws UniteFormatException.
	 */
	public static final Parcelable.Creator<UspFileDeleteResponse> USP_CREATOR = new Parcelable.Creator<UspFileDeleteResponse>()
	{
		@Override
		public UspFileDeleteResponse[] newArray(int size)
		{
			return new UspFileDeleteResponse[size];
		}

		@Override
		public UspFileDeleteResponse createFromParcel(Parcel source)
		{
			UspFileDeleteResponse result = null;
			try
			{
				result = new UspFileDeleteResponse(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<UspFileDeleteFileItem> getFileItems()
	{
		return mFileItems;
	}
	
	/**
	 * Null or empty lists throw. The given list is kept without copying.
	 */
	private void setFileItems(List<UspFileDeleteFileItem> fileItems) throws UniteFormatException
	{
		if (fileItems == null || fileItems.isEmpty())
			throw new UniteFormatException(
					"Must supply at least one FileItem.");
		mFileItems = fileItems;
	}
}
