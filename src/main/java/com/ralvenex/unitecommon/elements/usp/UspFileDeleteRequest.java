/*
 * Adds the list of file items to delete to the common UspMessage fields. The public constructor
 * requires a non-empty list. The parcel constructor lets the superclass read its fields, then
 * rebuilds the list with UspFileDeleteFileItem.CREATOR, and writeToParcel writes in that same
 * order. USP_CREATOR yields null when reading throws UniteFormatException.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.List;

public class UspFileDeleteRequest extends UspMessage
{
	public static final String MESSAGE_CLASS_NAME = "fileDeleteRequest";
	private List<UspFileDeleteFileItem> mFileItems;
	
	public UspFileDeleteRequest(List<UspFileDeleteFileItem> fileItems)
			throws UniteFormatException
	{
		setFileItems(fileItems);
	}
	
	@Override
	public String getMessageClassName()
	{
		return MESSAGE_CLASS_NAME;
	}

	protected UspFileDeleteRequest(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		super(in, helper);
		helper.startReadParcel(in);
		try
		{
			// This read bypasses setFileItems, so an empty list from a parcel is kept, and an item
			// that failed validation appears as a null element.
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

	public static final Parcelable.Creator<UspFileDeleteRequest> USP_CREATOR = new Parcelable.Creator<UspFileDeleteRequest>()
	{
		@Override
		public UspFileDeleteRequest[] newArray(int size)
		{
			return new UspFileDeleteRequest[size];
		}

		@Override
		public UspFileDeleteRequest createFromParcel(Parcel source)
		{
			UspFileDeleteRequest result = null;
			try
			{
				result = new UspFileDeleteRequest(source, new ParcelHelper());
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
	 * Both null and empty lists throw. The caller's list is stored without copying, so later
	 * changes to it show up here.
	 */
	private void setFileItems(List<UspFileDeleteFileItem> fileItems) throws UniteFormatException
	{
		if (fileItems == null || fileItems.isEmpty())
			throw new UniteFormatException(
					"Must supply at least one FileItem.");
		mFileItems = fileItems;
	}
}
