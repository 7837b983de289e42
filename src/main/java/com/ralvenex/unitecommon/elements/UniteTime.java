/*
 * Holds a timestamp string in the yy:MM:dd:kk:mm:ss layout, checked by parsing it with one shared
 * formatter, and converts it to and from Date. Equality and hashing use the string, and the Parcel
 * form is that string between ParcelHelper start and end markers.
 */
package com.ralvenex.unitecommon.elements;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UniteTime implements ParcelHelper.ExtendedParcelable {
	
	/**
	 * SimpleDateFormat is not thread-safe, so each use below locks on this instance; kk gives
	 * hours 1 to 24.
	 */
	private static final SimpleDateFormat UNITE_DATE_FORMATTER = new SimpleDateFormat("yy:MM:dd:kk:mm:ss",Locale.US);
	private String mTimeString;
	
	/**
	 * Constructor
	 * @param timeString - time stamp
	 * @throws UniteFormatException - missing time stamp
	 */
	public UniteTime(String timeString) throws UniteFormatException {
		setTimeString(timeString);
	}
	
	private void setTimeString(String timeString) throws UniteFormatException {
		if (TextUtils.isEmpty(timeString)) {
			throw new UniteFormatException("no time stamp");
		}
		try {
			synchronized (UNITE_DATE_FORMATTER) {
				// The parsed Date is discarded; this only rejects bad text, and default lenient
				// parsing lets out-of-range fields roll over instead of failing.
				UNITE_DATE_FORMATTER.parse(timeString);
			}
		} catch (ParseException e) {
			throw new UniteFormatException("Invalid time format %s", timeString);
		}
		// Assigned only after both checks pass, so a rejected string leaves any earlier value in
		// place.
		mTimeString = timeString;
	}
	
	/**
	 * Constructor from Java Date
	 * @param date - Java Date
	 */
	public UniteTime(Date date) {
		synchronized (UNITE_DATE_FORMATTER) {
			mTimeString = UNITE_DATE_FORMATTER.format(date);
		}
	}
	
	/**
	 * Retrieves time stamp as UNITE string (yy:MM:dd:kk:mm:ss)
	 */
	@Override
	public String toString() {
		return mTimeString;
	}
	
	/**
	 * Converts UNITE time to Java Date
	 * @return Java date or null if UNITE time is invalid
	 */
	public Date toDate() {
		Date date = null;
		try {
			synchronized (UNITE_DATE_FORMATTER) {
				date = UNITE_DATE_FORMATTER.parse(mTimeString);
			}
		} catch (java.text.ParseException e) {}
		
		// Null when parsing mTimeString fails.
		return date;
	}
	
	@Override
	public int hashCode() {
		return mTimeString.hashCode();
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		} else if (object instanceof UniteTime) {
			UniteTime other = UniteTime.class.cast(object);
			return mTimeString.equals(other.mTimeString);
		} else {
			return false;
		}
	}
	
	public UniteTime(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
		parcelHelper.startReadParcel(in);
		try {
			// A null string from the Parcel fails the empty check; finally still runs
			// endReadParcel so the helper's read state is closed on failure.
			setTimeString(in.readString());
		} finally {
			parcelHelper.endReadParcel(in);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest, flags, new ParcelHelper());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
		parcelHelper.startWriteParcel(dest);
		// Must match the single readString in the Parcel constructor.
		dest.writeString(mTimeString);
		parcelHelper.endWriteParcel(dest);
	}
	
	public static final Parcelable.Creator<UniteTime> CREATOR = new Parcelable.Creator<UniteTime>() {
		@Override
		public UniteTime createFromParcel(Parcel in) {
			UniteTime time = null;
			try {
				time = new UniteTime(in, new ParcelHelper());
			} catch (UniteFormatException e) {
			}
			// Null when the stored timestamp fails validation, since the exception is swallowed.
			return time;
		}

		@Override
		public UniteTime[] newArray(int size) {
			return new UniteTime[size];
		}
	};
}
