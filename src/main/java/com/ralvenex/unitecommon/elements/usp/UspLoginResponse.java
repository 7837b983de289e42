package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteUser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class UspLoginResponse.
 * 
 * Session Set-up message.
 */
public class UspLoginResponse extends UspMessage {

    /**
     * Identifies the messages class name in the Usp protocol.
     */
    public static final String MESSAGE_CLASS_NAME = "loginResponse";

    /**
     * Contains no '+' and is not in the non-device-management set, so isDeviceManagement() returns
     * true for this message.
     */
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Server name must be 1 to 50 characters long.
     */
    private static final int SERVER_NAME_MIN_LENGTH = 1;
    private static final int SERVER_NAME_MAX_LENGTH = 50;
    /**
     * Info may be 0 to 50 characters, so an empty info string is allowed.
     */
    private static final int INFO_MIN_LENGTH = 0;
    private static final int INFO_MAX_LENGTH = 50;
    /**
     * Expire time runs from 0 to 999999; 0 is also the default and reads as "not set".
     */
    private static final int EXPIRE_TIME_MIN = 0;
    private static final int EXPIRE_TIME_MAX = 999999;
    private static final int EXPIRE_TIME_DEFAULT = 0;

    /**
     * Mask bits for the optional fields. The reader tests them in the same order the writer emits
     * them, so a new bit must be read and written at the same position.
     */
    private static final int PARCEL_OPTIONAL_INFO_BIT = 1 << 0;
    private static final int PARCEL_OPTIONAL_USER_BIT = 1 << 1;
    private static final int PARCEL_OPTIONAL_CAPABILITY = 1 << 2;

    private String mServerName;
    private int mActionReply;
    private int mExpireTime = EXPIRE_TIME_DEFAULT;
    private String mInfo;
    private UniteUser mUser;
    private Set<Integer> mCapabilitySet;

    /**
     * ActionReply. 
     * 
     * Indicates the success or fail of Action.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginActionReply {
    }

    /**
     * ActionReply class. 
     * 
     * Indicates the success or fail of Action.
     * 
     * A reply on Session Set Up message
     */
    public static final class ActionReply {
        /**
         * Values must stay contiguous from LOGIN_OK to USER_LOGIN_ERROR, because setActionReply
         * only checks against MIN_VALUE and MAX_VALUE.
         */
        public static final int LOGIN_OK = 0;
        public static final int LOGIN_FAIL = 1;
        public static final int LOGIN_FAIL_ALREADY_LOGGED_ON = 2;
        public static final int LOGOUT_OK = 3;
        public static final int LOGOUT_FAIL = 4;
        public static final int KEEP_ALIVE_OK = 5;
        public static final int USER_LOGIN_OK = 6;
        public static final int USER_LOGIN_FAILED = 7;
        public static final int USER_LOGOUT_OK = 8;
        public static final int USER_LOGOUT_FAILED = 9;
        public static final int LOGIN_OK_USER_AUTH_REQUIRED = 10;
        public static final int DEVICE_LOGIN_OK = 11;
        public static final int DEVICE_LOGIN_FAILED = 12;
        public static final int VERIFY_OK = 13;
        public static final int VERIFY_FAILED_UNKNOWN_BADGE = 14;
        public static final int VERIFY_FAILED_INVALID_CREDENTIALS = 15;
        public static final int USER_LOGIN_ERROR = 16;

        static final int MIN_VALUE = LOGIN_OK;
        static final int MAX_VALUE = USER_LOGIN_ERROR;

        /**
         * To string.
         *
         * @param actionReply the action reply
         * @return the string
         */
        static public String toString(int actionReply) {
            // Values 13 to 16 have no text here and print as their number; for example, 14 gives
            // "14".
            switch (actionReply) {
                case ActionReply.LOGIN_OK:
                    return "login OK";
                case ActionReply.LOGIN_FAIL:
                    return "login fail";
                case ActionReply.LOGIN_FAIL_ALREADY_LOGGED_ON:
                    return "login fail (already logged on)";
                case ActionReply.LOGOUT_OK:
                    return "logout OK";
                case ActionReply.LOGOUT_FAIL:
                    return "logout fail";
                case ActionReply.KEEP_ALIVE_OK:
                    return "keep alive OK";
                case ActionReply.USER_LOGIN_OK:
                    return "user login OK";
                case ActionReply.USER_LOGIN_FAILED:
                    return "user login failed";
                case ActionReply.USER_LOGOUT_OK:
                    return "user logout OK";
                case ActionReply.USER_LOGOUT_FAILED:
                    return "user logout failed";
                case ActionReply.LOGIN_OK_USER_AUTH_REQUIRED:
                    return "login OK (auth required)";
                case ActionReply.DEVICE_LOGIN_OK:
                    return "device login OK";
                case ActionReply.DEVICE_LOGIN_FAILED:
                    return "device login failed";
                default:
                    return Integer.toString(actionReply);
            }
        }

        /**
         * Handle successful login.
         *
         * @param actionReplyValue the action reply
         * @return true, if it is one of the login OK type
         */
        static public boolean isLoginOk(int actionReplyValue) {
            // KEEP_ALIVE_OK counts as a successful login; VERIFY_OK does not.
            switch (actionReplyValue) {
                case LOGIN_OK:
                case KEEP_ALIVE_OK:
                case USER_LOGIN_OK:
                case LOGIN_OK_USER_AUTH_REQUIRED:
                case DEVICE_LOGIN_OK:
                    return true;
                default:
                    return  false;
            }
        }
    }

    /**
     * Supported capabilities class.
     */
    public static final class Capability {
        public static final int PIN_USER_AUTHENTICATION = 0;

        /**
         * Only one capability exists, so MIN_VALUE and MAX_VALUE are equal.
         */
        static final int MIN_VALUE =
                UspLoginResponse.Capability.PIN_USER_AUTHENTICATION;

        static final int MAX_VALUE =
                UspLoginResponse.Capability.PIN_USER_AUTHENTICATION;

        public static String getString(int capability) {
            switch (capability) {
                case PIN_USER_AUTHENTICATION:
                    return "PinUserAuthentication";
                default:
                    return String.format("Unhandled capability value (%d)", capability);
            }
        }
    }

    /**
     * Instantiates a new outgoing Usp login response.
     *
     * @param serverName the server name
     * @param actionReply the action reply
     * @throws UniteFormatException the unite format exception
     */
    public UspLoginResponse(String serverName, @LoginActionReply int actionReply)
            throws UniteFormatException {
        // Both setters validate, so an out-of-range name or reply throws UniteFormatException
        // instead of building a message. Expire time stays 0 and the optional fields stay absent.
        setServerName(serverName);
        setActionReply(actionReply);
    }

    /**
     * Instantiates a new parceled Usp login response
     *
     * @param source the source
     */
    protected UspLoginResponse(Parcel source, ParcelHelper parcelHelper) throws
            UniteFormatException {
        // The base class reads its own section first, matching writeToParcel, which writes the
        // base part before this class's part.
        super(source, parcelHelper);
        parcelHelper.startReadParcel(source);

        try {
            // Read order must match writeToParcel exactly: server name, action reply, expire time,
            // mask, then info, user and capabilities. Values pass through the setters, so
            // out-of-range data throws.
            setServerName(source.readString());
            setActionReply(source.readInt());
            setExpireTime(source.readInt());

            int optionalFieldMask = source.readInt();
            if ((optionalFieldMask & PARCEL_OPTIONAL_INFO_BIT) != 0) {
                setInfo(source.readString());
            }
            if ((optionalFieldMask & PARCEL_OPTIONAL_USER_BIT) != 0) {
                // Read through UniteUser.CREATOR to mirror mUser.writeToParcel on the writing
                // side.
                mUser = UniteUser.CREATOR.createFromParcel(source);
            }
            if ((optionalFieldMask & PARCEL_OPTIONAL_CAPABILITY) != 0) {
                // The writer sets this bit only for a non-empty set, so setCapability does not
                // reject it. Duplicate entries collapse in the set.
                int[] capArray = source.createIntArray();
                Set<Integer> cap = new HashSet<Integer>();
                for (int i = 0; i < capArray.length; i++) {
                    cap.add(capArray[i]);
                }

                setCapability(cap);
            }
        } finally {
            // Runs even when a setter throws, so the section opened above is always closed.
            parcelHelper.endReadParcel(source);
        }
    }

    /**
     * Creator for parcel operations.
     */
    public static final Parcelable.Creator<UspLoginResponse> USP_CREATOR
            = new Parcelable.Creator<UspLoginResponse>() {

        public UspLoginResponse createFromParcel(Parcel source) {
            UspLoginResponse result = null;
            try {
                // A UniteFormatException leaves result null, so callers must handle a null
                // message.
                result = new UspLoginResponse(source, new ParcelHelper());
            } catch (UniteFormatException e) {
                // Only handle by invoking line.
            }
            return result;
        }

        public UspLoginResponse[] newArray(int size) {
            return new UspLoginResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(dest, flags, parcelHelper);
        parcelHelper.startWriteParcel(dest);

        dest.writeString(mServerName);
        dest.writeInt(mActionReply);
        dest.writeInt(mExpireTime);

        // The mask must be written before any optional field, because the reader needs it to know
        // which fields follow.
        int optionalFieldMask = 0;
        if (mInfo != null) {
            optionalFieldMask |= PARCEL_OPTIONAL_INFO_BIT;
        }
        if (mUser != null) {
            optionalFieldMask |= PARCEL_OPTIONAL_USER_BIT;
        }
        if (hasCapability()) {
            optionalFieldMask |= PARCEL_OPTIONAL_CAPABILITY;
        }
        dest.writeInt(optionalFieldMask);

        if (mInfo != null) {
            dest.writeString(mInfo);
        }
        if (mUser != null) {
            mUser.writeToParcel(dest, flags);
        }
        if (hasCapability()) {
            // Element order follows HashSet iteration and is not kept. The reader rebuilds a set,
            // so only membership matters.
            int[] capArray = new int[mCapabilitySet.size()];
            int i = 0;
            for (Integer entry : mCapabilitySet) {
                capArray[i] = entry.intValue();
                i = i + 1;
            }
            dest.writeIntArray(capArray);
        }
        parcelHelper.endWriteParcel(dest);
    }

    /**
     * Gets the server name.
     *
     * @return server name the server name
     */
    public String getServerName() {
        return mServerName;
    }

    /**
     * Sets the server name.
     *
     * @param serverName the server name
     * @throws UniteFormatException the unite format exception
     */
    public void setServerName(String serverName) throws UniteFormatException {
        // A null name throws NullPointerException here, not UniteFormatException. For example, ""
        // and a 51-character name are rejected, while a 50-character name is accepted.
        if ((serverName.length() < SERVER_NAME_MIN_LENGTH) ||
                (serverName.length() > SERVER_NAME_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", serverName);
        }
        mServerName = serverName;
    }

    /**
     * Gets the action reply.
     *
     * @return action reply the action reply
     */
    @LoginActionReply
    public int getActionReply() {
        return mActionReply;
    }

    public boolean isLoginOk() {
        return ActionReply.isLoginOk(mActionReply);
    }

    /**
     * Sets the action reply.
     *
     * @param actionReply the action reply
     * @throws UniteFormatException the unite format exception
     */
    public void setActionReply(@LoginActionReply int actionReply)
            throws UniteFormatException {
        // Accepts 0 to 16. Any value outside that range throws and leaves the current reply
        // unchanged.
        if ((actionReply < ActionReply.MIN_VALUE) || (actionReply > ActionReply.MAX_VALUE)) {
            throw new UniteFormatException("Invalid value: %d.", Integer.valueOf(actionReply));
        }
        mActionReply = actionReply;
    }

    /**
     * Gets the info.
     *
     * @return the info
     */
    public String getInfo() {
        return mInfo;
    }

    /**
     * Sets the info
     *
     * @param info the info
     * @throws UniteFormatException the unite format exception
     */
    public void setInfo(String info) throws UniteFormatException {
        // The lower check never fires, since the minimum is 0. A null info throws
        // NullPointerException, so this setter cannot clear info.
        if ((info.length() < INFO_MIN_LENGTH) ||
                (info.length() > INFO_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", info);
        }
        mInfo = info;
    }

    /**
     * Checks if info is present
     *
     * @return true, if info is present
     */
    public boolean hasInfo() {
        return (mInfo != null);
    }

    /**
     * Gets the expire time.
     * 
     * @return the expire time, 0 if not set
     */
    public int getExpireTime() {
        return mExpireTime;
    }

    /**
     * Sets the expire time.
     *
     * @param expireTime the expire time
     * @throws UniteFormatException the unite format exception
     */
    public void setExpireTime(int expireTime) throws UniteFormatException {
        // Negative values and values above 999999 throw and leave the previous expire time in
        // place.
        if ((expireTime < EXPIRE_TIME_MIN) || (expireTime > EXPIRE_TIME_MAX)) {
            throw new UniteFormatException("Invalid value: %d.", Integer.valueOf(expireTime));
        }
        mExpireTime = expireTime;
    }

    /**
     * Checks if user data is present
     *
     * @return true, if user data is present
     */
    public boolean hasUser() {
        return (mUser != null);
    }

    /**
     * Gets the user.
     *
     * @return user the user
     */
    public UniteUser getUser() {
        return mUser;
    }

    /**
     * Set the user. 
     *
     * @param user the user
     */
    public void setUser(UniteUser user) {
        // Null is accepted and drops the user from the parcel output.
        mUser = user;
    }

    /**
     * Sets the capability.
     * By default, a login response contains no capability.
     *
     * @param capabilitySet the Set of Capabilities
     * @throws UniteFormatException if the set is null or empty
     */
    public void setCapability(Set<Integer> capabilitySet) throws UniteFormatException {
        // An empty set is rejected, so capabilities cannot be cleared through this method once
        // set.
        if ((capabilitySet == null) || (capabilitySet.isEmpty())) {
            throw new UniteFormatException("Capability Set is either null or empty");
        } else {
            // Stores a copy, so later changes to the caller's set do not affect this message.
            mCapabilitySet = new HashSet<Integer>(capabilitySet);
        }
    }

    /**
     * Gets the Capability
     *
     * @return mCapabilitySet the Set of Capabilities
     */
    public Set<Integer> getCapability() {
        // Returns the stored set itself, or null if never set. Changes to it alter this message
        // and what it writes to a parcel.
        return mCapabilitySet;
    }

    /**
     * Checks if capability is present
     *
     * @return true, if capability info is present
     */
    public boolean hasCapability() {
        return (mCapabilitySet != null && !mCapabilitySet.isEmpty());
    }

}
