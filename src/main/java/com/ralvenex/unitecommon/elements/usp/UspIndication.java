/*
 * Holds the optional settings of an indication (code, intensity, colour, repetition, URIs and a
 * break-through flag) and moves them through Android Parcels. Each int field has three states,
 * kept apart by sentinel values: not set, explicitly cleared, or a validated value. The getters
 * substitute a default for the first two states. updateFrom merges another indication over this
 * one and skips only fields in the not-set state, so cleared markers carry over. writeToParcel
 * records in a bitmask which fields are set or cleared and writes only the set values; the parcel
 * constructor decodes the mask and replays the matching setters and clear methods.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

import java.util.ArrayList;
import java.util.List;

public class UspIndication implements UniteElement, ParcelHelper.ExtendedParcelable {

	/**
	 * NOT_SET (0) is the field's initial value and CLEAR (-1) marks an explicit clear;
	 * setIntensity accepts only 1..7, so neither sentinel can be stored through it.
	 */
	public static final class Intensity {
		public static final int MAX = 7;
		public static final int HIGH = 6;
		public static final int MEDIUM = 5;
		public static final int LOW = 4;
		public static final int SILENT = 3;
		public static final int NONE = 2;
		public static final int NORMAL = 1;
		public static final int NOT_SET = 0;

		public static final int DEFAULT = NORMAL;

		static final int CLEAR = -1;
		static final int MIN_VALUE = 1;
		static final int MAX_VALUE = 7;
	}

	/**
	 * Because 0 is a valid code (SILENT), both sentinels are negative: NOT_SET (-1) is the initial
	 * value and CLEAR (-2) the cleared marker, while valid codes run 0..99.
	 */
	public static final class IndicationCode {
		public static final int SILENT = 0;
		static final int DEFAULT = 2;

		static final int NOT_SET = -1;
		private static final int CLEAR = -2;
		static final int MIN_VALUE = 0;
		static final int MAX_VALUE = 99;
	}

	/**
	 * 0 and -1 are the not-set and cleared sentinels; setColour accepts only 1..14.
	 */
	public static final class Colour {
		public static final int NOT_SET = 0;
		public static final int RED = 1;
		public static final int GREEN = 2;
		public static final int BLUE = 3;
		public static final int YELLOW = 4;
		public static final int ORANGE = 5;
		public static final int CYAN = 6;
		public static final int PURPLE = 7;
		public static final int BROWN = 8;
		public static final int BURGUNDY = 9;
		public static final int PINK = 10;
		public static final int GREY = 11;
		public static final int BLACK = 12;
		public static final int WHITE = 13;
		public static final int MAGENTA = 14;

		static final int CLEAR = -1;
		static final int MIN_VALUE = 1;
		static final int MAX_VALUE = 14;

	}

	static final int MIN_REPETITIONS_VALUE = 1;
	static final int MAX_REPETITIONS_VALUE = 999;

	static final int MIN_INTERVAL_TIME_VALUE = 1;
	static final int MAX_INTERVAL_TIME_VALUE = 999;

	public static final int DEFAULT_INDICATION_CODE = IndicationCode.DEFAULT;

	/**
	 * Shared cleared marker for both mRepetitions and mIntervalTime; their not-set state is 0, the
	 * int default.
	 */
	private static final int CLEAR_REPETITIONS_VALUE = -1;

	private int mIndicationCode = IndicationCode.NOT_SET;

	private int mIntensity;

	private int mColour;

	private int mRepetitions;

	private int mIntervalTime;

	/**
	 * Starts as an empty list rather than null, because hasUris, updateFrom and writeToParcel call
	 * size() on it directly.
	 */
	private List<String> mIndicationUris = new ArrayList<String>();

	private boolean mBreakThrough;


	public UspIndication() {
	}

	/**
	 * Reads the values in the same order writeToParcel writes them: the code, intensity and colour
	 * ints, then the interval and count, then the URI list. The break-through bit carries no
	 * payload.
	 */
	protected UspIndication(Parcel source, ParcelHelper ph) throws UniteFormatException {
		ph.startReadParcel(source);
		try {
			int parcelOptionals = source.readInt();
			if ((parcelOptionals & PARCEL_OPTIONAL_INDICATION_CODE_BIT) != 0) {
				setCode(source.readInt());
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_CLEAR_INDICATION_CODE_BIT) != 0) {
				clearCode();
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_INTENSITY_BIT) != 0) {
				setIntensity(source.readInt());
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_CLEAR_INTENSITY_BIT) != 0) {
				clearIntensity();
			}
			mBreakThrough = (parcelOptionals & PARCEL_OPTIONAL_BREAK_THROUGH_BIT) != 0;

			if ((parcelOptionals & PARCEL_OPTIONAL_COLOUR_BIT) != 0) {
				setColour(source.readInt());
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_CLEAR_COLOUR_BIT) != 0) {
				clearColour();
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_REPETITIONS_BIT) != 0) {
				// Java evaluates arguments left to right, so the first int read becomes
				// intervalTime, matching the order writeToParcel uses.
				setRepetition(source.readInt(), source.readInt());
			}
			if ((parcelOptionals & PARCEL_OPTIONAL_CLEAR_REPETITIONS_BIT) != 0) {
				clearRepetition();
			}

			if ((parcelOptionals & PARCEL_OPTIONAL_URIS_BIT) != 0) {
				List<String> uris = new ArrayList<String>();
				source.readList(uris, List.class.getClassLoader());
				setIndicationUris(uris);
			}
		} finally {
			ph.endReadParcel(source);
		}
	}

	public boolean hasCode() {
		// Also true for 0 (SILENT), because only the sentinels are negative.
		return mIndicationCode >= 0;
	}

	public int getCode() {
		// Not set (-1) and cleared (-2) both yield DEFAULT_INDICATION_CODE, which is 2; use
		// isCodeCleared to tell them apart.
		return (mIndicationCode < 0 ? DEFAULT_INDICATION_CODE : mIndicationCode);
	}

	public void setCode(int indicationCode) throws UniteFormatException {
		if (indicationCode < IndicationCode.MIN_VALUE || indicationCode > IndicationCode.MAX_VALUE)
			throw new UniteFormatException("Invalid indication code: %d", indicationCode);
		mIndicationCode = indicationCode;
	}

	public void clearCode() {
		mIndicationCode = IndicationCode.CLEAR;
	}

	public boolean isCodeCleared() {
		return (IndicationCode.CLEAR == mIndicationCode);
	}

	/**
	 * @return the indicationUris
	 */
	public List<String> getIndicationUris() {
		return mIndicationUris;
	}

	/**
	 * @param indicationUris
	 *            the indicationUris to set
	 */
	public void setIndicationUris(List<String> indicationUris) {
		// Keeps the caller's list object itself, so later changes to that list show up here;
		// passing null would break the size() calls elsewhere.
		mIndicationUris = indicationUris;
	}

	public boolean hasUris() {
		return mIndicationUris.size() > 0;
	}

	public boolean hasIntensity() {
		return mIntensity > 0;
	}

	/**
	 * @return the intensity
	 */
	public int getIntensity() {
		// Not set (0) and cleared (-1) both read as NORMAL (1).
		return (mIntensity <= 0 ? Intensity.NORMAL : mIntensity);
	}

	/**
	 * @param intensity
	 *            the intensity to set
	 */
	public void setIntensity(int intensity) throws UniteFormatException {
		if (intensity < Intensity.MIN_VALUE || intensity > Intensity.MAX_VALUE)
			throw new UniteFormatException("Invalid intensity: %d", intensity);
		mIntensity = intensity;
	}

	public void clearIntensity() {
		mIntensity = Intensity.CLEAR;
	}

	public boolean isIntensityCleared() {
		return (Intensity.CLEAR == mIntensity);
	}

	/**
	 * @return the breakThrough
	 */
	public boolean isBreakThrough() {
		return mBreakThrough;
	}

	/**
	 * @param breakThrough
	 *            the breakThrough to set
	 */
	public void setBreakThrough(boolean breakThrough) {
		mBreakThrough = breakThrough;
	}

	/**
	 * @return true if a colour has been set
	 */
	public boolean hasColour() {
		return mColour > 0;
	}

	/**
	 * @return the colour, or {@link com.ralvenex.unitecommon.elements.usp.UspIndication.Colour#NOT_SET} if the colour has
	 *         not been set.
	 */
	public int getColour() {
		// A cleared colour (-1) is also reported as NOT_SET.
		return (mColour > 0 ? mColour : Colour.NOT_SET);
	}

	/**
	 * @param colour
	 *            the colour to set
	 */
	public void setColour(int colour) throws UniteFormatException {
		if (colour < Colour.MIN_VALUE || colour > Colour.MAX_VALUE) {
			throw new UniteFormatException("Invalid indication colour value: %d", colour);
		}
		mColour = colour;
	}

	public void clearColour() {
		mColour = Colour.CLEAR;
	}

	public boolean isColourCleared() {
		return (Colour.CLEAR == mColour);
	}

	/**
	 * @return true if UspIndication has both repetitions and interval time.
	 */
	public boolean hasRepetition() {
		// Both values must be positive. updateFrom copies interval and count separately, so one
		// can be positive while the other is still 0; in that case this returns false.
		return mRepetitions > 0 && mIntervalTime > 0;
	}

	public int getNumberOfRepetitions() {
		return (mRepetitions > 0 ? mRepetitions : 0);
	}

	public int getIntervalTime() {
		return (mIntervalTime > 0 ? mIntervalTime : 0);
	}

	/**
	 * Checks both arguments before assigning either one, so an exception leaves the previous pair
	 * unchanged; note that the interval comes before the count.
	 */
	public void setRepetition(int intervalTime, int numberOfRepetitions) throws UniteFormatException {
		if (intervalTime < MIN_INTERVAL_TIME_VALUE || intervalTime > MAX_INTERVAL_TIME_VALUE)
			throw new UniteFormatException("Invalid repetition interval time: %d", intervalTime);
		if (numberOfRepetitions < MIN_REPETITIONS_VALUE || numberOfRepetitions > MAX_REPETITIONS_VALUE)
			throw new UniteFormatException("Invalid number of repetitions: %d", numberOfRepetitions);

		mIntervalTime = intervalTime;
		mRepetitions = numberOfRepetitions;
	}

	public void clearRepetition() {
		mRepetitions = CLEAR_REPETITIONS_VALUE;
		mIntervalTime = CLEAR_REPETITIONS_VALUE;
	}

	public boolean isRepetitionCleared() {
		// Either field at -1 counts as cleared, even if the other holds a value.
		return (CLEAR_REPETITIONS_VALUE == mRepetitions || CLEAR_REPETITIONS_VALUE == mIntervalTime);
	}

	/**
	 * Leaves the URI list untouched.
	 */
	public void clearAll() {
		mIndicationCode = IndicationCode.CLEAR;
		mIntensity = Intensity.CLEAR;
		mBreakThrough = false;
		mColour = Colour.CLEAR;
		mRepetitions = CLEAR_REPETITIONS_VALUE;
		mIntervalTime = CLEAR_REPETITIONS_VALUE;
	}

	public boolean isCleared() {
		// Needs every clear marker and break-through false; a newly built object is not cleared,
		// because its fields start in the not-set state.
		return (IndicationCode.CLEAR == mIndicationCode &&
				Intensity.CLEAR == mIntensity &&
				false == mBreakThrough && Colour.CLEAR == mColour &&
				isRepetitionCleared());
	}

	/**
	 * Update this element with elements from <code>usp</code>. Elements which are not set in
	 * <code>usp</code> are not updated; the break-through flag is always copied.
	 *
	 * @param usp
	 *            the indication to copy from, ignored if null
	 */
	void updateFrom(UspIndication usp) {
		if (usp == null)
			return;

		// Cleared sentinels differ from the NOT_SET values, so they overwrite: a source intensity
		// of -1 makes this intensity -1 as well.
		if (IndicationCode.NOT_SET != usp.mIndicationCode)
			mIndicationCode = usp.mIndicationCode;
		if (Intensity.NOT_SET != usp.mIntensity)
			mIntensity = usp.mIntensity;
		// The flag is copied even when false, so a default source turns break-through off here.
		mBreakThrough = usp.mBreakThrough;
		if (Colour.NOT_SET != usp.mColour)
			mColour = usp.mColour;
		if (0 != usp.mIntervalTime)
			mIntervalTime = usp.mIntervalTime;
		if (0 != usp.mRepetitions)
			mRepetitions = usp.mRepetitions;
		// Assigns the source's list object rather than copying its elements.
		if (usp.mIndicationUris.size() > 0)
			mIndicationUris = usp.mIndicationUris;
	}

	/**
	 * Each clearable field has a value bit and a clear bit; at most one of the two is ever set,
	 * because stored values are non-negative (code) or positive while CLEAR is negative.
	 */
	private static final int PARCEL_OPTIONAL_INDICATION_CODE_BIT = 0x1 << 0;
	private static final int PARCEL_OPTIONAL_CLEAR_INDICATION_CODE_BIT = 0x1 << 1;
	private static final int PARCEL_OPTIONAL_INTENSITY_BIT = 0x1 << 2;
	private static final int PARCEL_OPTIONAL_CLEAR_INTENSITY_BIT = 0x1 << 3;
	private static final int PARCEL_OPTIONAL_BREAK_THROUGH_BIT = 0x1 << 4;
	private static final int PARCEL_OPTIONAL_COLOUR_BIT = 0x1 << 5;
	private static final int PARCEL_OPTIONAL_CLEAR_COLOUR_BIT = 0x1 << 6;
	private static final int PARCEL_OPTIONAL_REPETITIONS_BIT = 0x1 << 7;
	private static final int PARCEL_OPTIONAL_CLEAR_REPETITIONS_BIT = 0x1 << 8;
	private static final int PARCEL_OPTIONAL_URIS_BIT = 0x1 << 9;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest, flags, new ParcelHelper());
	}

	@Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper ph) {
		ph.startWriteParcel(dest);

		// Example: code 5, colour cleared and break-through on give mask 0x1 | 0x40 | 0x10 = 0x51,
		// followed by the single int 5.
		int parcelOptionals = 0x0;
		if (mIndicationCode >= 0)
			parcelOptionals |= PARCEL_OPTIONAL_INDICATION_CODE_BIT;
		if (IndicationCode.CLEAR == mIndicationCode)
			parcelOptionals |= PARCEL_OPTIONAL_CLEAR_INDICATION_CODE_BIT;
		if (mIntensity > 0)
			parcelOptionals |= PARCEL_OPTIONAL_INTENSITY_BIT;
		if (Intensity.CLEAR == mIntensity)
			parcelOptionals |= PARCEL_OPTIONAL_CLEAR_INTENSITY_BIT;
		if (mBreakThrough)
			parcelOptionals |= PARCEL_OPTIONAL_BREAK_THROUGH_BIT;
		if (mColour > 0)
			parcelOptionals |= PARCEL_OPTIONAL_COLOUR_BIT;
		if (Colour.CLEAR == mColour)
			parcelOptionals |= PARCEL_OPTIONAL_CLEAR_COLOUR_BIT;
		// When only one of interval or count is positive and the other is 0, neither repetition
		// bit is set and that value is not written.
		if (hasRepetition())
			parcelOptionals |= PARCEL_OPTIONAL_REPETITIONS_BIT;
		if (isRepetitionCleared())
			parcelOptionals |= PARCEL_OPTIONAL_CLEAR_REPETITIONS_BIT;
		if (mIndicationUris.size() > 0) {
			parcelOptionals |= PARCEL_OPTIONAL_URIS_BIT;
		}
		dest.writeInt(parcelOptionals);

		if (mIndicationCode >= 0)
			dest.writeInt(mIndicationCode);
		if (mIntensity > 0)
			dest.writeInt(mIntensity);
		if (mColour > 0)
			dest.writeInt(mColour);
		if (hasRepetition()) {
			dest.writeInt(mIntervalTime);
			dest.writeInt(mRepetitions);
		}
		if (mIndicationUris.size() > 0) {
			dest.writeList(mIndicationUris);
		}
		ph.endWriteParcel(dest);
	}

	public static final Parcelable.Creator<UspIndication> CREATOR = new Parcelable.Creator<UspIndication>() {

		// Returns null instead of throwing when the parcel holds a value the setters reject.
		public UspIndication createFromParcel(Parcel source) {
			UspIndication usp = null;
			try {
				usp = new UspIndication(source, new ParcelHelper());
			} catch (UniteFormatException e) {
			}

			return usp;
		}

		public UspIndication[] newArray(int size) {
			return new UspIndication[size];
		}
	};
}
