/*
 * Describes one file in a delete exchange. It has a required name of 1..200 characters, a required
 * owner of 1..100 characters, an optional status code and an optional state. Status and state use
 * 0 to mean not set. writeToParcel writes the name and owner, then a bitmask of which optional
 * values are present, then only those values, status before state. The parcel constructor reads
 * the mask and exactly those values, passing each through its setter. Out-of-range data therefore
 * raises UniteFormatException, and CREATOR then yields null.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UspFileDeleteFileItem implements ParcelHelper.ExtendedParcelable, UniteElement
{
	private static final int NAME_MIN_LENGTH = 1;
	private static final int NAME_MAX_LENGTH = 200;
	
	private static final int OWNER_MIN_LENGTH = 1;
	private static final int OWNER_MAX_LENGTH = 100;

	/**
	 * Bits in the optionals mask. A mask of 3 means both status and state follow; a mask of 2
	 * means only state follows.
	 */
	private static final int OPTIONAL_STATUS = 0x01;
	private static final int OPTIONAL_STATE = 0x02;

	private String mName;
	private String mOwner;
	private int mStatus;
	private int mState;
	
	/**
	 * A null name or owner throws NullPointerException from length() rather than
	 * UniteFormatException.
	 */
	public UspFileDeleteFileItem(String name, String owner)
			throws UniteFormatException
	{
		setName(name);
		setOwner(owner);
	}
	
	protected UspFileDeleteFileItem(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		helper.startReadParcel(in);
		try
		{
			setName(in.readString());
			setOwner(in.readString());
			int optionals = in.readInt();
			// Status must be read before state because writeToParcel writes it first; reading them
			// the other way round would put each value into the wrong field.
			if ((optionals & OPTIONAL_STATUS) != 0)
				setStatus(in.readInt());
			if ((optionals & OPTIONAL_STATE) != 0)
				setState(in.readInt());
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
		dest.writeString(mName);
		dest.writeString(mOwner);
		// For example, status 404 with state unset gives 0x01 | 0 = 1, so exactly one int follows
		// the mask.
		int optionals =
				((mStatus != Status.NOT_SET) ? OPTIONAL_STATUS : 0) |
				((mState != State.NOT_SET) ? OPTIONAL_STATE : 0);
		dest.writeInt(optionals);
		if (mStatus != Status.NOT_SET)
			dest.writeInt(mStatus);
		if (mState != State.NOT_SET)
			dest.writeInt(mState);
		helper.endWriteParcel(dest);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public String getName()
	{
		return mName;
	}
	
	private void setName(String name) throws UniteFormatException
	{
		if (name.length() < NAME_MIN_LENGTH || name.length() > NAME_MAX_LENGTH)
			throw new UniteFormatException("Invalid name: %s.", name);
		mName = name;
	}

	public String getOwner()
	{
		return mOwner;
	}
	
	private void setOwner(String owner) throws UniteFormatException
	{
		if (owner.length() < OWNER_MIN_LENGTH || owner.length() > OWNER_MAX_LENGTH)
			throw new UniteFormatException("Invalid owner: %s.", owner);
		mOwner = owner;
	}
	
	public int getStatus()
	{
		return mStatus;
	}
	
	/**
	 * Accepts only 200..299 or 400..499. Because 0 (NOT_SET) is rejected, a status cannot be
	 * cleared once it is set.
	 */
	public void setStatus(int status) throws UniteFormatException
	{
		if (!Status.isSuccess(status) && !Status.isError(status))
			throw new UniteFormatException("Invalid status: %d.", status);
		mStatus = status;
	}

	public boolean hasStatus()
	{
		return mStatus != Status.NOT_SET;
	}
	
	/**
	 * An unset state reads as ACTIVE while hasState still returns false, so use hasState to tell
	 * the default from an explicit ACTIVE.
	 */
	public int getState()
	{
		int result = mState;
		if (result == State.NOT_SET)
			result = State.ACTIVE;
		return result;
	}
	
	public void setState(int state) throws UniteFormatException
	{
		// Accepts only 1 or 2; for example, 0 or 3 throws.
		if (state < State.MIN || state > State.MAX)
			throw new UniteFormatException("Invalid state: %d.", state);
		mState = state;
	}

	public boolean hasState()
	{
		return mState != State.NOT_SET;
	}
	

	/**
	 * Splits status codes into a success band of 200..299 and an error band of 400..499. The named
	 * constants lie inside those bands, but setStatus accepts any value within a band.
	 */
	public static final class Status
	{
		public static final int NOT_SET = 0;
		
		public static final int SUCCESS_OK = 200;
		private static final int SUCCESS_MIN = 200;
		private static final int SUCCESS_MAX = 299;
		
		public static final int ERROR_NOT_PERMITTED = 400;
		public static final int ERROR_FILE_NOT_FOUND = 404;
		private static final int ERROR_MIN = 400;
		private static final int ERROR_MAX = 499;
		
		public static boolean isSuccess(int status)
		{
			return SUCCESS_MIN <= status && status <= SUCCESS_MAX;
		}
		
		public static boolean isError(int status)
		{
			return ERROR_MIN <= status && status <= ERROR_MAX;
		}
	}
	
	public static final class State
	{
		public static final int NOT_SET = 0;
		
		public static final int ACTIVE = 1;
		/**
		 * MIN and MAX are the bounds setStatus' sibling setState checks, so they must stay equal
		 * to the lowest and highest named states.
		 */
		static final int MIN = 1;
		
		public static final int INACTIVE = 2;
		static final int MAX = 2;
	}

	public static final Parcelable.Creator<UspFileDeleteFileItem> CREATOR = new Parcelable.Creator<UspFileDeleteFileItem>()
	{
		@Override
		public UspFileDeleteFileItem[] newArray(int size)
		{
			return new UspFileDeleteFileItem[size];
		}

		@Override
		public UspFileDeleteFileItem createFromParcel(Parcel source)
		{
			// Stays null when the parcel data fails validation.
			UspFileDeleteFileItem result = null;
			try
			{
				result = new UspFileDeleteFileItem(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
}
