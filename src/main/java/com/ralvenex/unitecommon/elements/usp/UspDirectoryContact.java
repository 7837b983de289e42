/*
 * Models a contact with an optional first name, an optional last name and a list of phone numbers,
 * each limited to 1..255 characters. A null name means the name is absent. Phone numbers are
 * appended one at a time, and the list is created on the first add. writeToParcel writes the first
 * name, the last name, then the string list, between the helper's start and end calls, and the
 * parcel constructor reads them in that order. CREATOR returns null when parcel contents fail
 * validation.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

import java.util.ArrayList;
import java.util.List;

public class UspDirectoryContact implements ParcelHelper.ExtendedParcelable, UniteElement
{
	/**
	 * A UniteFormatException while reading is swallowed, and createFromParcel returns null.
	 */
	public static final Parcelable.Creator<UspDirectoryContact> CREATOR = new Parcelable.Creator<UspDirectoryContact>()
	{
		@Override
		public UspDirectoryContact[] newArray(int size)
		{
			return new UspDirectoryContact[size];
		}

		@Override
		public UspDirectoryContact createFromParcel(Parcel source)
		{
			UspDirectoryContact result = null;
			try
			{
				result = new UspDirectoryContact(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
	
	private static final int STRING_MIN_LENGTH = 1;
	private static final int STRING_MAX_LENGTH = 255;
	
	private String mFirstName;
	private String mLastName;
	/**
	 * Null until the first addPhoneNumber call, except after reading from a parcel, which always
	 * creates a list that may be empty.
	 */
	private List<String> mPhoneNumbers;
	
	
	public UspDirectoryContact()
	{
	}

	protected UspDirectoryContact(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		helper.startReadParcel(in);
		try
		{
			// Names go through the setters, so a parcel name of zero length or over 255 characters
			// throws, while a null name is accepted.
			setFirstName(in.readString());
			setLastName(in.readString());
			mPhoneNumbers = new ArrayList<String>();
			in.readStringList(mPhoneNumbers);
		}
		finally
		{
			helper.endReadParcel(in);
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		writeToParcel(dest, flags, new ParcelHelper());
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
	{
		helper.startWriteParcel(dest);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeStringList(mPhoneNumbers);
		helper.endWriteParcel(dest);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}


	public String getFirstName()
	{
		return mFirstName;
	}
	
	public void setFirstName(String firstName) throws UniteFormatException
	{
		// Null is allowed and clears the name. Otherwise the length must be 1..255, so a
		// zero-length name is rejected.
		if (firstName != null
				&& (firstName.length() < STRING_MIN_LENGTH || firstName.length() > STRING_MAX_LENGTH))
			throw new UniteFormatException("Invalid first name: %s.", firstName);
		mFirstName = firstName;
	}
	
	public boolean hasFirstName()
	{
		return mFirstName != null;
	}

	public String getLastName()
	{
		return mLastName;
	}
	
	public void setLastName(String lastName) throws UniteFormatException
	{
		if (lastName != null
				&& (lastName.length() < STRING_MIN_LENGTH || lastName.length() > STRING_MAX_LENGTH))
			throw new UniteFormatException("Invalid last name: %s.", lastName);
		mLastName = lastName;
	}

	public boolean hasLastName()
	{
		return mLastName != null;
	}
	
	/**
	 * Returns the stored list itself, not a copy, or null when no number was added and the contact
	 * was not read from a parcel.
	 */
	public Iterable<String> getPhoneNumberIterable()
	{
		return mPhoneNumbers;
	}

	public void addPhoneNumber(String phoneNumber) throws UniteFormatException
	{
		// Unlike the names, a null number is rejected here.
		if (phoneNumber == null || phoneNumber.length() < STRING_MIN_LENGTH || phoneNumber.length() > STRING_MAX_LENGTH)
			throw new UniteFormatException("Invalid phone number: %s.", phoneNumber);
		if (mPhoneNumbers == null)
			mPhoneNumbers = new ArrayList<String>();
		mPhoneNumbers.add(phoneNumber);
	}
	
	public boolean hasPhoneNumbers()
	{
		// Returns false for both a null list and an empty one.
		return mPhoneNumbers != null && mPhoneNumbers.size() > 0;
	}
}
