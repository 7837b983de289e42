package com.ralvenex.unitecommon.elements.usp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * Represents option element within Invoke Message or Content Message.
 */
@SuppressWarnings("unused")
public class UspImOption implements UniteElement, ParcelHelper.ExtendedParcelable {

    /** Contains maximum possible choice text length */
    static final int MAX_OPTION_TEXT_LENGTH = 100;

    /** Maximum prompt length */
    static final int MAX_PROMPT_TEXT_LENGTH = 32;

    /** Contains maximum shortcut length */
    static final int MAX_SHORTCUT_TEXT_LENGTH = 20;

    /** Contains max allowed data response length */
    static final int MAX_DATA_RESPONSE_LENGTH = 255;

    /** Contains maximum possible display text length */
    static final int MAX_OPTION_DISPTEXT_LENGTH = 25;

    /** Minimum list order */
    private static final int LIST_ORDER_MIN_VALUE = 1;

    /** Maximum list order */
    private static final int LIST_ORDER_MAX_VALUE = 99;

    /** Min option id */
    static final int OPTION_ID_MIN_VALUE = 1;

    /** Max option id */
    static final int OPTION_ID_MAX_VALUE = 99;

    /** Min allowed display layer */
    private static final int DISPLAY_LAYER_MIN_VALUE = 1;

    /** Max allowed display layer */
    private static final int DISPLAY_LAYER_MAX_VALUE = 99;

    /** Min embedded in option option-display-layer id */
    @SuppressWarnings({"WeakerAccess", "unused"})
    private static final int EMBED_IN_OPTION_MIN_VALUE = 1;

    /**
     * Indicates that the option is not embedded in another option
     * Also see PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_BIT
     */
    private static final int EMBED_IN_OPTION_NOT_SET = 0;

    /** Indicates that embed in option has been cleared */
    private static final int EMBED_IN_OPTION_CLEAR = -1;

    /** Max embedded in option option-display-layer id */
    private static final int EMBED_IN_OPTION_MAX_VALUE = 99;

    /** Default layer if not set */
    @SuppressWarnings({"WeakerAccess", "unused"})
    static final int DISPLAY_LAYER_DEFAULT_VALUE = 1;

    static final int DISPLAY_LAYER_CLEAR = -1;

    /** Acks/Naks enumeration */
    public static final class AcknowledgeType {
        public static final int NOT_SET = 0;
        public static final int ACK = 1;
        public static final int NAK = 2;
        static final int CLEAR = -1;

        /**
         * The acknowledge range starts at 0, so setAcknowledgeType accepts NOT_SET. The marked and
         * enabled ranges start at 1.
         */
        @SuppressWarnings("WeakerAccess")
        static final int MIN_VALUE = 0;

        @SuppressWarnings("WeakerAccess")
        static final int MAX_VALUE = 2;
    }

    /** Marked state enumeration */
    public interface MarkedType {
        int NOT_SET = 0;
        int MARKED = 1;
        int NOT_MARKED = 2;
        int CLEAR = -1;

        /**
         * Setters reject NOT_SET (0) and CLEAR (-1); those states are reachable only through the
         * constructor or clearMarked.
         */
        @SuppressWarnings("WeakerAccess")
        int MIN_VALUE = 1;

        @SuppressWarnings("WeakerAccess")
        int MAX_VALUE = 2;
    }

    /** Enabled state enumeration */
    public interface EnabledType {
        int NOT_SET = 0;
        int ENABLED = 1;
        int DISABLED = 2;
        int CLEAR = -1;

        @SuppressWarnings("WeakerAccess")
        int MIN_VALUE = 1;

        @SuppressWarnings("WeakerAccess")
        int MAX_VALUE = 2;
    }

    /** Client response required enumeration */
    public static final class UserResponseInputType {
        public static final int NOT_SET = 0;
        public static final int NUMERIC = 1;
        public static final int ALPHANUMERIC = 2;

        @SuppressWarnings("WeakerAccess")
        static final int MIN_VALUE = 1;

        @SuppressWarnings("WeakerAccess")
        static final int MAX_VALUE = 2;
    }

    /** Af and Vo call options */
    private UspImOptionCall mCallOptions;

    /** Contains new time to live for the activity. */
    private int mNewTimeToLive;

    /** Contains new priority for the activity. Valid range is [1-9] */
    private int mNewPriority;

    /**
     * Erase option id meaning the option itself; ERASE_OPTION_ID_NOT_SET means nothing is to be erased.
     */
    public static final int ERASE_OPTION_ID_SELF = 0;
    public static final int ERASE_OPTION_ID_NOT_SET = -1;
    /**
     * Bits 0 to 30 fit in an int and are widened to long when combined into the flags word. Bit 29
     * is used by PARCEL_OPTIONAL_RESPONSE_ADDRESS_CLEAR_BIT, which is 2 * (1 << 28).
     */
    private static final int PARCEL_OPTIONAL_ERASE_OPTION_ID_BIT = 1 << 27;
    private static final int PARCEL_OPTIONAL_RESPONSE_ADDRESS_BIT = 1 << 28;
    private static final int PARCEL_OPTIONAL_IMAGE_BIT = 1 << 30;
    private static final int PARCEL_OPTIONAL_UNIQUE_ID_BIT = 1 << 0;
    private static final int PARCEL_OPTIONAL_LISTORDER_BIT = 1 << 1;
    private static final int PARCEL_OPTIONAL_DISPLAYLAYER_BIT = 1 << 2;
    private static final int PARCEL_OPTIONAL_OPTION_ID_BIT = 1 << 3;
    private static final int PARCEL_OPTIONAL_TEXT_BIT = 1 << 4;
    private static final int PARCEL_OPTIONAL_CLEAR_TEXT_BIT = 1 << 5;
    private static final int PARCEL_OPTIONAL_SHORTCUT_TEXT_BIT = 1 << 6;
    private static final int PARCEL_OPTIONAL_CLEAR_SHORTCUT_TEXT_BIT = 1 << 7;
    private static final int PARCEL_OPTIONAL_FUNC_KEY_ID_BIT = 1 << 8;
    private static final int PARCEL_OPTIONAL_CLEAR_FUNC_KEY_ID_BIT = 1 << 9;
    private static final int PARCEL_OPTIONAL_ACKNOWLEDGE_TYPE_BIT = 1 << 10;
    private static final int PARCEL_OPTIONAL_CLEAR_ACKNOWLEDGE_TYPE_BIT = 1 << 11;
    private static final int PARCEL_OPTIONAL_DATA_RESPONSE_BIT = 1 << 12;
    private static final int PARCEL_OPTIONAL_CLEAR_DATA_RESPONSE_BIT = 1 << 13;
    private static final int PARCEL_OPTIONAL_PROMPT_FOR_USER_INPUT_BIT = 1 << 14;
    private static final int PARCEL_OPTIONAL_CALL_OPTIONS_BIT = 1 << 15;
    private static final int PARCEL_OPTIONAL_NEW_TTL_BIT = 1 << 16;
    private static final int PARCEL_OPTIONAL_CLEAR_NEW_TTL_BIT = 1 << 17;
    private static final int PARCEL_OPTIONAL_NEW_PRIORITY_BIT = 1 << 18;
    private static final int PARCEL_OPTIONAL_CLEAR_NEW_PRIORITY_BIT = 1 << 19;
    private static final int PARCEL_OPTIONAL_SHOW_DISPLAY_LAYER_BIT = 1 << 20;
    private static final int PARCEL_OPTIONAL_CLEAR_SHOW_DISPLAY_LAYER_BIT = 1 << 21;
    private static final int PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT = 1 << 22;
    private static final int PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT = 1 << 23;
    private static final int PARCEL_OPTIONAL_CLOSE_SESSION_BIT = 1 << 24;
    private static final int PARCEL_OPTIONAL_ERASE_SESSION_BIT = 1 << 25;
    private static final int PARCEL_OPTIONAL_ERASE_OPTION_BIT = 1 << 26;

    // Parcel masks
    private static final int PARCEL_OPTIONAL_RESPONSE_ADDRESS_CLEAR_BIT = 2 * PARCEL_OPTIONAL_RESPONSE_ADDRESS_BIT;
    /**
     * These flags need 1L because int 1 << 31 is negative and would widen to 0xFFFFFFFF80000000,
     * setting every higher flag. Each clear bit is its set bit doubled, which is the next bit up,
     * e.g. 1L << 31 and 1L << 32.
     */
    private static final long PARCEL_OPTIONAL_ENABLED_OPTION_BIT = 1L << 31;
    private static final long PARCEL_OPTIONAL_ENABLED_OPTION_CLEAR_BIT = 2 * PARCEL_OPTIONAL_ENABLED_OPTION_BIT;
    private static final long PARCEL_OPTIONAL_MARKED_OPTION_BIT = 1L << 33;
    private static final long PARCEL_OPTIONAL_MARKED_OPTION_CLEAR_BIT = 2 * PARCEL_OPTIONAL_MARKED_OPTION_BIT;
    private static final long PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_BIT = 1L << 35;
    private static final long PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_CLEAR_BIT = 2 * PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_BIT;
    private static final long PARCEL_OPTIONAL_URI_BIT = 1L << 37;
    private static final long PARCEL_OPTIONAL_CLEAR_URI_BIT = 2 * PARCEL_OPTIONAL_URI_BIT;
    private static final long PARCEL_OPTIONAL_CONTENT_TYPE_BIT = 1L << 39;
    private static final long PARCEL_OPTIONAL_CLEAR_CONTENT_TYPE_BIT = 2 * PARCEL_OPTIONAL_CONTENT_TYPE_BIT;
    private static final long PARCEL_OPTIONAL_DISPTEXT_BIT = 1L << 41;
    private static final long PARCEL_OPTIONAL_CLEAR_DISPTEXT_BIT = 2 * PARCEL_OPTIONAL_DISPTEXT_BIT;

    /**
     * 0 means no unique id. An id of 0 is therefore never written to the parcel.
     */
    private long mUniqueId;
    private int mListOrder;
    private int mDisplayLayer;

    /**
     * Correlates an option with one of the Embedded Options
     * Must have a valid value in range [OPTION_ID_MIN_VALUE:OPTION_ID_MAX_VALUE].
     */
    private int mOptionId;
    /**
     * The string fields share one encoding: null means not set, "" means cleared, and any
     * non-empty value is the value. Setters reject "", so clear methods are the only way to reach
     * the cleared state.
     */
    private String mText;
    private String mShortcutText;
    private String mFuncKeyId;
    /**
     * 0 means not set, AcknowledgeType.CLEAR (-1) means cleared, and 1 to 2 is a value.
     */
    private int mAcknowledgeType;
    private String mDataResponse;

    /** Indicates the type of Client response that is required */
    private int mUserResponseInputType;

    /** This text will be displayed to the user if the Input Type is either Alphanumeric or Numeric */
    private String mPromptText;

    private boolean mCloseSession;

    private boolean mEraseSession;

    /** Indicates which option should be erased from session. If set to 0, the current option should be erased */
    private int mEraseOptionId;

    /** Overrides the Global.Response Address for a particular option */
    private UniteAddress mResponseAddress;

    /** Indicates that specific response address should be cleared and the global one should be used instead */
    private boolean mIsResponseAddressCleared;

    /**
     * 0 means not set, -1 means cleared, and 1 to 99 is a layer.
     */
    private int mShowDisplayLayer;

    /**
     * Mode in which activity should be displayed. Valid range is [0-0xFFFF];
     * -1 means not set and -2 means cleared.
     */
    private int mModalDisplayMode;

    // Option image
    private UspImOptionImage mImage;
    /**
     * NOT_SET is 0 and CLEAR is -1 for both enabled and marked. Setters accept only 1 or 2.
     */
    private int mEnabled;
    private int mMarked;
    /**
     * 0 means not embedded, EMBED_IN_OPTION_CLEAR (-1) means cleared, and 1 to 99 is a value.
     */
    private int mEmbedInOption;
    /**
     * A Uri has no empty sentinel, so the cleared state is kept in mIsUriCleared.
     */
    private Uri mUri;
    private String mContentType;
    private String mDispText;
    private boolean mIsUriCleared;

    public UspImOption() {
        // Initialize to not set values
        mModalDisplayMode = -1;
        // -1 is ERASE_OPTION_ID_NOT_SET. 0 would mean "erase this option".
        mEraseOptionId = -1;
        mEnabled = EnabledType.NOT_SET;
        mMarked = MarkedType.NOT_SET;
    }

    /**
     * Create from a Parcel
     *
     * @param parcel the parcel to read from
     * @throws UniteFormatException fail to read from parcel
     */
    protected UspImOption(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        // Calls the default constructor first so modal display mode and erase option id start at
        // their "not set" value of -1. Left at 0, they would read as "mode 0" and "erase self".
        this();
        // Every read below must consume the same types, in the same order, as writeToParcel
        // produced them.
        parcelHelper.startReadParcel(parcel);
        try {
            // Each bit in this word says whether the matching payload follows. A bit that is not
            // set means nothing was written for that field.
            long optionals = parcel.readLong();

            if (0 != (optionals & PARCEL_OPTIONAL_UNIQUE_ID_BIT)) {
                mUniqueId = parcel.readLong();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_LISTORDER_BIT)) {
                setListOrder(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_DISPLAYLAYER_BIT)) {
                setDisplayLayer(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_OPTION_ID_BIT)) {
                setOptionId(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_TEXT_BIT)) {
                setText(parcel.readString());
            }

            // Clear bits carry no payload. They are applied after the value bits, so a clear would
            // win if both were present.
            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_TEXT_BIT)) {
                clearText();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_SHORTCUT_TEXT_BIT)) {
                setShortcutText(parcel.readString());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_SHORTCUT_TEXT_BIT)) {
                clearShortcutText();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_FUNC_KEY_ID_BIT)) {
                setFuncKeyId(parcel.readString());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_FUNC_KEY_ID_BIT)) {
                clearFuncKeyId();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_ACKNOWLEDGE_TYPE_BIT)) {
                setAcknowledgeType(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_ACKNOWLEDGE_TYPE_BIT)) {
                clearAcknowledgeType();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_DATA_RESPONSE_BIT)) {
                setDataResponse(parcel.readString());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_DATA_RESPONSE_BIT)) {
                clearDataResponse();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_PROMPT_FOR_USER_INPUT_BIT)) {
                // Java evaluates arguments left to right, so the int is read before the string,
                // matching the write order.
                setPromptForUserInput(parcel.readInt(), parcel.readString());
            }

            // The nested element reads its own payload from the current parcel position. It must
            // be read here, between prompt and TTL, to stay aligned with the writer.
            if (0 != (optionals & PARCEL_OPTIONAL_CALL_OPTIONS_BIT)) {
                //noinspection ConstantConditions
                mCallOptions = UspImOptionCall.CREATOR.createFromParcel(parcel);
            }

            if (0 != (optionals & PARCEL_OPTIONAL_NEW_TTL_BIT)) {
                setNewTimeToLive(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_NEW_TTL_BIT)) {
                clearNewTimeToLive();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_NEW_PRIORITY_BIT)) {
                setNewPriority(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_NEW_PRIORITY_BIT)) {
                clearNewPriority();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_SHOW_DISPLAY_LAYER_BIT)) {
                setShowDisplayLayer(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_SHOW_DISPLAY_LAYER_BIT)) {
                clearShowDisplayLayer();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT)) {
                setModalDisplayMode(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT)) {
                clearModalDisplayMode();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLOSE_SESSION_BIT)) {
                mCloseSession = true;
            }

            if (0 != (optionals & PARCEL_OPTIONAL_ERASE_SESSION_BIT)) {
                mEraseSession = true;
            }

            // The erase-self flag has no payload. If the erase id flag is also set, the id read
            // below replaces SELF.
            if (0 != (optionals & PARCEL_OPTIONAL_ERASE_OPTION_BIT)) {
                mEraseOptionId = ERASE_OPTION_ID_SELF;
            }

            if (0 != (optionals & PARCEL_OPTIONAL_ERASE_OPTION_ID_BIT)) {
                setEraseOptionId(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_RESPONSE_ADDRESS_BIT)) {
                //noinspection ConstantConditions
                mResponseAddress = UniteAddress.CREATOR.createFromParcel(parcel);
            }

            // Applied after the address read, so a clear leaves the address null and sets the
            // cleared flag.
            if (0 != (optionals & PARCEL_OPTIONAL_RESPONSE_ADDRESS_CLEAR_BIT)) {
                clearSpecificResponseAddress();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_IMAGE_BIT)) {
                //noinspection ConstantConditions
                mImage = UspImOptionImage.CREATOR.createFromParcel(parcel);
            }

            if (0 != (optionals & PARCEL_OPTIONAL_ENABLED_OPTION_BIT)) {
                setEnabled(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_ENABLED_OPTION_CLEAR_BIT)) {
                clearEnabled();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_MARKED_OPTION_BIT)) {
                setMarked(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_MARKED_OPTION_CLEAR_BIT)) {
                clearMarked();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_BIT)) {
                setEmbedInOption(parcel.readInt());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_CLEAR_BIT)) {
                clearEmbedInOption();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_URI_BIT)) {
                // Parses the string that writeToParcel produced with Uri.toString().
                setUri(Uri.parse(parcel.readString()));
            }

            // Sets only the flag. mUri keeps whatever the URI bit above assigned.
            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_URI_BIT)) {
                mIsUriCleared = true;
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CONTENT_TYPE_BIT)) {
                setContentType(parcel.readString());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_CONTENT_TYPE_BIT)) {
                clearContentType();
            }

            if (0 != (optionals & PARCEL_OPTIONAL_DISPTEXT_BIT)) {
                setDispText(parcel.readString());
            }

            if (0 != (optionals & PARCEL_OPTIONAL_CLEAR_DISPTEXT_BIT)) {
                clearDispText();
            }
        } finally {
            // Runs even when a setter throws on an out-of-range value, so the helper's read
            // framing is always closed.
            parcelHelper.endReadParcel(parcel);
        }
    }

    public boolean hasUniqueId() {
        return 0L != mUniqueId;
    }

    /**
     * Gets option unique identifier.
     *
     * @return Option unique identifier
     */
    public long getUniqueId() {
        return mUniqueId;
    }

    /**
     * Sets option unique identifier.
     *
     * @param uniqueId Option unique identifier
     */
    public void setUniqueId(long uniqueId) {
        mUniqueId = uniqueId;
    }

    public boolean hasListOrder() {
        // Stays 0 until setListOrder succeeds, because the setter rejects anything below 1.
        return mListOrder > 0;
    }

    /**
     * Gets list order value
     *
     * @return List order or 0 if it was not set
     */
    public int getListOrder() {
        return mListOrder;
    }

    /**
     * Sets option list order. Must be in range [1:99]
     *
     * @param listOrder List order value
     * @throws UniteFormatException if the list order is out of range
     */
    @SuppressWarnings("WeakerAccess")
    public void setListOrder(int listOrder) throws UniteFormatException {
        if ((listOrder < LIST_ORDER_MIN_VALUE) || (listOrder > LIST_ORDER_MAX_VALUE)) {
            throw new UniteFormatException("Invalid list order value: %d", listOrder);
        }

        mListOrder = listOrder;
    }

    public boolean hasOptionId() {
        return mOptionId > 0;
    }

    /**
     * Gets option data id
     *
     * @return Option data id or 0 if it was not set
     */
    public int getOptionId() {
        return mOptionId;
    }

    /**
     * Sets option data id. Must be in range [1:99]. 0 is reserved value.
     *
     * @param optionId Option data id
     * @throws UniteFormatException if the option is out of range
     */
    public void setOptionId(int optionId) throws UniteFormatException {
        if ((optionId < OPTION_ID_MIN_VALUE) || (optionId > OPTION_ID_MAX_VALUE)) {
            throw new UniteFormatException("Invalid option id: %d", optionId);
        }

        mOptionId = optionId;
    }

    public boolean hasDisplayLayer() {
        return mDisplayLayer > 0;
    }

    /**
     * Gets display layer index. Returns DISPLAY_LAYER_DEFAULT_VALUE if display layer is not set.
     *
     * @return Option display layer index
     */
    public int getDisplayLayer() {
        // An unset layer reads as layer 1, so callers cannot tell "unset" from "1" here. Use
        // hasDisplayLayer for that.
        if (mDisplayLayer > 0) {
            return mDisplayLayer;
        } else {
            return DISPLAY_LAYER_DEFAULT_VALUE;
        }
    }

    /**
     * Sets option display layer index. Must be in range [1:99]
     *
     * @param displayLayer Option display layer index
     * @throws UniteFormatException if the display layer is out of range
     */
    @SuppressWarnings("WeakerAccess")
    public void setDisplayLayer(int displayLayer) throws UniteFormatException {
        if ((displayLayer < DISPLAY_LAYER_MIN_VALUE) || (displayLayer > DISPLAY_LAYER_MAX_VALUE)) {
            throw new UniteFormatException("Invalid display layer value: %d", displayLayer);
        }

        mDisplayLayer = displayLayer;
    }

    public boolean hasText() {
        return (null != mText) && !mText.isEmpty();
    }

    /**
     * Gets option text
     *
     * @return Option text or null if it was not set
     */
    public String getText() {
        // Returns null for both unset and cleared text. Use isTextCleared to tell them apart.
        return hasText() ? mText : null;
    }

    /**
     * Sets option text. The length of the text must be in range [1:100]
     *
     * @param text Option text
     * @throws UniteFormatException if the text length is out of range
     */
    public void setText(String text) throws UniteFormatException {
        // null is accepted and resets the text to "not set". An empty string is rejected because
        // "" means cleared.
        if ((null != text) && (text.isEmpty() || (text.length() > MAX_OPTION_TEXT_LENGTH))) {
            throw new UniteFormatException("Invalid text %s", text);
        }

        mText = text;
    }

    /** Clears text from option */
    public void clearText() {
        mText = "";
    }

    /** Returns true if text has been cleared from option */
    public boolean isTextCleared() {
        return (null != mText) && mText.isEmpty();
    }

    public boolean hasShortcutText() {
        return (null != mShortcutText) && !mShortcutText.isEmpty();
    }

    /**
     * Gets shortcut text
     *
     * @return Shortcut text or null if it was not set
     */
    public String getShortcutText() {
        return hasShortcutText() ? mShortcutText : null;
    }

    /**
     * Sets shortcut text. The length of the text must be in range [1:20]
     *
     * @param shortcutText Shortcut text
     * @throws UniteFormatException if the text length is out of range
     */
    public void setShortcutText(String shortcutText) throws UniteFormatException {
        if ((null != shortcutText) && (shortcutText.isEmpty() || (shortcutText.length() > MAX_SHORTCUT_TEXT_LENGTH))) {
            throw new UniteFormatException("Invalid shortcut text %s", shortcutText);
        }

        mShortcutText = shortcutText;
    }

    /** Clears shortcut text */
    public void clearShortcutText() {
        mShortcutText = "";
    }

    /** Returns true if shortcut text has been cleared */
    public boolean isShortcutTextCleared() {
        return (null != mShortcutText) && mShortcutText.isEmpty();
    }

    public boolean hasFuncKeyId() {
        return (null != mFuncKeyId) && !mFuncKeyId.isEmpty();
    }

    /**
     * Gets function key identifier
     *
     * @return Function key identifier
     */
    public String getFuncKeyId() {
        return hasFuncKeyId() ? mFuncKeyId : null;
    }


    /**
     * Sets function key identifier (a letter optionally followed by digits, or a single digit)
     *
     * @param funcKeyId Function key identifier
     * @throws UniteFormatException if the key is not valid
     */
    public void setFuncKeyId(String funcKeyId) throws UniteFormatException {
        boolean valid = true;

        if (null != funcKeyId) {
            valid = !funcKeyId.isEmpty();

            if (valid) {
                // matches() must cover the whole string. For example, "A", "F12" and "7" pass,
                // while "12" and "A1B" fail.
                valid = funcKeyId.matches("(?:[A-Za-z]\\d*)|\\d"); // letter optionally followed by digits, or single digit
            }
        }

        if (!valid) {
            throw new UniteFormatException("Invalid FuncKeyId %s", funcKeyId);
        }

        mFuncKeyId = funcKeyId;
    }

    /** Clears function key identifier */
    public void clearFuncKeyId() {
        mFuncKeyId = "";
    }

    /** Returns true if function key identifier has been cleared */
    public boolean isFuncKeyIdCleared() {
        return (null != mFuncKeyId) && mFuncKeyId.isEmpty();
    }

    public boolean hasAcknowledgeType() {
        return mAcknowledgeType > 0;
    }

    /**
     * Gets acknowledge required field
     *
     * @return Acknowledge required field
     */
    public int getAcknowledgeType() {
        // Maps CLEAR (-1) to NOT_SET, so callers never see negative values.
        return mAcknowledgeType <= 0 ? AcknowledgeType.NOT_SET : mAcknowledgeType;
    }

    /**
     * Sets acknowledge required field. Valid values are AcknowledgeType.NOT_SET, AcknowledgeType.ACK
     * and AcknowledgeType.NAK.
     *
     * @param acknowledgeType Acknowledge required field
     * @throws UniteFormatException if the acknowledge type is not valid
     */
    @SuppressWarnings("WeakerAccess")
    public void setAcknowledgeType(int acknowledgeType) throws UniteFormatException {
        if ((acknowledgeType < AcknowledgeType.MIN_VALUE) || (acknowledgeType > AcknowledgeType.MAX_VALUE)) {
            throw new UniteFormatException("Invalid acknowledge type %d", acknowledgeType);
        }

        mAcknowledgeType = acknowledgeType;
    }

    /**
     * Clears acknowledge required field
     */
    public void clearAcknowledgeType() {
        mAcknowledgeType = AcknowledgeType.CLEAR;
    }

    /** Returns true if acknowledge type has been cleared */
    public boolean isAcknowledgeTypeCleared() {
        return AcknowledgeType.CLEAR == mAcknowledgeType;
    }

    public boolean hasDataResponse() {
        return (null != mDataResponse) && !mDataResponse.isEmpty();
    }

    /**
     * Gets data response
     *
     * @return Data response
     */
    public String getDataResponse() {
        return hasDataResponse() ? mDataResponse : null;
    }

    /**
     * Sets data response. [1-255] size restricted
     *
     * @param dataResponse Data response
     * @throws UniteFormatException if the data response is not valid
     */
    public void setDataResponse(String dataResponse) throws UniteFormatException {
        if ((null != dataResponse) && (dataResponse.isEmpty() || (dataResponse.length() > MAX_DATA_RESPONSE_LENGTH))) {
            // This is reached only for non-null input, so length() is safe here.
            throw new UniteFormatException("Invalid data response length %d. Allowed range is [1-%d] characters", dataResponse.length(), MAX_DATA_RESPONSE_LENGTH);
        }

        mDataResponse = dataResponse;
    }

    /**
     * Clears data response
     */
    public void clearDataResponse() {
        mDataResponse = "";
    }

    /**
     * Returns true if data response has been cleared
     */
    public boolean isDataResponseCleared() {
        return (null != mDataResponse) && mDataResponse.isEmpty();
    }

    /**
     * Returns true if option has client response requirement
     *
     * @return Has client response or not
     */
    public boolean hasPromptForUserInput() {
        return UserResponseInputType.NOT_SET != mUserResponseInputType;
    }

    /**
     * Gets client response requirement
     *
     * @return Client response, UserResponseInputType.NOT_SET if it was not set
     */
    public int getPromptForUserInputType() {
        return mUserResponseInputType;
    }

    /**
     * Returns prompt text
     * @return Prompt text
     */
    public String getPromptText() {
        return mPromptText;
    }

    /**
     * Sets user response input requirement. At most 32 characters of prompt text are allowed.
     * inputType must be one of the following values:
     *         - UserResponseInputType.NUMERIC
     *         - UserResponseInputType.ALPHANUMERIC
     *
     * @param inputType  Input type. One of the UserResponseInputType values
     * @param promptText Text displayed to the user
     * @throws UniteFormatException if the text length is greater than MAX_PROMPT_TEXT_LENGTH characters
     */
    public void setPromptForUserInput(int inputType, String promptText) throws UniteFormatException {
        // Prompt text must be non-null but may be empty; only length over 32 is rejected. Text is
        // checked before the input type.
        if (null == promptText) {
            throw new UniteFormatException("Prompt text is required");
        }

        if (promptText.length() > MAX_PROMPT_TEXT_LENGTH) {
            throw new UniteFormatException("Invalid prompt text: %s", promptText);
        }

        if ((inputType < UserResponseInputType.MIN_VALUE) || (inputType > UserResponseInputType.MAX_VALUE)) {
            throw new UniteFormatException("Invalid prompt type: %d", inputType);
        }

        mUserResponseInputType = inputType;
        mPromptText = promptText;
    }

    public boolean hasCallOptions() {
        return null != mCallOptions;
    }

    /**
     * Gets af/vo call options
     *
     * @return Af/Vo call options
     */
    public UspImOptionCall getCallOptions() {
        return mCallOptions;
    }

    /**
     * Creates af and vo call options objects if they do not exist
     *
     * @return newly created call options object
     */
    public UspImOptionCall createCallOptions() {
        // Returns the existing instance if there is one, so repeated calls edit the same call
        // options.
        if (null == mCallOptions) {
            mCallOptions = new UspImOptionCall();
        }

        return mCallOptions;
    }

    public boolean hasNewTimeToLive() {
        return mNewTimeToLive > 0;
    }

    /**
     * Returns new time to live for activity
     *
     * @return TTL value
     */
    public int getNewTimeToLive() {
        if (mNewTimeToLive > 0) {
            return mNewTimeToLive;
        } else {
            return 0;
        }
    }

    /**
     * Sets new time to live for activity. Allowed value range [1-999999].
     * Leaving the element blank will leave the current activity's value unchanged.
     *
     * @param ttl TTL value
     * @throws UniteFormatException if the TTL value is not valid
     */
    public void setNewTimeToLive(int ttl) throws UniteFormatException {
        // The upper bound is 999999 (six digits).
        if ((ttl < 1) || (ttl > 999999)) {
            throw new UniteFormatException("Invalid TTL %d", ttl);
        }

        mNewTimeToLive = ttl;
    }

    /**
     * Clears new time to live
     */
    public void clearNewTimeToLive() {
        mNewTimeToLive = -1;
    }

    /**
     * Returns true if TTL has been cleared
     */
    public boolean isNewTimeToLiveCleared() {
        return -1 == mNewTimeToLive;
    }

    public boolean hasNewPriority() {
        return mNewPriority > 0;
    }

    /**
     * Returns new priority for activity
     *
     * @return Activity priority
     */
    public int getNewPriority() {
        if (mNewPriority > 0) {
            return mNewPriority;
        } else {
            return 0;
        }
    }

    /**
     * Sets new priority for activity. Priority range is [1-9]. Leaving the element
     * blank will leave the current activity's value unchanged.
     *
     * @param priority New priority
     * @throws UniteFormatException if the priority is not valid
     */
    public void setNewPriority(int priority) throws UniteFormatException {
        if ((priority < 1) || (priority > 9)) {
            throw new UniteFormatException("Invalid priority %d", priority);
        }

        mNewPriority = priority;
    }

    /**
     * Clears current activity priority
     */
    public void clearNewPriority() {
        mNewPriority = -1;
    }

    /**
     * Returns true if new priority has been cleared
     */
    public boolean isNewPriorityCleared() {
        return -1 == mNewPriority;
    }

    public boolean hasShowDisplayLayer() {
        return mShowDisplayLayer > 0;
    }

    /**
     * Returns display layer which should be displayed/performed. Valid range is [1-99]
     *
     * @return Layer number
     */
    public int getShowDisplayLayer() {
        if (mShowDisplayLayer > 0) {
            return mShowDisplayLayer;
        } else {
            return 0;
        }
    }

    /**
     * Sets display layer which should be displayed/performed. Valid range is [1-99].
     * Leaving the element blank will leave the current activity's value unchanged.
     *
     * @param showDisplayLayer Display layer
     * @throws UniteFormatException if the display layer  is not valid
     */
    public void setShowDisplayLayer(int showDisplayLayer) throws UniteFormatException {
        if ((showDisplayLayer < 1) || (showDisplayLayer > 99)) {
            throw new UniteFormatException("Invalid display layer to show %d", showDisplayLayer);
        }

        mShowDisplayLayer = showDisplayLayer;

    }

    /**
     * Clears display layer which should be displayed/performed.
     */
    public void clearShowDisplayLayer() {
        mShowDisplayLayer = -1;
    }

    /**
     * Returns true if display layer to show has been cleared
     */
    public boolean isShowDisplayLayerCleared() {
        return -1 == mShowDisplayLayer;
    }

    public boolean hasModalDisplayMode() {
        // 0 is a valid mode, so the test is >= 0. -1 means not set and -2 means cleared.
        return mModalDisplayMode >= 0;
    }

    /**
     * Gets on select modal display mode
     *
     * @return On select modal display mode
     */
    public int getModalDisplayMode() {
        // Both not set (-1) and cleared (-2) read as 0.
        return mModalDisplayMode < 0 ? 0 : mModalDisplayMode;
    }

    /**
     * Sets modal display mode. Valid range is [0-0xFFFF].
     * Leaving the element blank will leave the current activity's value unchanged.
     *
     * See {@link #mModalDisplayMode} for details
     *
     * @param onSelectModalDisplayMode On select modal display mode
     * @throws UniteFormatException if the modal display mode is not valid
     */
    public void setModalDisplayMode(int onSelectModalDisplayMode) throws UniteFormatException {
        if ((onSelectModalDisplayMode < 0) || (onSelectModalDisplayMode > 0xFFFF)) {
            throw new UniteFormatException("Invalid on select modal display mode: %d", onSelectModalDisplayMode);
        }

        mModalDisplayMode =  onSelectModalDisplayMode;
    }

    /**
     * Clears current activity modal display mode
     */
    public void clearModalDisplayMode() {
        // -2 differs from the not-set value -1, so a clear is written and merged while "not set"
        // is skipped.
        mModalDisplayMode = -2;
    }

    /**
     * Returns true if modal display mode has been cleared
     */
    public boolean isModalDisplayModeCleared() {
        return -2 == mModalDisplayMode;
    }

    /**
     * Indicates if the session should be closed or not
     *
     * @return Close session or not
     */
    public boolean isCloseSession() {
        return mCloseSession;
    }

    /**
     * Closes session
     */
    public void setCloseSession() {
        mCloseSession = true;
    }

    /**
     * Indicates if the session should be erased or not
     *
     * @return Erase session or not
     */
    public boolean isEraseSession() {
        return mEraseSession;
    }

    /**
     * Marks the session to be erased
     */
    public void setEraseSession() {
        mEraseSession = true;
    }

    /**
     * Indicates if the current option should be erased from session or not. ID of the option which should be erased
     * can be overridden via #setEraseOptionId(int)
     *
     * @return Erase option or not
     */
    public boolean isEraseOption() {
        // True for SELF (0), or when the erase id names this option. For example, option id 5 with
        // erase id 5 returns true.
        return (ERASE_OPTION_ID_SELF == mEraseOptionId) ||
                ((ERASE_OPTION_ID_NOT_SET != mEraseOptionId) && (mEraseOptionId == mOptionId));
    }

    /**
     * Erases current option from session
     */
    @SuppressWarnings("WeakerAccess")
    public void setEraseOption() {
        mEraseOptionId = ERASE_OPTION_ID_SELF;
    }

    public boolean hasEraseOptionId() {
        // Excludes SELF (0) and not set (-1); only a specific id 1 to 99 counts.
        return mEraseOptionId >= OPTION_ID_MIN_VALUE;
    }

    /**
     * Gets id of the option which should be erased from session.
     *
     * @return Erase option id
     */
    public int getEraseOptionId() {
        // Both SELF and not set read as 0. Use isEraseOption to detect SELF.
        return mEraseOptionId < OPTION_ID_MIN_VALUE ? 0 : mEraseOptionId;
    }

    /**
     * Sets specific option which should be erased from session
     *
     * @param optionId ID of the option which should be erased (valid range is [1-99])
     * @throws UniteFormatException if the option id is not valid
     */
    public void setEraseOptionId(int optionId) throws UniteFormatException {
        if ((optionId < OPTION_ID_MIN_VALUE) || (optionId > OPTION_ID_MAX_VALUE)) {
            throw new UniteFormatException("Invalid erase option id: %d", optionId);
        }

        mEraseOptionId = optionId;
    }

    public boolean hasSpecificResponseAddress() {
        return null != mResponseAddress;
    }

    /**
     * Gets response address for a particular option (mOptionId)
     *
     * @return UniteAddress object
     * @see UniteAddress
     */
    public UniteAddress getSpecificResponseAddress() {
        return mResponseAddress;
    }

    /**
     * Sets response address that should be used when sending RrApdus for the particular option.
     *
     * @param responseAddress Application source address that the Client should use when sending RrApdu's
     *                        for this particular option
     *                        <p>
     *                        This address overrides the Global Response Address
     * @see UniteAddress
     */
    public void setSpecificResponseAddress(UniteAddress responseAddress) {
        mResponseAddress = responseAddress;
        // Setting an address drops any earlier clear.
        mIsResponseAddressCleared = false;
    }

    /**
     * Clears specific response address. If cleared, the global response address should be used
     */
    @SuppressWarnings("WeakerAccess")
    public void clearSpecificResponseAddress() {
        mResponseAddress = null;
        mIsResponseAddressCleared = true;
    }

    /** Returns true if response address for this option has been cleared  */
    public boolean isSpecificResponseAddressCleared() {
        return mIsResponseAddressCleared;
    }

    /**
     * Returns true if option has an image that has not been cleared
     * @return True if image is present
     * @see #isImageCleared()
     */
    public boolean hasImage() {
        // An image object can exist in a cleared state; that counts as no image.
        return (null != mImage) && !mImage.isCleared();
    }

    /**
     * Gets the image of the option.
     * Note that null is returned if the image has not been set or has been cleared
     * (i.e. {@link #isImageCleared()} returns true).
     *
     * @return Image
     * @see #isImageCleared()
     */
    public UspImOptionImage getImage() {
        // If image has non-empty data, return it, otherwise return null
        return hasImage() ? mImage : null;
    }

    /**
     * Instantiates image in the option
     * @return Image
     */
    public UspImOptionImage createImage() {
        if (null == mImage) {
            mImage = new UspImOptionImage();
        }

        return mImage;
    }

    /**
     * Returns true if image has been cleared from option.
     * After image has been cleared, {@link #getImage()} returns null
     * @return True if image has been cleared
     * @see #getImage()
     */
    public boolean isImageCleared() {
        return (null != mImage) && mImage.isCleared();
    }

    /**
     * Returns true if has enabled
     *
     * @return mEnabled
     */
    public boolean hasEnabled() {
        // True for NOT_SET (0) as well. Only a cleared value (-1) gives false.
        return mEnabled >= EnabledType.NOT_SET;
    }

    /**
     * If isEnabled is set, highlight this option as enabled.
     *
     * @return mEnabled
     */
    public boolean isEnabled() {
        // Anything other than DISABLED, including NOT_SET and CLEAR, reads as enabled.
        if (EnabledType.DISABLED != mEnabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Highlight this option as enabled
     *
     * @param enabled Option enabled
     */
    public void setEnabled(int enabled) throws UniteFormatException {
        if ((enabled < EnabledType.MIN_VALUE) || (enabled > EnabledType.MAX_VALUE)) {
            throw new UniteFormatException("Invalid on enabled: %d", enabled);
        }

        mEnabled = enabled;
    }

    /**
     * Clears enabled
     */
    public void clearEnabled() {
        mEnabled = EnabledType.CLEAR;
    }

    /**
     * Returns true if enabled has been cleared
     */
    public boolean isEnabledCleared() {
        return EnabledType.CLEAR == mEnabled;
    }

    /**
     * Returns true if has mark
     *
     * @return mMarked
     */
    public boolean hasMarked() {
        // True for NOT_SET (0) as well. Only a cleared value (-1) gives false.
        return mMarked >= MarkedType.NOT_SET;
    }

    /**
     * If isMarked is set, highlight this option as marked.
     *
     * @return mMark
     */
    public boolean isMarked() {
        // Only MARKED gives true; NOT_SET and CLEAR read as unmarked.
        return MarkedType.MARKED == mMarked;
    }

    /**
     * Sets marked state. Must be MarkedType.MARKED or MarkedType.NOT_MARKED.
     *
     * @param marked Marked state
     */
    @SuppressWarnings("WeakerAccess")
    public void setMarked(int marked) throws UniteFormatException {
        if ((marked < MarkedType.MIN_VALUE) || (marked > MarkedType.MAX_VALUE)) {
            throw new UniteFormatException("Invalid on marked: %d", marked);
        }

        mMarked = marked;
    }

    /**
     * Clears mark
     */
    public void clearMarked() {
        mMarked = MarkedType.CLEAR;
    }

    /**
     * Returns true if mark has been cleared
     */
    public boolean isMarkedCleared() {
        return MarkedType.CLEAR == mMarked;
    }

    /**
     * Clears embed in option
     * Option list order in which the particular option is embedded in.
     * If mark {@link #EMBED_IN_OPTION_NOT_SET} appears, this option is not an embedded option.
     */
    public void clearEmbedInOption() {
        mEmbedInOption = EMBED_IN_OPTION_CLEAR;
    }

    /**
     * Clears embed in option
     * @deprecated In favor of {@link #clearEmbedInOption()}
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public void clearUriEmbedInOption() {
        clearEmbedInOption();
    }

    /**
     * Returns true if embed in option has been cleared
     *
     * @return True if embed in option has been cleared
     */
    public boolean isEmbedInOptionCleared() {
        return EMBED_IN_OPTION_CLEAR == mEmbedInOption;
    }


    /**
     * Returns true if embed in option has been cleared
     * @deprecated In favor of {@link #isEmbedInOptionCleared()}
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public boolean isUriEmbedInOptionCleared() {
        return isEmbedInOptionCleared();
    }


    /**
     * Option list order in which the particular option is embedded in.
     * If mark {@link #EMBED_IN_OPTION_NOT_SET} appears, this option is not an embedded option.
     *
     * @param embedInOption Embed in option
     */
    @SuppressWarnings("WeakerAccess")
    public void setEmbedInOption(int embedInOption) throws UniteFormatException {
        // The range is 1 to 99, so NOT_SET (0) and CLEAR (-1) cannot be set through here.
        if ((embedInOption < EMBED_IN_OPTION_MIN_VALUE) || (embedInOption > EMBED_IN_OPTION_MAX_VALUE)) {
            throw new UniteFormatException("Invalid range for EmbedInOption %d", embedInOption);
        }

        mEmbedInOption = embedInOption;
    }


    /**
     * Sets embed in option
     * @deprecated In favor of {@link #setEmbedInOption(int)}
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public void setUriEmbedInOption(int embedInOption) throws UniteFormatException {
        setEmbedInOption(embedInOption);
    }

    /**
     * Returns true if has embed in option
     *
     * @return True if has embed in option
     */
    public boolean hasEmbedInOption() {
        return mEmbedInOption > 0;
    }

    /**
     * Returns true if has embed in option
     * @deprecated In favor of {@link #hasEmbedInOption()}
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public boolean hasUriEmbedInOption() {
        return hasEmbedInOption();
    }

    /**
     * Gets the mEmbedInOption number
     *
     * @return mEmbedInOption
     */
    public int getEmbedInOption() {
        if (mEmbedInOption > 0) {
            return mEmbedInOption;
        } else {
            return 0;
        }
    }

    /**
     * Gets the mEmbedInOption number
     * @deprecated In favor of {@link #getEmbedInOption()}
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public int getUriEmbedInOption() {
        return getEmbedInOption();
    }

    /**
     * Clears uri
     */
    @SuppressWarnings("WeakerAccess")
    public void clearUri() {
        mUri = null;
        mIsUriCleared = true;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) throws UniteFormatException {
        // Unlike the string setters, null is rejected. Use clearUri to remove a URI.
        if (null == uri) {
            throw new UniteFormatException("Uri required");
        }

        mUri = uri;
    }

    public boolean hasUri() {
        return null != mUri;
    }

    /**
     * Returns true if uri has been cleared
     */
    public boolean isUriCleared() {
        return mIsUriCleared;
    }

    /**
     * Returns option data content type.
     *
     * @return mContentType
     */
    public String getContentType() {
        return hasContentType() ? mContentType : null;
    }

    public boolean hasContentType() {
        return (null != mContentType) && !mContentType.isEmpty();
    }

    /**
     * Sets option data content type. Must not be empty.
     *
     * @param contentType Content type
     */
    public void setContentType(String contentType) throws UniteFormatException {
        boolean valid;

        // null resets to "not set" and "" is rejected. There is no length limit.
        if (null != contentType) {
            valid = !contentType.isEmpty();
        } else {
            valid = true;
        }

        if (!valid) {
            throw new UniteFormatException("Invalid content type %s", contentType);
        }

        mContentType = contentType;
    }

    /**
     * Clears content type
     */
    public void clearContentType() {
        mContentType = "";
    }

    /**
     * Returns true if content type has been cleared
     */
    public boolean isContentTypeCleared() {
        return (null != mContentType) && mContentType.isEmpty();
    }

    /**
     * Returns option display text.
     *
     * @return mDispText
     */
    public String getDispText() {
        return hasDispText() ? mDispText : null;
    }

    /**
     * Sets option display text. The length of the text must be in range [1:25]
     *
     * @param dispText Display text
     * @throws UniteFormatException if the text length is out of range
     */
    public void setDispText(String dispText) throws UniteFormatException {
        if ((null != dispText) && (dispText.isEmpty() || (dispText.length() > MAX_OPTION_DISPTEXT_LENGTH))) {
            throw new UniteFormatException("Invalid display text %s", dispText);
        }

        mDispText = dispText;
    }

    /** Clears display text from option. */
    public void clearDispText() {
        mDispText = "";
    }

    /** Returns true if display text has been cleared from option. */
    public boolean isDispTextCleared() {
        return (null != mDispText) && mDispText.isEmpty();
    }

    public boolean hasDispText() {
        return (null != mDispText) && !mDispText.isEmpty();
    }

    /**
     * Checks whether option is empty
     *
     * @return True if option is empty
     */
    public boolean isEmpty() {
        // Identity fields (unique id, list order, display layer, option id) are ignored. Cleared
        // values (-1, -2, "") count as empty. Erase option id must be exactly -1, so erase-self
        // makes the option non-empty. The address and URI cleared flags are not checked.
        return ((null == mText) || mText.isEmpty()) &&
                ((null == mShortcutText) || mShortcutText.isEmpty()) &&
                ((null == mFuncKeyId) || mFuncKeyId.isEmpty()) &&
                ((null == mDataResponse) || mDataResponse.isEmpty()) &&
                (AcknowledgeType.NOT_SET >= mAcknowledgeType) &&
                (UserResponseInputType.NOT_SET == mUserResponseInputType) &&
                ((null == mCallOptions) || mCallOptions.isEmpty()) &&
                (mNewTimeToLive <= 0) &&
                (mNewPriority <= 0) &&
                (mShowDisplayLayer <= 0) &&
                (mModalDisplayMode < 0) &&
                !mCloseSession &&
                !mEraseSession &&
                (-1 == mEraseOptionId) &&
                (null == mResponseAddress) &&
                ((null == mImage) || mImage.isCleared()) &&
                (mEnabled <= 0) &&
                (mMarked <= 0) &&
                (mEmbedInOption <= 0) &&
                (mUri == null) &&
                ((null == mContentType) || mContentType.isEmpty()) &&
                ((null == mDispText) || mDispText.isEmpty());
    }

    /**
     * Merges the fields that another has set into this option. Returns false and changes nothing
     * when another is null, has no option id, or has a different option id. Unique id and option
     * id are never copied.
     */
    boolean updateFrom(UspImOption another) {

        boolean ret = false;
        // Runs at most once. The loop gives early exit by break instead of nested ifs.
        while (null != another) {
            // Option id 0 means unset, so an option without an id never merges, even into another
            // one without an id.
            if ((0 == another.mOptionId) || (mOptionId != another.mOptionId)) {
                break;
            }

            if (0 != another.mListOrder) {
                mListOrder = another.mListOrder;
            }

            if (0 != another.mDisplayLayer) {
                mDisplayLayer = another.mDisplayLayer;
            }

            // Only "not set" is skipped. A cleared value ("" or -1) is copied, so clears carry
            // over.
            if (null != another.mText) {
                mText = another.mText;
            }

            if (null != another.mShortcutText) {
                mShortcutText = another.mShortcutText;
            }

            if (null != another.mFuncKeyId) {
                mFuncKeyId = another.mFuncKeyId;
            }

            if (0 != another.mAcknowledgeType) {
                mAcknowledgeType = another.mAcknowledgeType;
            }

            if (null != another.mDataResponse) {
                mDataResponse = another.mDataResponse;
            }

            if (UserResponseInputType.NOT_SET != another.mUserResponseInputType) {
                mUserResponseInputType = another.mUserResponseInputType;
                // Prompt text travels with its input type as one pair.
                mPromptText = another.mPromptText;
            }

            // Call options and image are merged into the existing objects rather than replaced.
            if (null != another.mCallOptions) {
                if (null == mCallOptions) {
                    mCallOptions = new UspImOptionCall();
                }

                mCallOptions.updateFrom(another.mCallOptions);
            }

            if (0 != another.mNewTimeToLive) {
                mNewTimeToLive = another.mNewTimeToLive;
            }

            if (0 != another.mNewPriority) {
                mNewPriority = another.mNewPriority;
            }

            if (0 != another.mShowDisplayLayer) {
                mShowDisplayLayer = another.mShowDisplayLayer;
            }

            // Compares against -1 (not set), so a cleared mode (-2) is copied.
            if (-1 != another.mModalDisplayMode) {
                mModalDisplayMode = another.mModalDisplayMode;
            }

            // These session flags can only be turned on by a merge, never off.
            if (another.mCloseSession) {
                mCloseSession = true;
            }

            if (another.mEraseSession) {
                mEraseSession = true;
            }

            // Copies SELF (0) as well as specific ids.
            if (-1 != another.mEraseOptionId) {
                mEraseOptionId = another.mEraseOptionId;
            }

            if (null != another.mResponseAddress) {
                mResponseAddress = another.mResponseAddress;
            }

            // Runs after the address copy, so a clear in another wins.
            if (another.mIsResponseAddressCleared) {
                clearSpecificResponseAddress();
            }

            if (null != another.mImage) {
                createImage().updateFrom(another.mImage);
            }

            if (0 != another.mEnabled) {
                mEnabled = another.mEnabled;
            }

            if (0 != another.mMarked) {
                mMarked = another.mMarked;
            }

            if (0 != another.mEmbedInOption) {
                mEmbedInOption = another.mEmbedInOption;
            }

            // A cleared URI in another takes precedence over its URI value.
            if (another.mIsUriCleared) {
                clearUri();
            } else if (null != another.mUri) {
                mUri = another.mUri;
            }

            if (null != another.mContentType) {
                mContentType = another.mContentType;
            }

            if (null != another.mDispText) {
                mDispText = another.mDispText;
            }

            ret = true;
            break;
        }

        return ret;
    }

    // Contains information, which fields of the option element have been set
    private long getIsElementUsedFlags() {

        // Builds the flags word that leads the parcel. Each bit must match a payload written in
        // writeToParcel and read in the parcel constructor.
        long isSetFlags = 0;

        if (0 != mUniqueId) {
            isSetFlags |= PARCEL_OPTIONAL_UNIQUE_ID_BIT;
        }

        if (0 != mListOrder) {
            isSetFlags |= PARCEL_OPTIONAL_LISTORDER_BIT;
        }

        if (0 != mDisplayLayer) {
            isSetFlags |= PARCEL_OPTIONAL_DISPLAYLAYER_BIT;
        }

        if (0 != mOptionId) {
            isSetFlags |= PARCEL_OPTIONAL_OPTION_ID_BIT;
        }

        if (hasText()) {
            isSetFlags |= PARCEL_OPTIONAL_TEXT_BIT;
        }

        if (isTextCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_TEXT_BIT;
        }

        if (hasShortcutText()) {
            isSetFlags |= PARCEL_OPTIONAL_SHORTCUT_TEXT_BIT;
        }

        if (isShortcutTextCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_SHORTCUT_TEXT_BIT;
        }

        if (hasFuncKeyId()) {
            isSetFlags |= PARCEL_OPTIONAL_FUNC_KEY_ID_BIT;
        }

        if (isFuncKeyIdCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_FUNC_KEY_ID_BIT;
        }

        if (mAcknowledgeType > 0) {
            isSetFlags |= PARCEL_OPTIONAL_ACKNOWLEDGE_TYPE_BIT;
        }

        if (AcknowledgeType.CLEAR == mAcknowledgeType) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_ACKNOWLEDGE_TYPE_BIT;
        }

        if (hasDataResponse()) {
            isSetFlags |= PARCEL_OPTIONAL_DATA_RESPONSE_BIT;
        }

        if (isDataResponseCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_DATA_RESPONSE_BIT;
        }

        if (UserResponseInputType.NOT_SET != mUserResponseInputType) {
            isSetFlags |= PARCEL_OPTIONAL_PROMPT_FOR_USER_INPUT_BIT;
        }

        if (null != mCallOptions) {
            isSetFlags |= PARCEL_OPTIONAL_CALL_OPTIONS_BIT;
        }

        if (mNewTimeToLive > 0) {
            isSetFlags |= PARCEL_OPTIONAL_NEW_TTL_BIT;
        }

        if (-1 == mNewTimeToLive) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_NEW_TTL_BIT;
        }

        if (mNewPriority > 0) {
            isSetFlags |= PARCEL_OPTIONAL_NEW_PRIORITY_BIT;
        }

        if (-1 == mNewPriority) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_NEW_PRIORITY_BIT;
        }

        if (mShowDisplayLayer > 0) {
            isSetFlags |= PARCEL_OPTIONAL_SHOW_DISPLAY_LAYER_BIT;
        }

        if (-1 == mShowDisplayLayer) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_SHOW_DISPLAY_LAYER_BIT;
        }

        if (mModalDisplayMode >= 0) {
            isSetFlags |= PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT;
        }

        if (-2 == mModalDisplayMode) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT;
        }

        if (mCloseSession) {
            isSetFlags |= PARCEL_OPTIONAL_CLOSE_SESSION_BIT;
        }

        if (mEraseSession) {
            isSetFlags |= PARCEL_OPTIONAL_ERASE_SESSION_BIT;
        }

        // SELF and a specific id set different bits. Only the id bit carries a payload.
        if (ERASE_OPTION_ID_SELF == mEraseOptionId) {
            isSetFlags |= PARCEL_OPTIONAL_ERASE_OPTION_BIT;
        }

        if (mEraseOptionId >= OPTION_ID_MIN_VALUE) {
            isSetFlags |= PARCEL_OPTIONAL_ERASE_OPTION_ID_BIT;
        }

        if (null != mResponseAddress) {
            isSetFlags |= PARCEL_OPTIONAL_RESPONSE_ADDRESS_BIT;
        }

        if (mIsResponseAddressCleared) {
            isSetFlags |= PARCEL_OPTIONAL_RESPONSE_ADDRESS_CLEAR_BIT;
        }

        // Set even for a cleared image, because the image writes its own cleared state.
        if (null != mImage) {
            isSetFlags |= PARCEL_OPTIONAL_IMAGE_BIT;
        }

        if (mEnabled > 0) {
            isSetFlags |= PARCEL_OPTIONAL_ENABLED_OPTION_BIT;
        }

        if (EnabledType.CLEAR == mEnabled) {
            isSetFlags |= PARCEL_OPTIONAL_ENABLED_OPTION_CLEAR_BIT;
        }

        if (mMarked > 0) {
            isSetFlags |= PARCEL_OPTIONAL_MARKED_OPTION_BIT;
        }

        if (MarkedType.CLEAR == mMarked) {
            isSetFlags |= PARCEL_OPTIONAL_MARKED_OPTION_CLEAR_BIT;
        }

        if (mEmbedInOption > 0) {
            isSetFlags |= PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_BIT;
        }

        if (EMBED_IN_OPTION_CLEAR == mEmbedInOption) {
            isSetFlags |= PARCEL_OPTIONAL_URI_EMBED_IN_OPTION_CLEAR_BIT;
        }

        if (hasUri()) {
            isSetFlags |= PARCEL_OPTIONAL_URI_BIT;
        }

        if (isUriCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_URI_BIT;
        }

        if (hasContentType()) {
            isSetFlags |= PARCEL_OPTIONAL_CONTENT_TYPE_BIT;
        }

        if (isContentTypeCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_CONTENT_TYPE_BIT;
        }

        if (hasDispText()) {
            isSetFlags |= PARCEL_OPTIONAL_DISPTEXT_BIT;
        }

        if (isDispTextCleared()) {
            isSetFlags |= PARCEL_OPTIONAL_CLEAR_DISPTEXT_BIT;
        }

        return isSetFlags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Uses a fresh helper when called through the plain Parcelable interface.
        writeToParcel(parcel, i, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(parcel);
        // Nested elements get their own helper, separate from the one framing this option.
        ParcelHelper autoHelper = new ParcelHelper();
        // The flags word comes first, then one payload for each set flag, in exactly the order the
        // parcel constructor reads them. Clear, close-session, erase-session and erase-self flags
        // carry no payload.
        parcel.writeLong(getIsElementUsedFlags());

        if (0 != mUniqueId) {
            parcel.writeLong(mUniqueId);
        }

        if (0 != mListOrder) {
            parcel.writeInt(mListOrder);
        }

        if (0 != mDisplayLayer) {
            parcel.writeInt(mDisplayLayer);
        }

        if (0 != mOptionId) {
            parcel.writeInt(mOptionId);
        }

        if (hasText()) {
            parcel.writeString(mText);
        }

        if (hasShortcutText()) {
            parcel.writeString(mShortcutText);
        }

        if (hasFuncKeyId()) {
            parcel.writeString(mFuncKeyId);
        }

        if (mAcknowledgeType > 0) {
            parcel.writeInt(mAcknowledgeType);
        }

        if (hasDataResponse()) {
            parcel.writeString(mDataResponse);
        }

        // The prompt text is written even when empty, because the reader always reads a string
        // after the type.
        if (UserResponseInputType.NOT_SET != mUserResponseInputType) {
            parcel.writeInt(mUserResponseInputType);
            parcel.writeString(mPromptText);
        }

        if (null != mCallOptions) {
            mCallOptions.writeToParcel(parcel, i, autoHelper);
        }

        if (mNewTimeToLive > 0) {
            parcel.writeInt(mNewTimeToLive);
        }

        if (mNewPriority > 0) {
            parcel.writeInt(mNewPriority);
        }

        if (mShowDisplayLayer > 0) {
            parcel.writeInt(mShowDisplayLayer);
        }

        if (mModalDisplayMode >= 0) {
            parcel.writeInt(mModalDisplayMode);
        }

        // SELF (0) was already signalled by its flag and writes nothing here.
        if (mEraseOptionId >= OPTION_ID_MIN_VALUE) {
            parcel.writeInt(mEraseOptionId);
        }

        if (null != mResponseAddress) {
            mResponseAddress.writeToParcel(parcel, i, autoHelper);
        }

        if (null != mImage) {
            mImage.writeToParcel(parcel, i, autoHelper);
        }

        if (mEnabled > 0) {
            parcel.writeInt(mEnabled);
        }

        if (mMarked > 0) {
            parcel.writeInt(mMarked);
        }

        if (mEmbedInOption > 0) {
            parcel.writeInt(mEmbedInOption);
        }

        // Reconstructed with Uri.parse on read.
        if (null != mUri) {
            parcel.writeString(mUri.toString());
        }

        if (hasContentType()) {
            parcel.writeString(mContentType);
        }

        if (hasDispText()) {
            parcel.writeString(mDispText);
        }

        parcelHelper.endWriteParcel(parcel);
    }

    public static final Parcelable.Creator<UspImOption> CREATOR = new Parcelable.Creator<UspImOption>() {
        @Override
        public UspImOption createFromParcel(Parcel parcel) {
            UspImOption option = null;

            try {
                // Returns null when the parcel holds an out-of-range value, so callers must
                // null-check the result.
                option = new UspImOption(parcel, new ParcelHelper());
            } catch (UniteFormatException ignore) {
                // Invalid parcel content yields a null option
            }

            return option;
        }

        @Override
        public UspImOption[] newArray(int i) {
            return new UspImOption[i];
        }
    };
}
