package com.ralvenex.myco.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * ProfileSetting defines the type of setting as well as the resulting value. Profiles are a list of
 * settings that represent configuration state of the product.
 */
public final class ProfileSetting implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<ProfileSetting> CREATOR = new Parcelable.Creator<ProfileSetting>() {
        @Override
        public ProfileSetting createFromParcel(Parcel in) {
            return new ProfileSetting(in);
        }

        @Override
        public ProfileSetting[] newArray(int size) {
            return new ProfileSetting[size];
        }
    };

    /**
     * Defines the keys supported by a ProfileSetting. Each key has a different expected
     * value type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
        /**
         * {@value #DEVICE_UNATTENDED} The setting to indicate that the device is unattended.
         * <p>
         * The value of this setting must be of type Integer and must be 1.
         * </p>
         */
        String DEVICE_UNATTENDED = "device_unattended";

        /**
         * {@value #SCREENSAVER} Controls the state of the screen lock.
         * <p>
         * The value of this setting must be of type Integer.
         * </p>
         *
         * @see ProfileData.Screensaver
         */
        String SCREENSAVER = "screensaver";

        /**
         * {@value #VOLUME} Controls the volume of the application.
         * <p>
         * The value of this setting must be of type Integer. The number must be in the range
         * [-1, 16] where 16 is considered maximum volume. Use the value -1 for a silent
         * application.
         *
         * @see ProfileData.Volume
         */
        String VOLUME = "volume";

        /**
         * {@value #PRESENCE} Controls the user's presence. This does not affect the speaker's
         * volume.
         * <p>
         * The value of this setting indicates the presence that should be set. The value must be of
         * type Integer.
         * </p>
         *
         * @see ProfileData.Presence
         */
        String PRESENCE = "presence";
    }

    private final String mKey;
    private final Object mValue;

    /**
     * Gets the key which determines what the associated value represents.
     *
     * @return The key associated with this setting defined by {@link Key}
     */
    @Key
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the value associated with the key.
     *
     * @return The value as {@link ProfileData} relative to {@link #getKey()}, or null if this
     * setting has no value.
     */
    public ProfileData getValue() {
        // Returns a new wrapper on each call. The String key lets ProfileData accept only the
        // matching getAs method.
        return mValue == null ? null : new ProfileData(() -> mKey, () -> mValue);
    }

    /**
     * Reads the key, then the value, in the order writeToParcel writes them. A null key becomes
     * empty, and an unknown key reads no value, leaving mValue null. finish() skips the rest of
     * the record.
     */
    private ProfileSetting(Parcel in) {
        Profile.ParcelSizeRecorder rec = Profile.ParcelSizeRecorder.forReading(in);
        String key = in.readString();
        mKey = key == null ? "" : key;
        mValue = readValue(mKey, in);
        rec.finish();
    }

    /**
     * The key must not be null, because a switch on a null String throws NullPointerException.
     * Unknown keys are rejected.
     */
    ProfileSetting(@Key String key, Object value) {
        if (!isValueValid(key, value)) {
            throw new IllegalArgumentException("Unexpected type " +
                    value.getClass().getName() + " for key " + key);
        }
        mKey = key;
        mValue = value;
    }

    private static boolean isValueValid(@Key String key, Object value) {
        switch (key) {
            case Key.VOLUME:
                return ProfileData.isValidAsVolume(value);
            case Key.SCREENSAVER:
                return ProfileData.isValidAsScreensaver(value);
            case Key.PRESENCE:
                return ProfileData.isValidAsPresence(value);
            case Key.DEVICE_UNATTENDED:
                return ProfileData.isValidAsDeviceUnattended(value);
        }
        return false;
    }


    private static Object readValue(@Key String key,
                                    Parcel source) {
        // Every known key is stored as a single int. A key with another value type needs matching
        // cases here and in writeValue.
        switch (key) {
            case Key.VOLUME:
            case Key.SCREENSAVER:
            case Key.PRESENCE:
            case Key.DEVICE_UNATTENDED:
                return source.readInt();
        }
        return null;
    }

    private void writeValue(Parcel dest) {
        // A setting read with an unknown key has a null value, so writing it out again throws
        // here.
        Objects.requireNonNull(mValue);
        switch (mKey) {
            case Key.VOLUME:
            case Key.SCREENSAVER:
            case Key.PRESENCE:
            case Key.DEVICE_UNATTENDED:
                // The cast needs an Integer, which isValueValid ensures for values passed to the
                // constructor.
                dest.writeInt((int) mValue);
                break;
            default:
                throw new IllegalArgumentException("Unknown key: " + mKey);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Profile.ParcelSizeRecorder rec = Profile.ParcelSizeRecorder.forWriting(dest);
        dest.writeString(mKey);
        writeValue(dest);
        rec.finish();
    }

    @Override
    public String toString() {
        if (mValue != null) {
            // For example, key volume with value -1 prints volume=SILENT.
            return mKey + "=" + this.getValue();
        }
        return mKey + "=(unknown)";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfileSetting that = (ProfileSetting) o;
        return mKey.equals(that.mKey) && Objects.equals(mValue, that.mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mKey, mValue);
    }
}
