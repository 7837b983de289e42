package com.ralvenex.myco.profile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Represents the data specific to a setting or action within a profile. Get the appropriate value
 * with one of the provided methods.
 */
public final class ProfileData {
    /**
     * Defines the data types for a lock screen setting.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Screensaver {
        /*
        * Indicates that the screensaver should be turned off.
        * */
        int OFF = 0;

        /**
         * Indicates that the screensaver should be turned on.
         */
        int ON = 1;

    }

    /**
     * Defines the different presence values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Presence {
        /**
         * Indicates that the current user is available for messages, calls, etc.
         */
        int AVAILABLE = 0;

        /**
         * Indicates that the current user is busy but can still receive messages.
         */
        int BUSY = 1;

        /**
         * Indicates that the current user is currently busy and should not be interrupted.
         */
        int DO_NOT_DISTURB = 2;

        /**
         * Indicates that the current user is away.
         */
        int AWAY = 3;

        /**
         * Indicates that the current user is completely offline.
         */
        int OFFLINE = 4;
    }

    /**
     * Defines the data types for a volume setting.
     * <p>
     * If no constants from this grouping are used, the value must be on the range
     * [{@link #SILENT}, 16]. The upper bound is inclusive, and if the {@link #getAsVolume()}
     * returns
     * that value then {@link ProfileChangeReceiver#onApplySetting(ProfileSetting)}
     * implementations should set the volume to the exact level.
     * </p>
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Volume {
        /**
         * The user should not hear any notifications.
         */
        int SILENT = -1;

        /**
         * The user should only be notified through vibration.
         */
        int VIBRATE = 0;
    }

    /**
     * {@value #DEVICE_UNATTENDED} Indicates that the running device is unattended. The
     * value should only contain integers.
     */
    static final int DEVICE_UNATTENDED = 1;
    /**
     * The key is either a setting key String or an action code Integer, so the type checks below
     * test both forms.
     */
    private final Supplier<Object> mKeySupplier;
    private final Supplier<Object> mDataSupplier;
    ProfileData(Supplier<Object> key, Supplier<Object> data) {
        mKeySupplier = key;
        mDataSupplier = data;
    }

    static boolean isValidAsPresence(Object data) {
        return data instanceof Integer;
    }

    static boolean isValidAsScreensaver(Object data) {
        return data instanceof Integer;
    }

    static boolean isValidAsDeviceUnattended(Object data) {
        // Only an Integer equal to 1 passes. A Long 1 fails, and null data throws
        // NullPointerException.
        return data.equals(DEVICE_UNATTENDED);
    }

    /**
     * Accepts Integers from -1 through 16, since SILENT + 17 = 16.
     */
    static boolean isValidAsVolume(Object data) {
        return data instanceof Integer && (
                (int) data >= Volume.SILENT
        ) && (
                (int) data <= Volume.SILENT + 17
        );
    }

    /**
     * Gets the data associated with a {@link Presence} setting.
     */
    public int getAsPresence() {
        // Both the key and the data are checked on every call, so asking a volume setting for
        // presence throws UnsupportedOperationException.
        Object data = mDataSupplier.get();
        if (!isPresence() || !isValidAsPresence(data)) {
            throw new UnsupportedOperationException("Not a presence setting.");
        }
        return (int) data;
    }

    /**
     * Gets the data associated with a {@link Screensaver.OFF} or {@link Screensaver.ON}
     * setting.
     */
    public int getAsScreensaver() {
        Object data = mDataSupplier.get();
        if (!isScreensaver() || !isValidAsScreensaver(data)) {
            throw new UnsupportedOperationException("Not a screensaver setting.");
        }
        return (int) data;
    }

    /**
     * Gets the data associated with a {@link Volume} setting or action. Any value not
     * represented by a
     * specific identifier {@link Volume.SILENT} or {@link Volume.VIBRATE} should
     * be interpreted as an exact level of output.
     */
    public int getAsVolume() {
        Object data = mDataSupplier.get();
        if (!isVolume() || !isValidAsVolume(data)) {
            throw new UnsupportedOperationException("Not a volume setting or action.");
        }
        return (int) data;
    }

    /**
     * Gets the data associated with a {@link DEVICE_UNATTENDED} setting.
     *
     * @return true if the device is unattended
     */
    public boolean getAsDeviceUnattended() {
        Object data = mDataSupplier.get();
        if (!isDeviceUnattended() || !isValidAsDeviceUnattended(data)) {
            throw new UnsupportedOperationException("Not a device unattended setting.");
        }
        // There is no false result. Any value other than 1 throws instead.
        return true;
    }

    private boolean isPresence() {
        Object key = mKeySupplier.get();
        // PRESENCE is a String and SET_PRESENCE an int, so a setting key can never match an action
        // code.
        return ProfileSetting.Key.PRESENCE.equals(key) || Objects.equals(ProfileAction.Action.SET_PRESENCE,
                key);
    }

    private boolean isScreensaver() {
        return ProfileSetting.Key.SCREENSAVER.equals(mKeySupplier.get());
    }

    private boolean isVolume() {
        Object key = mKeySupplier.get();
        return ProfileSetting.Key.VOLUME.equals(key) || Objects.equals(ProfileAction.Action.SET_VOLUME,
                key);
    }


    private boolean isDeviceUnattended() {
        return ProfileSetting.Key.DEVICE_UNATTENDED.equals(mKeySupplier.get());
    }

    @Override
    public String toString() {
        // Values read from a parcel are not range-checked. A presence code outside the constants
        // falls through to "(unknown)", and an unattended value other than 1 prints NO. The int
        // casts assume Integer data, which both the constructors and the parcel readers supply.
        if (this.isPresence()) {
            switch ((int) this.mDataSupplier.get()) {
                case Presence.AVAILABLE:
                    return "AVAILABLE";
                case Presence.BUSY:
                    return "BUSY";
                case Presence.DO_NOT_DISTURB:
                    return "DO_NOT_DISTURB";
                case Presence.OFFLINE:
                    return "OFFLINE";
                case Presence.AWAY:
                    return "AWAY";
            }
        } else if (this.isScreensaver()) {
            switch ((int) this.mDataSupplier.get()) {
                case Screensaver.OFF:
                    return "OFF";
                case Screensaver.ON:
                    return "ON";
            }
        } else if (this.isVolume()) {
            switch ((int) this.mDataSupplier.get()) {
                case Volume.SILENT:
                    return "SILENT";
                case Volume.VIBRATE:
                    return "VIBRATE";
                default:
                    // Levels from 1 to 16 print as the number; a level of 7 prints "7".
                    return Integer.toString((int) this.mDataSupplier.get());
            }
        } else if (this.isDeviceUnattended()) {
            return (int) this.mDataSupplier.get() == DEVICE_UNATTENDED ? "YES" : "NO";
        }
        return "(unknown)";

    }
}
