package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * This class represents a USP call setup message
 */
public class UspCallSetup extends UspPaging {

    public final static String MESSAGE_CLASS_NAME = "callSetup";
    public final static int MAX_DIGITS_TO_DIAL = 32;
    public final static int MAX_DISPLAY_TEXT_LENGTH = 1000;

    /**
     * MIN_VALUE..MAX_VALUE (0 to 99) is wider than the named constants, so unnamed values pass the
     * setter. NOT_SET (-1) lies outside the range and can never be set explicitly.
     */
    public static final class AnswerMode {
        public static final int MANUAL = 0;
        public static final int AUTO = 1;
        public static final int DEFAULT = MANUAL;

        static final int NOT_SET = -1;
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 99;
    }

    public static final class DisconnectMode {
        public static final int MANUAL = 0;
        public static final int AUTO = 1;
        public static final int DEFAULT = MANUAL;

        static final int NOT_SET = -1;
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 99;
    }

    public static final class SpeakerMode {
        public static final int OFF = 0;
        public static final int NORMAL = 1;
        public static final int LOUD = 2;
        public static final int DEFAULT = NORMAL;

        static final int NOT_SET = -1;
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 99;
    }

    public static final class MicMode {
        public static final int PTT = 0;
        public static final int MIC_ON = 1;
        public static final int DEFAULT = MIC_ON;

        static final int NOT_SET = -1;
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 99;
    }

    private boolean mIsCallResponseRequested;
    private String mDisplayText;
    private String mDialPrefix;
    private String mDigitsToDial;
    /**
     * The field starts as NOT_SET, so hasAnswerMode() is false and getAnswerMode() returns DEFAULT
     * until a valid value is set.
     */
    private int mAnswerMode = AnswerMode.NOT_SET;
    private int mDisconnectMode = DisconnectMode.NOT_SET;
    private int mSpeakerMode = SpeakerMode.NOT_SET;
    private int mMicMode = MicMode.NOT_SET;

    /**
     * Creates a new instance of a call setup message
     */
    public UspCallSetup() {
    	super();
    }

	@Override
	public String getMessageClassName() {
		return MESSAGE_CLASS_NAME;
	}

    /**
     * Indicates if a call response has been requested for this message
     * @return TRUE if a call response has been requested
     */
	public boolean isCallResponseRequested() {
		return mIsCallResponseRequested;
	}

    /**
     * Sets if a call response has been requested for this message
     * @param callResponseRequested Call response requested indicator
     */
	public void setCallResponseRequested(boolean callResponseRequested) {
		mIsCallResponseRequested = callResponseRequested;
	}

	/**
	 * Indicates if a display text exists
	 * @return TRUE if a display text exists
	 */
	public boolean hasDisplayText() {
		return (mDisplayText != null);
	}

	/**
	 * Returns the display text
	 * @return The display text
	 */
	public String getDisplayText() {
		return mDisplayText;
	}

	/**
	 * Sets the display text
	 * @param displayText The display text to set
	 * @throws UniteFormatException if the display text is empty or
     *  if its length exceeds the max. value
	 */
    public void setDisplayText(String displayText) throws UniteFormatException {
        // Null and empty text are both rejected. Together with the length check, stored text is
        // always 1 to 1000 characters.
        if (displayText == null || displayText.isEmpty()) {
            throw new UniteFormatException("A call setup display text must not be empty");
        }
        else if (displayText.length() > MAX_DISPLAY_TEXT_LENGTH) {
            throw new UniteFormatException("Display text of length %d exceeds the max value (%d)",
                    displayText.length(), MAX_DISPLAY_TEXT_LENGTH);
        }
        mDisplayText = displayText;
    }

    /**
     * Indicates if digits to dial have been set
     * @return TRUE if digits to dial have been set
     */
    public boolean hasDigitsToDial() {
		return (mDigitsToDial != null);
	}

	/**
	 * Returns the digits to dial
	 * @return The digits to dial
	 */
	public String getDigitsToDial() {
		return mDigitsToDial;
	}

    /**
     * Sets the digits to dial
     * @param dialPrefix Prefix to prepend to the digits to dial
     * @param digitsToDial The digits to dial to set
     * @throws UniteFormatException if the digits are empty or
     *  if the number of digits exceeds the max. value
     */
    public void setDigitsToDial(String dialPrefix, String digitsToDial) throws UniteFormatException {
        // Only the digits are validated (1 to 32 characters). The prefix may be null or empty and
        // is accepted as given.
        if (digitsToDial == null || digitsToDial.isEmpty()) {
            throw new UniteFormatException("Must specify digits for the number to dial");
        }
        else if (digitsToDial.length() > MAX_DIGITS_TO_DIAL) {
            throw new UniteFormatException("The number of digits to dial %d exceeds the max value (%d)",
                    digitsToDial.length(), MAX_DIGITS_TO_DIAL);
        }
        // The prefix is stored only once the digits pass, and both are replaced together. A prefix
        // therefore never exists without digits.
        mDialPrefix = dialPrefix;
        mDigitsToDial = digitsToDial;
    }

    /**
     * Indicates if a dial prefix has been set
     * @return TRUE if a dial prefix has been set
     */
    public boolean hasDialPrefix() {
        // An empty prefix counts as absent. It is not written to the parcel and reads back as
        // null.
        return (mDialPrefix != null && ! mDialPrefix.isEmpty());
    }

    /**
     * Returns the dial prefix
     * @return The dial prefix
     */
    public String getDialPrefix() {
        // This returns null for an empty prefix as well as for a missing one.
        return (mDialPrefix != null && ! mDialPrefix.isEmpty()) ? mDialPrefix : null;
    }

    /**
     * Indicates if the answer mode has been set
     * @return TRUE if the answer mode has been set
     */
    public boolean hasAnswerMode() {
		return (AnswerMode.NOT_SET != mAnswerMode);
	}

	/**
	 * Returns the call answer mode
	 * @return The call answer mode
	 */
	public int getAnswerMode() {
		return ((AnswerMode.NOT_SET == mAnswerMode) ? AnswerMode.DEFAULT : mAnswerMode);
	}

	/**
	 * Sets the call answer mode
	 * @param answerMode The call answer mode
	 * @throws UniteFormatException if the answer mode is out of range
	 */
	public void setAnswerMode(int answerMode) throws UniteFormatException {
		if (answerMode < AnswerMode.MIN_VALUE || answerMode > AnswerMode.MAX_VALUE)
			throw new UniteFormatException("Invalid answer mode: %d", answerMode);
		mAnswerMode = answerMode;
	}

	/**
	 * Indicates if the disconnect mode has been set
	 * @return TRUE if the disconnect mode has been set
	 */
	public boolean hasDisconnectMode() {
		return (DisconnectMode.NOT_SET != mDisconnectMode);
	}

	/**
	 * Returns the call disconnect mode
	 * @return The call disconnect mode
	 */
	public int getDisconnectMode() {
		return ((DisconnectMode.NOT_SET == mDisconnectMode) ? DisconnectMode.DEFAULT : mDisconnectMode);
	}

	/**
	 * Sets the call disconnect mode
	 * @param disconnectMode The call disconnect mode
	 * @throws UniteFormatException if the disconnect mode is out of range
	 */
	public void setDisconnectMode(int disconnectMode) throws UniteFormatException {
        if (disconnectMode < DisconnectMode.MIN_VALUE || disconnectMode > DisconnectMode.MAX_VALUE)
            throw new UniteFormatException("Invalid disconnect mode: %d", disconnectMode);
        mDisconnectMode = disconnectMode;
    }

	/**
	 * Indicates if the speaker mode has been set
	 * @return True if the speaker mode has been set
	 */
	public boolean hasSpeakerMode() {
		return (SpeakerMode.NOT_SET != mSpeakerMode);
	}

	/**
	 * Returns the speaker mode
	 * @return The speaker mode
	 */
	public int getSpeakerMode() {
		return ((SpeakerMode.NOT_SET == mSpeakerMode) ? SpeakerMode.DEFAULT : mSpeakerMode);
	}

	/**
	 * Sets the speaker mode
	 * @param speakerMode The speaker mode to set
	 * @throws UniteFormatException if the speaker mode is out of range
	 */
	public void setSpeakerMode(int speakerMode) throws UniteFormatException {
        if (speakerMode < SpeakerMode.MIN_VALUE || speakerMode > SpeakerMode.MAX_VALUE)
            throw new UniteFormatException("Invalid speaker mode: %d", speakerMode);
        mSpeakerMode = speakerMode;
    }

	/**
	 * Indicates if the mic mode has been set
	 * @return TRUE if the mic mode has been set
	 */
	public boolean hasMicMode() {
		return MicMode.NOT_SET != mMicMode;
	}

	/**
	 * Returns the microphone mode
	 * @return The microphone mode
	 */
	public int getMicMode() {
		return ((MicMode.NOT_SET == mMicMode)? MicMode.DEFAULT : mMicMode);
	}

	/**
	 * Sets the microphone mode
	 * @param micMode The microphone mode
	 * @throws UniteFormatException if the microphone mode is out of range
	 */
	public void setMicMode(int micMode) throws UniteFormatException {
        if (micMode < MicMode.MIN_VALUE || micMode > MicMode.MAX_VALUE)
            throw new UniteFormatException("Invalid mic mode: %d", micMode);
        mMicMode = micMode;
    }

    //============================= Parcelable implementation ==============================

    protected UspCallSetup(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // The superclass part is read first because writeToParcel writes super's part before this
        // one.
        super(in, parcelHelper);
        parcelHelper.startReadParcel(in);
        try {
            int parcelType = in.readInt();
            // The call-response flag is carried by its bit alone, with no value following.
            mIsCallResponseRequested = ((parcelType & PARCEL_OPTIONAL_CALL_RESPONSE_REQUESTED_BIT) != 0);
            if ( (parcelType & PARCEL_OPTIONAL_DISPLAY_TEXT_BIT) != 0 )
                setDisplayText(in.readString());
            // The prefix precedes the digits in the parcel and is held in a local because
            // setDigitsToDial takes both. If the digits bit is clear, the prefix is read and then
            // dropped.
            String dialPrefix = ((parcelType & PARCEL_OPTIONAL_DIAL_PREFIX_BIT) != 0 ? in.readString() : null);
            if ( (parcelType & PARCEL_OPTIONAL_DIGITS_TO_DIAL_BIT) != 0 )
                setDigitsToDial(dialPrefix, in.readString());
            if ( (parcelType & PARCEL_OPTIONAL_ANSWER_MODE_BIT) != 0 )
                setAnswerMode(in.readInt());
            if ( (parcelType & PARCEL_OPTIONAL_DISCONNECT_MODE_BIT) != 0 )
                setDisconnectMode(in.readInt());
            if ( (parcelType & PARCEL_OPTIONAL_SPEAKER_MODE_BIT) != 0 )
                setSpeakerMode(in.readInt());
            if ( (parcelType & PARCEL_OPTIONAL_MIC_MODE_BIT) != 0 )
                setMicMode(in.readInt());
        }
        finally {
            parcelHelper.endReadParcel(in);
        }
    }

    /**
     * This creator builds the type directly and returns null on a format error. The framework uses
     * the field named CREATOR below, which reuses UspMessage's creator.
     */
    public static final Parcelable.Creator<UspCallSetup> USP_CREATOR = new Parcelable.Creator<UspCallSetup>() {
        @Override
        public UspCallSetup createFromParcel(Parcel in) {
            try {
                return new UspCallSetup(in, new ParcelHelper());
            }
            catch(UniteFormatException e) {
                return null;
            }
        }

        @Override
        public UspCallSetup[] newArray(int size) {
            return new UspCallSetup[size];
        }
    };

    /**
     * Values follow the flags in bit order, lowest first. For example, response requested, display
     * text and answer mode give 0x01 | 0x02 | 0x10 = 0x13.
     */
    private static final int PARCEL_OPTIONAL_CALL_RESPONSE_REQUESTED_BIT    = 0x01;
    private static final int PARCEL_OPTIONAL_DISPLAY_TEXT_BIT               = 0x02;
    private static final int PARCEL_OPTIONAL_DIAL_PREFIX_BIT                = 0x04;
    private static final int PARCEL_OPTIONAL_DIGITS_TO_DIAL_BIT             = 0x08;
    private static final int PARCEL_OPTIONAL_ANSWER_MODE_BIT                = 0x10;
    private static final int PARCEL_OPTIONAL_DISCONNECT_MODE_BIT            = 0x20;
    private static final int PARCEL_OPTIONAL_SPEAKER_MODE_BIT               = 0x40;
    private static final int PARCEL_OPTIONAL_MIC_MODE_BIT                   = 0x80;

    public static final Parcelable.Creator<UspCallSetup> CREATOR = (Parcelable.Creator<UspCallSetup>) UspMessage.CREATOR;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
         // The superclass writes first, mirroring the read order in the parcel constructor.
         super.writeToParcel(out, flags, parcelHelper);
         parcelHelper.startWriteParcel(out);
         int parcelType = (
            (mIsCallResponseRequested ? PARCEL_OPTIONAL_CALL_RESPONSE_REQUESTED_BIT : 0) |
            (hasDisplayText()? PARCEL_OPTIONAL_DISPLAY_TEXT_BIT : 0) |
            (hasDialPrefix()? PARCEL_OPTIONAL_DIAL_PREFIX_BIT : 0) |
            (hasDigitsToDial()? PARCEL_OPTIONAL_DIGITS_TO_DIAL_BIT : 0) |
            (hasAnswerMode()? PARCEL_OPTIONAL_ANSWER_MODE_BIT : 0) |
            (hasDisconnectMode()? PARCEL_OPTIONAL_DISCONNECT_MODE_BIT : 0) |
            (hasSpeakerMode()? PARCEL_OPTIONAL_SPEAKER_MODE_BIT : 0) |
            (hasMicMode()? PARCEL_OPTIONAL_MIC_MODE_BIT : 0));
        out.writeInt(parcelType);
        if (hasDisplayText())
            out.writeString(mDisplayText);
        if (hasDialPrefix())
            out.writeString(mDialPrefix);
        if (hasDigitsToDial())
            out.writeString(mDigitsToDial);
        // Modes are written only when explicitly set. An unset mode therefore stays NOT_SET after
        // reading, rather than becoming its DEFAULT.
        if (hasAnswerMode())
            out.writeInt(mAnswerMode);
        if (hasDisconnectMode())
            out.writeInt(mDisconnectMode);
        if (hasSpeakerMode())
            out.writeInt(mSpeakerMode);
        if (hasMicMode())
            out.writeInt(mMicMode);
        parcelHelper.endWriteParcel(out);
    }
}
