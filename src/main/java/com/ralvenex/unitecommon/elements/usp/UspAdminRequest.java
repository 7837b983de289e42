package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * The adminRequest message is used to ask the terminal to perform some action. The action is indicated by the action
 * parameter but depending on the action parameter not all parameters are used in order to perform the action.
 */
public class UspAdminRequest extends UspMessage {

    /** Name of the message. */
    public static final String MESSAGE_CLASS_NAME = "adminRequest";

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Action to be performed by the terminal.
     */
    public static final class Action {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        /** Value. */
        public static final int REBOOT = 1;
        /** Value. */
        public static final int LOCK = 2;
        /** Min value. */
        public static final int MIN = 1;
        /** Max value. */
        public static final int MAX = 2;
    }

    /**
     * The activation pace of the locking action.
     */
    public static final class ActivationState {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        /** Lock immediately. */
        public static final int IMMEDIATELY = 1;
        /** Lock when time out. */
        public static final int WHEN_IDLE = 2;
        /** Lock when put into charger. */
        public static final int WHEN_IDLE_IN_CHARGER = 3;
        /** Min value. */
        public static final int MIN = 1;
        /** Max value. */
        public static final int MAX = 3;
    }

    /**
     * NOT_SET (0) marks an unset field. Both constructors run the range-checked setters, so a
     * constructed request never holds 0 in action or activation state.
     */
    private int mAction = Action.NOT_SET;
    private int mActivationState = ActivationState.NOT_SET;
    private String mPassword;
    private String mActionText;

    /**
     * Lengths are counted with String.length. Null means absent and skips these bounds, while an
     * empty string is rejected.
     */
    private static final int PASSWORD_MIN_LENGTH = 1;
    private static final int PASSWORD_MAX_LENGTH = 255;
    private static final int ACTION_TEXT_MIN_LENGTH = 1;
    private static final int ACTION_TEXT_MAX_LENGTH = 1024;

    /**
     * Constructor with constraint.
     * @param action check spec.
     * @param activationState check spec.
     * @throws UniteFormatException if any checked parameter is not within specs.
     */
    public UspAdminRequest(int action, int activationState) throws UniteFormatException {
        // Both values are mandatory here; passing NOT_SET (0) for either throws.
        setAction(action);
        setActivationState(activationState);
    }

    /**
     * Constructor for deserialization of the parcel.
     * @param in parcel to read from.
     * @param parcelHelper ParcelHelper should be used for read/write calls for optimized architecture datatype
     * @throws UniteFormatException if data in the parcel is not within specs.
     */
    protected UspAdminRequest(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // The base class consumes its own fields first, so this class's fields follow them in the
        // parcel, matching writeToParcel.
        super(in, parcelHelper);
        parcelHelper.startReadParcel(in);
        try {
            // The order must match writeToParcel: action, activation state, password, action text.
            // A validation failure throws after endReadParcel has run.
            setAction(in.readInt());
            setActivationState(in.readInt());
            setPassword(in.readString());
            setActionText(in.readString());
        } finally {
            parcelHelper.endReadParcel(in);
        }
    }

    /**
     * Set action.
     * @param anAction - the value to be set.
     * @throws UniteFormatException - if out of range.
     */
    public void setAction(int anAction) throws UniteFormatException {
        validateAction(anAction);
        mAction = anAction;
    }

    /**
     * Accepts only 1..2 (REBOOT, LOCK). NOT_SET is rejected, so the action cannot be cleared
     * through the setter.
     */
    public static void validateAction(int anAction) throws UniteFormatException {
        if (anAction < Action.MIN || anAction > Action.MAX) {
            throw new UniteFormatException("Invalid action: %d.", anAction);
        }
    }

    /**
     * Return action.
     * @return the value.
     */
    public int getAction() {
        return mAction;
    }

    /**
     * Check if action is set.
     * @return true if value is set.
     */
    public boolean hasAction() {
        return mAction != Action.NOT_SET;
    }

    /**
     * Set activationState.
     * @param anActivationState - the value to be set.
     * @throws UniteFormatException - if out of range.
     */
    public void setActivationState(int anActivationState) throws UniteFormatException {
        validateActivationState(anActivationState);
        mActivationState = anActivationState;
    }

    /**
     * Accepts only 1..3; NOT_SET is rejected here as well.
     */
    public static void validateActivationState(int anActivationState) throws UniteFormatException {
        if (anActivationState < ActivationState.MIN || anActivationState > ActivationState.MAX) {
            throw new UniteFormatException("Invalid activation state: %d.", anActivationState);
        }
    }

    /**
     * Return activationState value or activationState.IMMEDIATELY if value isn't set.
     * @return the value.
     */
    public int getActivationState() {
        // An unset state reads as IMMEDIATELY. Use hasActivationState to tell this default from an
        // explicit value.
        return mActivationState != ActivationState.NOT_SET ? mActivationState : ActivationState.IMMEDIATELY;
    }

    /**
     * Check if activationState is set.
     * @return true if value is set.
     */
    public boolean hasActivationState() {
        return mActivationState != ActivationState.NOT_SET;
    }

    /**
     * Set Password.
     * @param aPassword - the value to be set.
     * @throws UniteFormatException - if out of range.
     */
    public void setPassword(String aPassword) throws UniteFormatException {
        // Null clears the password and is always allowed; a non-null value must be 1..255
        // characters. For example, "" throws with length 0.
        if (aPassword != null
                && (aPassword.length() < PASSWORD_MIN_LENGTH || aPassword.length() > PASSWORD_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid password length (%d).", aPassword.length());
        }
        mPassword = aPassword;
    }

    /**
     * Return password.
     * @return the value if set else null.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Check if Password is defined.
     * @return true if value is defined.
     */
    public boolean hasPassword() {
        return mPassword != null;
    }

    /**
     * Set actionText.
     * @param anActionText - the value to be set.
     * @throws UniteFormatException - if out of range.
     */
    public void setActionText(String anActionText) throws UniteFormatException {
        // Null clears the text; a non-null value must be 1..1024 characters, so a 1025-character
        // text throws.
        if (anActionText != null
                && (anActionText.length() < ACTION_TEXT_MIN_LENGTH || anActionText.length() > ACTION_TEXT_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid action text length (%d).", anActionText.length());
        }
        mActionText = anActionText;
    }

    /**
     * Return action text.
     * @return the value if set else null.
     */
    public String getActionText() {
        return mActionText;
    }

    /**
     * Check if action text is defined.
     * @return true if value is defined.
     */
    public boolean hasActionText() {
        return mActionText != null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        // Base fields come first, then this class's fields in the order the parcel constructor
        // reads them.
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);

        out.writeInt(mAction);
        out.writeInt(mActivationState);
        // A null string is written as null and read back as null by readString, so an absent
        // password or text survives the round trip.
        out.writeString(mPassword);
        out.writeString(mActionText);

        parcelHelper.endWriteParcel(out);
    }

    /**
     * Returns null rather than throwing when the parcel holds values outside the checked ranges.
     */
    public static final Parcelable.Creator<UspAdminRequest> USP_CREATOR = new
            Parcelable.Creator<UspAdminRequest>() {
                @Override
                public UspAdminRequest createFromParcel(Parcel in) {
                    UspAdminRequest messageOut = null;
                    try {
                        messageOut = new UspAdminRequest(in, new ParcelHelper());
                    } catch (UniteFormatException e) {
                        messageOut = null;
                    }
                    return messageOut;
                }

                @Override
                public UspAdminRequest[] newArray(int size) {
                    return new UspAdminRequest[size];
                }
            };

}
