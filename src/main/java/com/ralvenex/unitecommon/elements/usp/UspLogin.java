/*
 * Holds the fields of a login-related message and copies them to and from an Android Parcel.
 * writeToParcel lets the base UspMessage write its part, then writes the action, an int bitmask
 * with one bit per optional field that is set, and then only those fields, in bit order. The
 * Parcel constructor reads in the same order and sends each value through its public setter, so
 * the same range and length checks apply to parcelled data as to direct calls. Writer and reader
 * must stay in step: adding, removing or reordering a field in one without the other shifts every
 * later read.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.UnknownHostException;

/**
 * Every optional field has a has...() query that reports whether it is set, and the parcel format
 * writes only the fields that are set. Strings count as set when non-null, mState when not
 * NOT_SET, and mSharedType when not NONE.
 */
public class UspLogin extends UspMessage {
    public static final String MESSAGE_CLASS_NAME = "Login";

    // Constants for parcelable serialization
    private static final int OPTIONAL_APP_NAME = 0x1;
    private static final int OPTIONAL_APP_VERSION = 0x2;
    private static final int OPTIONAL_PARAM_VERSION = 0x4;
    private static final int OPTIONAL_USER_ID = 0x8;
    private static final int OPTIONAL_PASSWD = 0x10;
    private static final int OPTIONAL_DEVICE_SPEC_ID = 0x20;
    private static final int OPTIONAL_SERIAL_NUMBER = 0x40;
    private static final int OPTIONAL_LICENSE = 0x80;
    private static final int OPTIONAL_DEFINITION_FILE_ID = 0x100;
    private static final int OPTIONAL_STATE = 0x200;
    private static final int OPTIONAL_FILE_ITEMS_ID = 0x400;
    private static final int OPTIONAL_MESSAGING_ID = 0x800;
    private static final int OPTIONAL_VOICE_IDS = 0x1000;
    private static final int OPTIONAL_SHARED = 0x2000;
    private static final int OPTIONAL_BADGE_ID = 0x4000;
    /**
     * The sixteen flags run from 0x1 to 0x8000, so the mask uses the low 16 bits of one int. A new
     * field needs the next free bit, here 0x10000, plus matching steps in both writeToParcel and
     * the Parcel constructor.
     */
    private static final int OPTIONAL_PIN = 0x8000;

    /**
     * Every minimum and maximum here is inclusive: a setter accepts a length L when MIN <= L <=
     * MAX, so a 50-character app version passes and a 51-character one throws.
     */
    private static final int STRING_MIN_LENGTH = 1;
    private static final int STRING_MAX_LENGTH = 50;
    private static final int PASSWD_MIN_LENGTH = 1;
    private static final int PASSWD_MAX_LENGTH = 50;
    private static final int DEFINITION_FILE_ID_MIN_LENGTH = 1;
    private static final int DEFINITION_FILE_ID_MAX_LENGTH = 100;
    private static final int FILE_ITEMS_ID_MIN_LENGTH = 1;
    private static final int FILE_ITEMS_ID_MAX_LENGTH = 50;
    private static final int VOICE_ID_MAX_LENGTH = 255;

    /**
     * Because these minimums are 0, setPin("") and setBadgeId("") are accepted, and hasPin() or
     * hasBadgeId() then return true.
     */
    private static final int PIN_MIN_LENGTH = 0;
    private static final int PIN_MAX_LENGTH = 50;
    private static final int BADGE_ID_MIN_LENGTH = 0;
    private static final int BADGE_ID_MAX_LENGTH = 500;

    /**
     * The values are plain ints, and the annotation is dropped after compilation. MIN and MAX
     * bound the check in setSharedType. NONE is also the default that writeToParcel treats as
     * absent.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SharedType {
        int MIN = 0;
        int NONE = MIN;
        int DEVICE = 1;
        int LIMITED_DEVICE = 2;
        int USER = 3;
        int MAX = USER;
    }

    /**
     * MIN_VALUE and MAX_VALUE are package-private bounds that setAction checks against, so a new
     * action constant must also move MAX_VALUE, or it will be rejected.
     */
    public static final class Action {
        static final int MIN_VALUE = 0;
        static final int MAX_VALUE = 9;

        public static final int LOGIN = 0;
        public static final int LOGOUT = 1;
        public static final int REFRESH = 2;
        public static final int KEEP_ALIVE = 3;
        public static final int FORCE_LOGOUT = 4;
        public static final int UPDATED = 5;
        public static final int USER_LOGIN = 6;
        public static final int USER_LOGOUT = 7;
        public static final int VERIFY_USER_FOR_BADGE = 8;
        public static final int VERIFY_USER = 9;
    }

    /**
     * Only LOCKED lies inside MIN_VALUE..MAX_VALUE, so setState accepts exactly 1. NOT_SET (0) is
     * the field's default and stands for "no state", so it can never be set explicitly.
     */
    public static final class State {
        static final int MIN_VALUE = 1;
        static final int MAX_VALUE = 1;

        public static final int NOT_SET = 0;
        public static final int LOCKED = 1;
    }

    /**
     * Always within Action.MIN_VALUE..MAX_VALUE once an instance exists, because both constructors
     * go through setAction before returning.
     */
    private int mAction;
    private UspAppName mAppName;
    private String mAppVersion;
    private String mParamVersion;
    private UspUserId mUserId;
    private String mPasswd;
    private UspDeviceSpecId mDeviceSpecId;
    private String mSerialNumber;
    private UspLicense mLicense;
    private String mDefinitionFileId;
    /**
     * Starts at 0, which equals State.NOT_SET, so a new message has no state until setState is
     * called.
     */
    private int mState;
    private String mFileItemsId;
    private String mMessagingId;
    /**
     * Keyed by voice id type (1 to 3). The map stays null until the first setVoiceId, so a
     * non-null map always holds at least one entry.
     */
    private SparseArray<String> mVoiceIds;
    private int mSharedType;
    private String mBadgeId;
    private String mPin;

    /**
     * Throws UniteFormatException for an action outside 0..9, so no instance with an invalid
     * action is ever returned.
     */
    public UspLogin(int action) throws UniteFormatException {
        mSharedType = SharedType.NONE;
        setAction(action);
    }

    /**
     * Throws UniteFormatException as soon as any parcelled value fails a setter check; the fields
     * after it are then not read.
     */
    protected UspLogin(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException, UnknownHostException {
        super(in, parcelHelper);
        mSharedType = SharedType.NONE;

        // Called after super has read the base part, so this call and endReadParcel bracket only
        // this class's section of the parcel.
        parcelHelper.startReadParcel(in);

        try {
            // The action always comes first and has no flag bit, because every instance carries a
            // valid action.
            setAction(in.readInt());

            // Example: a message with only an app version and a pin set was written with mask 0x2
            // | 0x8000 = 0x8002, so only the app version string and then the pin string are read
            // below.
            int optional = in.readInt();

            if ((optional & OPTIONAL_APP_NAME) != 0) {
                // The value passes through setAppName without a check. A parcelled null would
                // leave hasAppName() false, even though the bit was set.
                setAppName((UspAppName) in.readParcelable(UspAppName.class.getClassLoader()));
            }

            if ((optional & OPTIONAL_APP_VERSION) != 0) {
                setAppVersion(in.readString());
            }

            if ((optional & OPTIONAL_PARAM_VERSION) != 0) {
                setParamVersion(in.readString());
            }

            if ((optional & OPTIONAL_USER_ID) != 0) {
                setUserId((UspUserId) in.readParcelable(UspUserId.class.getClassLoader()));
            }

            if ((optional & OPTIONAL_PASSWD) != 0) {
                setPasswd(in.readString());
            }

            if ((optional & OPTIONAL_DEVICE_SPEC_ID) != 0) {
                setDeviceSpecId((UspDeviceSpecId) in.readParcelable(UspDeviceSpecId.class.getClassLoader()));
            }

            if ((optional & OPTIONAL_SERIAL_NUMBER) != 0) {
                setSerialNumber(in.readString());
            }

            if ((optional & OPTIONAL_LICENSE) != 0) {
                setLicense((UspLicense) in.readParcelable(UspLicense.class.getClassLoader()));
            }

            if ((optional & OPTIONAL_DEFINITION_FILE_ID) != 0) {
                setDefinitionFileId(in.readString());
            }

            if ((optional & OPTIONAL_STATE) != 0) {
                // setState accepts only LOCKED, so any other stored value makes the whole read
                // fail.
                setState(in.readInt());
            }

            if ((optional & OPTIONAL_FILE_ITEMS_ID) != 0) {
                setFileItemsId(in.readString());
            }

            if ((optional & OPTIONAL_MESSAGING_ID) != 0) {
                setMessagingId(in.readString());
            }

            if ((optional & OPTIONAL_VOICE_IDS) != 0) {
                // The count is followed by that many (type, id) pairs. Each pair goes through
                // setVoiceId, so a type outside 1..3 or an empty or over-long id aborts the read.
                int idsCount = in.readInt();
                for (int i = 0; i < idsCount; ++i) {
                    setVoiceId(in.readInt(), in.readString());
                }
            }

            if ((optional & OPTIONAL_SHARED) != 0) {
                // Setting NONE here is accepted, but the writer never sets this bit for NONE, so
                // in practice only 1..3 arrive.
                setSharedType(in.readInt());
            }

            if ((optional & OPTIONAL_BADGE_ID) != 0) {
                setBadgeId(in.readString());
            }

            if ((optional & OPTIONAL_PIN) != 0) {
                setPin(in.readString());
            }
        } finally {
            // Runs in finally, so the helper's read section is closed even when a setter throws
            // partway through.
            parcelHelper.endReadParcel(in);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Supplies a fresh ParcelHelper for callers that use the plain Parcelable entry point.
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        // The base part is written first and the helper section second, mirroring the constructor,
        // which calls super before startReadParcel.
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);

        out.writeInt(mAction);

        // The mask is built in full before any optional value is written, because the reader needs
        // it first to know which values follow.
        int optional = 0;

        optional |= ((mAppName != null) ? OPTIONAL_APP_NAME : 0);
        optional |= ((mAppVersion != null) ? OPTIONAL_APP_VERSION : 0);
        optional |= ((mParamVersion != null) ? OPTIONAL_PARAM_VERSION : 0);
        optional |= ((mUserId != null) ? OPTIONAL_USER_ID : 0);
        optional |= ((mPasswd != null) ? OPTIONAL_PASSWD : 0);
        optional |= ((mDeviceSpecId != null) ? OPTIONAL_DEVICE_SPEC_ID : 0);
        optional |= ((mSerialNumber != null) ? OPTIONAL_SERIAL_NUMBER : 0);
        optional |= ((mLicense != null) ? OPTIONAL_LICENSE : 0);
        optional |= ((mDefinitionFileId != null) ? OPTIONAL_DEFINITION_FILE_ID : 0);
        // The state and shared-type tests compare against their "unset" constants rather than
        // null, matching hasState() and hasSharedType().
        optional |= ((mState != State.NOT_SET) ? OPTIONAL_STATE : 0);
        optional |= ((mFileItemsId != null) ? OPTIONAL_FILE_ITEMS_ID : 0);
        optional |= ((mMessagingId != null) ? OPTIONAL_MESSAGING_ID : 0);
        optional |= ((mVoiceIds != null) ? OPTIONAL_VOICE_IDS : 0);
        optional |= ((mSharedType != SharedType.NONE) ? OPTIONAL_SHARED : 0);
        optional |= ((mBadgeId != null) ? OPTIONAL_BADGE_ID : 0);
        optional |= ((mPin != null) ? OPTIONAL_PIN : 0);

        // The mask sits between the action and the optional values, and each value below is
        // written only when its bit was set above.
        out.writeInt(optional);

        if (mAppName != null) {
            out.writeParcelable(mAppName, flags);
        }

        if (mAppVersion != null) {
            out.writeString(mAppVersion);
        }

        if (mParamVersion != null) {
            out.writeString(mParamVersion);
        }

        if (mUserId != null) {
            out.writeParcelable(mUserId, flags);
        }

        if (mPasswd != null) {
            out.writeString(mPasswd);
        }

        if (mDeviceSpecId != null) {
            out.writeParcelable(mDeviceSpecId, flags);
        }

        if (mSerialNumber != null) {
            out.writeString(mSerialNumber);
        }

        if (mLicense != null) {
            out.writeParcelable(mLicense, flags);
        }

        if (mDefinitionFileId != null) {
            out.writeString(mDefinitionFileId);
        }

        if (mState != State.NOT_SET) {
            out.writeInt(mState);
        }

        if (mFileItemsId != null) {
            out.writeString(mFileItemsId);
        }

        if (mMessagingId != null) {
            out.writeString(mMessagingId);
        }

        if (mVoiceIds != null) {
            // SparseArray iterates in ascending key order, so the pairs come out as type 1, 2, 3,
            // skipping absent types. Each pair is an int key followed by a string.
            int size = mVoiceIds.size();
            out.writeInt(size);
            for (int i = 0; i < size; ++i) {
                out.writeInt(mVoiceIds.keyAt(i));
                out.writeString(mVoiceIds.valueAt(i));
            }
        }

        if (mSharedType != SharedType.NONE) {
            out.writeInt(mSharedType);
        }

        if (mBadgeId != null) {
            out.writeString(mBadgeId);
        }

        if (mPin != null) {
            out.writeString(mPin);
        }
        // Closes the section opened by startWriteParcel. The Parcel constructor's endReadParcel is
        // its counterpart.
        parcelHelper.endWriteParcel(out);
    }

    /**
     * The Parcel constructor is protected, and this creator is how code outside the class's
     * package and subclasses rebuilds an instance. It uses a fresh ParcelHelper for each message.
     */
    public static final Parcelable.Creator<UspLogin> USP_CREATOR = new Parcelable.Creator<UspLogin>() {
        @Override
        public UspLogin[] newArray(int size) {
            return new UspLogin[size];
        }

        @Override
        public UspLogin createFromParcel(Parcel in) {
            UspLogin login = null;

            try {
                // A UniteFormatException or UnknownHostException raised while reading leaves login
                // null.
                login = new UspLogin(in, new ParcelHelper());
            } catch (UniteFormatException | UnknownHostException e) {
                // nothing to do
            }
            // Null when reading failed, so callers must handle a null result.
            return login;
        }
    };

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Private, so the action is fixed once it is set by a constructor.
     */
    private void setAction(int action) throws UniteFormatException {
        if ((action < Action.MIN_VALUE) || (action > Action.MAX_VALUE)) {
            throw new UniteFormatException("Invalid value: %d.", action);
        }

        mAction = action;
    }

    public UspAppName getAppName() {
        return mAppName;
    }

    public void setAppName(UspAppName appName) {
        mAppName = appName;
    }

    public boolean hasAppName() {
        return (mAppName != null);
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) throws UniteFormatException {
        // A null argument fails at length() with a NullPointerException, not a
        // UniteFormatException. The same holds for the other string setters that do not test for
        // null.
        if ((appVersion.length() < STRING_MIN_LENGTH) || (appVersion.length() > STRING_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", appVersion);
        }

        mAppVersion = appVersion;
    }

    public boolean hasAppVersion() {
        return (mAppVersion != null);
    }

    public String getParamVersion() {
        return mParamVersion;
    }

    public void setParamVersion(String paramVersion) throws UniteFormatException {
        if ((paramVersion.length() < STRING_MIN_LENGTH) || (paramVersion.length() > STRING_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", paramVersion);
        }

        mParamVersion = paramVersion;
    }

    public boolean hasParamVersion() {
        return (mParamVersion != null);
    }

    public void setMessagingId(String messagingId) throws UniteFormatException {
        if ((messagingId.length() < STRING_MIN_LENGTH) || (messagingId.length() > STRING_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", messagingId);
        }

        mMessagingId = messagingId;
    }

    public boolean hasMessagingId() {
        return (mMessagingId != null);
    }

    public String getMessagingId() {
        return mMessagingId;
    }

    public UspUserId getUserId() {
        return mUserId;
    }

    public void setUserId(UspUserId userId) {
        mUserId = userId;
    }

    public boolean hasUserId() {
        return (mUserId != null);
    }

    public String getPasswd() {
        return mPasswd;
    }

    public void setPasswd(String passwd) throws UniteFormatException {
        if ((passwd.length() < PASSWD_MIN_LENGTH) || (passwd.length() > PASSWD_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", passwd);
        }

        mPasswd = passwd;
    }

    public boolean hasPasswd() {
        return (mPasswd != null);
    }

    public UspDeviceSpecId getDeviceSpecId() {
        return mDeviceSpecId;
    }

    public void setDeviceSpecId(UspDeviceSpecId deviceSpecId) {
        mDeviceSpecId = deviceSpecId;
    }

    public boolean hasDeviceSpecId() {
        return (mDeviceSpecId != null);
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) throws UniteFormatException {
        if ((serialNumber.length() < STRING_MIN_LENGTH) || (serialNumber.length() > STRING_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", serialNumber);
        }

        mSerialNumber = serialNumber;
    }

    public boolean hasSerialNumber() {
        return (mSerialNumber != null);
    }

    public UspLicense getLicense() {
        return mLicense;
    }

    public void setLicense(UspLicense license) {
        mLicense = license;
    }

    public boolean hasLicense() {
        return (mLicense != null);
    }

    public String getDefinitionFileId() {
        return mDefinitionFileId;
    }

    public void setDefinitionFileId(String definitionFileId) throws UniteFormatException {
        // Unlike most string setters, this one rejects null explicitly with UniteFormatException,
        // so a definition file id cannot be cleared once it is set.
        if ((definitionFileId == null) || (definitionFileId.length() < DEFINITION_FILE_ID_MIN_LENGTH)
                || (definitionFileId.length() > DEFINITION_FILE_ID_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", definitionFileId);
        }

        mDefinitionFileId = definitionFileId;
    }

    public boolean hasDefinitionFileId() {
        return (mDefinitionFileId != null);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) throws UniteFormatException {
        if ((state < State.MIN_VALUE) || (state > State.MAX_VALUE)) {
            throw new UniteFormatException("Invalid state value: %d.", state);
        }

        mState = state;
    }

    public boolean hasState() {
        return (mState != State.NOT_SET);
    }

    public boolean hasFileItemsId() {
        return (mFileItemsId != null);
    }

    public String getFileItemsId() {
        return mFileItemsId;
    }

    public void setFileItemsId(String fileItemsId) throws UniteFormatException {
        // A null is reported separately so the length message below can always include the length.
        if (fileItemsId == null) {
            throw new UniteFormatException("Invalid file items id value: null.");
        } else if (fileItemsId.length() < FILE_ITEMS_ID_MIN_LENGTH
                || fileItemsId.length() > FILE_ITEMS_ID_MAX_LENGTH) {
            throw new UniteFormatException("Invalid length %d of File items id: %s",
                    fileItemsId.length(), fileItemsId);
        }
        mFileItemsId = fileItemsId;
    }

    public void setVoiceId(int type, String voiceId) throws UniteFormatException {
        // Voice id types range from 1 to 3
        if (type < 1 || type > 3) {
            throw new UniteFormatException("Unknown voice id type: %d", type);
        }

        // TextUtils.isEmpty is true for both null and "", so both are rejected here without a
        // NullPointerException.
        if (TextUtils.isEmpty(voiceId) || (voiceId.length() > VOICE_ID_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid voice id: %s", voiceId);
        }

        if (mVoiceIds == null) {
            mVoiceIds = new SparseArray<>();
        }

        // put replaces any id already stored for the same type, so setting a type twice keeps only
        // the last id.
        mVoiceIds.put(type, voiceId);
    }

    public boolean hasVoiceIds() {
        // True once setVoiceId has succeeded, because the map is created and filled in the same
        // call.
        return !((mVoiceIds == null) || (mVoiceIds.size() <= 0));
    }

    public String getVoiceId(int type) {
        if (mVoiceIds == null) {
            return null;
        }

        // SparseArray.get returns null for a missing key, so a type that was never set gives null,
        // just like a null map.
        return mVoiceIds.get(type);
    }

    public boolean hasSharedType() {
        return (mSharedType != SharedType.NONE);
    }

    /**
     * NONE (0) is in range and accepted, and it also makes hasSharedType() false again, so this
     * setter can clear the value.
     */
    public void setSharedType(int sharedType) throws UniteFormatException {
        if (sharedType < SharedType.MIN || sharedType > SharedType.MAX) {
            throw new UniteFormatException("SharedType value '%d' falls under invalid range", sharedType);
        }
        mSharedType = sharedType;
    }

    public int getSharedType() {
        return mSharedType;
    }

    public void setBadgeId(String badgeId) throws UniteFormatException {
        // The range 0..500 is wider than the other string limits, and a null badge id throws a
        // NullPointerException at length().
        if ((badgeId.length() < BADGE_ID_MIN_LENGTH) || (badgeId.length() > BADGE_ID_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", badgeId);
        }

        this.mBadgeId = badgeId;
    }

    public String getBadgeId() {
        return mBadgeId;
    }

    public boolean hasBadgeId() {
        return (mBadgeId != null);
    }

    public void setPin(String pin) throws UniteFormatException {
        // With a minimum of 0, only the maximum of 50 characters can reject a non-null pin.
        if ((pin.length() < PIN_MIN_LENGTH) || (pin.length() > PIN_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", pin);
        }

        this.mPin = pin;
    }

    public String getPin() {
        return mPin;
    }

    public boolean hasPin() {
        return (mPin != null);
    }
}
