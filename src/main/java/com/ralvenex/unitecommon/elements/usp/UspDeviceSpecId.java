/*
 * Holds a device identifier string and its type, which is MAC or IPEI. Instances come only from
 * the two factory methods, which check the content pattern before the private constructor checks
 * the length and the type range. writeToParcel writes the content, then an optional-field mask,
 * then the type only when it is set, all between the helper's start and end calls. The parcel
 * constructor reads these back in the same order. CREATOR discards format errors and returns null
 * instead of an instance.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UspDeviceSpecId implements ParcelHelper.ExtendedParcelable, UniteElement
{
	/**
	 * MAC content must be exactly twelve hexadecimal digits in either case, with nothing before or
	 * after them.
	 */
	private static final String CONTENT_MAC_REGEXP = "^[0-9a-fA-F]{12}$";
	/**
	 * IPEI content must be exactly twelve decimal digits.
	 */
	private static final String CONTENT_IPEI_REGEXP = "^\\d{12}$";	
	
	private static final int STRING_MIN_LENGTH = 1;
	private static final int STRING_MAX_LENGTH = 255;
	
	private static final int TYPE_MIN = 1;
	private static final int TYPE_MAX = 2;

	/**
	 * Bit in the optionals mask that says a type int follows the mask in the parcel.
	 */
	private static final int OPTIONAL_TYPE = 0x01;

	private String mContent;
	private int mType;
	
	/**
	 * setContent runs first, so a length failure is reported before the type is checked.
	 */
	private UspDeviceSpecId(String content, int type) throws UniteFormatException
	{
		setContent(content);
		setType(type);
	}
	
	/**
	 * Null content throws NullPointerException from matches rather than UniteFormatException.
	 */
	public static UspDeviceSpecId createMacDeviceSpecId(String content) throws UniteFormatException
	{
		UspDeviceSpecId result;
		if (!content.matches(CONTENT_MAC_REGEXP))
			throw new UniteFormatException("Invalid value: %s.", content);
		result = new UspDeviceSpecId(content, Type.MAC);
		return result;
	}

	public static UspDeviceSpecId createIpeiDeviceSpecId(String content) throws UniteFormatException
	{
		UspDeviceSpecId result;
		if (!content.matches(CONTENT_IPEI_REGEXP))
			throw new UniteFormatException("Invalid value: %s.", content);
		result = new UspDeviceSpecId(content, Type.IPEI);
		return result;
	}

	/**
	 * Fields are read in the order writeToParcel wrote them. If the mask bit is clear, mType stays
	 * 0 (Type.NOT_SET). A type outside 1..2 in the parcel throws, and endReadParcel still runs in
	 * finally.
	 */
	protected UspDeviceSpecId(Parcel in, ParcelHelper helper) throws UniteFormatException
	{
		helper.startReadParcel(in);
		try
		{
			setContent(in.readString());
			int optionals = in.readInt();
			if ((optionals & OPTIONAL_TYPE) != 0)
				setType(in.readInt());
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
		dest.writeString(mContent);
		// The mask goes before the type so the reader knows whether another int follows. An unset
		// type writes mask 0 and nothing after it.
		dest.writeInt((mType != Type.NOT_SET) ? OPTIONAL_TYPE : 0);
		if (mType != Type.NOT_SET)
			dest.writeInt(mType);
		helper.endWriteParcel(dest);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	
	public String getContent()
	{
		return mContent;
	}
	
	private void setContent(String content) throws UniteFormatException
	{
		// Accepts 1 to 255 characters inclusive. A null value throws NullPointerException.
		if (content.length() < STRING_MIN_LENGTH || content.length() > STRING_MAX_LENGTH)
			throw new UniteFormatException("Invalid value: %s.", content);
		mContent = content;
	}
	
	public int getType()
	{
		return mType;
	}
	
	private void setType(int type) throws UniteFormatException
	{
		// Accepts only 1 (MAC) or 2 (IPEI), so NOT_SET can never be assigned here; it remains only
		// as the int default.
		if (type < TYPE_MIN || type > TYPE_MAX)
			throw new UniteFormatException("Invalid value: %d.", type);
		mType = type;
	}
	
	public boolean hasType()
	{
		return mType != Type.NOT_SET;
	}
	
	
	public static final class Type
	{
		public static final int NOT_SET = 0;
		public static final int MAC = 1;
		public static final int IPEI = 2;
	}

	public static final Parcelable.Creator<UspDeviceSpecId> CREATOR = new Parcelable.Creator<UspDeviceSpecId>()
	{
		@Override
		public UspDeviceSpecId[] newArray(int size)
		{
			return new UspDeviceSpecId[size];
		}

		@Override
		public UspDeviceSpecId createFromParcel(Parcel source)
		{
			// Stays null when the parcel data fails validation, because the exception is caught
			// and dropped; callers must check for null.
			UspDeviceSpecId result = null;
			try
			{
				result = new UspDeviceSpecId(source, new ParcelHelper());
			}
			catch (UniteFormatException e)
			{
			}
			return result;
		}
	};
}
