package com.ralvenex.myco.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * ProfileAction defines the type of action as well as the resulting value. Profiles are a list of
 * actions that happen whenever the associated profile is activated or deactivated.
 */
public final class ProfileAction implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defines all actions that are currently supported.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        /**
         * The action designated for logging out of the application. The action data will
         * always be null and should be ignored.
         *
         */
        int LOGOUT = 0;
        /**
         * The action designated for changing the audio volume. The action data will always be
         * an integer containing the value to change to.
         *
         * @see ProfileData#getAsVolume()
         * @see ProfileData.Volume#SILENT
         * @see ProfileData.Volume#VIBRATE
         */
        int SET_VOLUME = 1;
        /**
         * The action designated for changing the presence. The action data will always be an
         * integer containing the value to change to.
         *
         * @see ProfileData#getAsPresence()
         * @see ProfileData.Presence#AVAILABLE
         * @see ProfileData.Presence#BUSY
         * @see ProfileData.Presence#DO_NOT_DISTURB
         * @see ProfileData.Presence#AWAY
         * @see ProfileData.Presence#OFFLINE
         */
        int SET_PRESENCE = 2;
    }

    public static final Parcelable.Creator<ProfileAction> CREATOR = new Parcelable.Creator<ProfileAction>() {
        @Override
        public ProfileAction createFromParcel(Parcel in) {
            return new ProfileAction(in);
        }

        @Override
        public ProfileAction[] newArray(int size) {
            return new ProfileAction[size];
        }
    };

    private final int mAction;
    private final Object mData;

    /**
     * Gets the action that this profile action represents.
     *
     * @return The action defined by {@link Action}
     */
    @Action
    public int getAction() {
        return mAction;
    }

    /**
     * Gets the data associated with the action.
     *
     * @return The data associated with the action defined by {@link ProfileData}. If a
     * {@link Action#LOGOUT} then this will be null.
     */
    public ProfileData getData() {
        // Returns a new wrapper on each call, with the action code as key. ProfileData matches
        // that code against SET_VOLUME and SET_PRESENCE. LOGOUT always has null data, so it gets
        // null here.
        return mData == null ? null : new ProfileData(() -> mAction, () -> mData);
    }

    /**
     * Reads the action, then the data, in the order writeToParcel uses. An action code not listed
     * in Action reads no data and leaves mData null. finish() still skips the rest of that record.
     */
    private ProfileAction(Parcel source) {
        Profile.ParcelSizeRecorder rec = Profile.ParcelSizeRecorder.forReading(source);
        mAction = source.readInt();
        mData = readData(mAction, source);
        rec.finish();
    }

    /**
     * Unknown action codes are rejected too, because isDataValid returns false for them. An action
     * built here always carries data that writeData can write.
     */
    ProfileAction(@Action int action, Object data) {
        if (!isDataValid(action, data)) {
            throw new IllegalArgumentException("Data is not valid for action " + action);
        }
        mAction = action;
        mData = data;
    }

    /**
     * LOGOUT needs null data, SET_VOLUME an Integer in [-1, 16], and SET_PRESENCE any Integer.
     */
    private static boolean isDataValid(@Action int action, Object data) {
        switch (action) {
            case Action.LOGOUT:
                return data == null;
            case Action.SET_VOLUME:
                return ProfileData.isValidAsVolume(data);
            case Action.SET_PRESENCE:
                return ProfileData.isValidAsPresence(data);
        }
        return false;
    }

    private static Object readData(@Action int action, Parcel source) {
        switch (action) {
            case Action.LOGOUT:
                return null;
            case Action.SET_VOLUME:
            case Action.SET_PRESENCE:
                return source.readInt();
        }
        return null;
    }

    private void writeData(Parcel dest) {
        switch (mAction) {
            case Action.LOGOUT:
                // no op
                break;
            case Action.SET_VOLUME:
            case Action.SET_PRESENCE:
                // The cast needs an Integer. The constructor and readData supply one for both of
                // these actions.
                dest.writeInt((int) Objects.requireNonNull(mData));
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Profile.ParcelSizeRecorder rec = Profile.ParcelSizeRecorder.forWriting(dest);
        dest.writeInt(mAction);
        writeData(dest);
        rec.finish();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (mAction) {
            case Action.LOGOUT:
                sb.append("LOGOUT");
                break;
            case Action.SET_VOLUME:
                sb.append("SET_VOLUME to ").append(getData());
                break;
            case Action.SET_PRESENCE:
                sb.append("SET_PRESENCE to ").append(getData());
                break;
            // Reached only by actions read from a parcel with a code not listed in Action.
            default:
                sb.append(mAction).append(" (unknown)");
                break;
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfileAction that = (ProfileAction) o;
        // Data is compared with Integer.equals, so two SET_VOLUME actions with level 5 are equal.
        return mAction == that.mAction && Objects.equals(mData, that.mData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAction, mData);
    }

}
