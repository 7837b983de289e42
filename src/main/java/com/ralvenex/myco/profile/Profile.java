package com.ralvenex.myco.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Contains the definition of a profile including the name and all settings and actions associated
 * with it. This can be passed around within your application as needed.
 */
public final class Profile implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    private final String mName;
    private final List<ProfileSetting> mSettings;
    private final List<ProfileAction> mActivateActions;
    private final List<ProfileAction> mDeactivateActions;

    /**
     * Gets the name of this profile.
     *
     * @return Name of this profile.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the list of settings for this profile.
     *
     * @return List of settings in this profile.
     */
    public List<ProfileSetting> getSettings() {
        return mSettings;
    }

    /**
     * Finds a specific setting in this profile.
     *
     * @param key The key of the setting to find, ex: {@link ProfileSetting.Key#VOLUME}
     * @return The setting or null if the profile does not contain the setting.
     */
    public ProfileSetting getSetting(@ProfileSetting.Key String key) {
        // Builder rejects duplicate keys, so a built profile has at most one match. A profile read
        // from a parcel is not checked, and the first match in list order wins.
        return mSettings.stream().filter(s -> s.getKey().equals(key)).findFirst().orElse(null);
    }

    /**
     * Gets the list of actions that occur when the profile is activated.
     *
     * @return List of actions that occur when the profile is activated.
     */
    public List<ProfileAction> getActivateActions() {
        return mActivateActions;
    }

    /**
     * Determines if a particular activate action is involved in this profile.
     *
     * @param action The action to test, ex: {@link ProfileAction.Action#LOGOUT}
     * @return True if this profile contains the action, otherwise false.
     */
    public boolean hasActivateAction(@ProfileAction.Action int action) {
        return mActivateActions.stream().anyMatch(a -> a.getAction() == action);
    }

    /**
     * Finds a specific activate action in this profile.
     *
     * @param action The action to find, ex: {@link ProfileAction.Action#SET_VOLUME}
     * @return The activate action or null if the profile does not contain the activate action.
     */
    public ProfileAction getActivateAction(@ProfileAction.Action int action) {
        // Builder allows one entry per action code in each list. Parcelled profiles are not
        // checked, and the first match wins.
        return mActivateActions.stream().filter(a -> a.getAction() == action).findFirst().orElse(null);
    }

    /**
     * Gets the list of actions that occur when the profile is deactivated.
     *
     * @return List of actions that occur when the profile is deactivated.
     */
    public List<ProfileAction> getDeactivateActions() {
        return mDeactivateActions;
    }

    /**
     * Determines if a particular deactivate action is involved in this profile.
     *
     * @param action The action to test, ex: {@link ProfileAction.Action#LOGOUT}
     * @return True if this profile contains the action, otherwise false.
     */
    public boolean hasDeactivateAction(@ProfileAction.Action int action) {
        return mDeactivateActions.stream().anyMatch(a -> a.getAction() == action);
    }

    /**
     * Finds a specific deactivate action in this profile.
     *
     * @param action The action to find, ex: {@link ProfileAction.Action#SET_VOLUME}
     * @return The deactivate action or null if the profile does not contain the action.
     */
    public ProfileAction getDeactivateAction(@ProfileAction.Action int action) {
        return mDeactivateActions.stream().filter(a -> a.getAction() == action).findFirst().orElse(null);
    }

    /**
     * Fields are read in the order writeToParcel writes them: size header, name, settings,
     * activate actions, deactivate actions. A null name becomes an empty string and a null list an
     * empty one, so the getters never return null here.
     */
    private Profile(Parcel source) {
        ParcelSizeRecorder rec = ParcelSizeRecorder.forReading(source);
        String name = source.readString();
        mName = name == null ? "" : name;
        List<ProfileSetting> settings = source.createTypedArrayList(ProfileSetting.CREATOR);
        mSettings = Collections.unmodifiableList(settings == null ? Collections.emptyList() : settings);
        List<ProfileAction> activateActions = source.createTypedArrayList(ProfileAction.CREATOR);
        mActivateActions = Collections.unmodifiableList(activateActions == null ? Collections.emptyList() : activateActions);
        List<ProfileAction> deactivateActions = source.createTypedArrayList(ProfileAction.CREATOR);
        mDeactivateActions = Collections.unmodifiableList(deactivateActions == null ? Collections.emptyList() : deactivateActions);
        // Skips any bytes left in this record, so trailing fields after the deactivate actions are
        // passed over rather than read as the next object.
        rec.finish();
    }

    /**
     * The lists are wrapped, not copied, so the profile is a read-only view of them. Builder
     * passes copies of its lists, so entries added to the Builder after build() do not appear in
     * the built profile.
     */
    private Profile(String name,
                   List<ProfileSetting> settings,
                   List<ProfileAction> activateActions,
                   List<ProfileAction> deactivateActions) {
        mName = name;
        mSettings = Collections.unmodifiableList(settings);
        mActivateActions = Collections.unmodifiableList(activateActions);
        mDeactivateActions = Collections.unmodifiableList(deactivateActions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelSizeRecorder rec = ParcelSizeRecorder.forWriting(dest);
        dest.writeString(mName);
        dest.writeTypedList(mSettings);
        dest.writeTypedList(mActivateActions);
        dest.writeTypedList(mDeactivateActions);
        rec.finish();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("profile \"")
                .append(mName)
                .append("\"\n");
        // Example output: profile "Night", then "  volume=SILENT", then "on activate", "  LOGOUT",
        // then "on deactivate", each on its own line.
        mSettings.forEach(s -> sb.append("  ").append(s).append("\n"));
        sb.append("on activate\n");
        mActivateActions.forEach(a -> sb.append("  ").append(a).append("\n"));
        sb.append("on deactivate\n");
        mDeactivateActions.forEach(a -> sb.append("  ").append(a).append("\n"));
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        // List equality is order-sensitive, so the same settings in a different order make two
        // profiles unequal.
        return mName.equals(profile.getName()) &&
                mActivateActions.equals(profile.getActivateActions()) &&
                mDeactivateActions.equals(profile.getDeactivateActions()) &&
                mSettings.equals(profile.getSettings());
    }

    @Override
    public int hashCode() {
        // This must hash the same fields that equals compares.
        return Objects.hash(mName, mActivateActions, mDeactivateActions, mSettings);
    }

    /**
     * Frames one parcelled object with a leading int that holds its byte length, counted from the
     * start of that int. A writer reserves the int and fills it in finish(). A reader reads the
     * int and in finish() jumps to the end of the record. For example, a record whose body takes
     * 36 bytes stores 40.
     */
    static final class ParcelSizeRecorder {
        static ParcelSizeRecorder forReading(Parcel source) {
            return new ParcelSizeRecorder(source, true);
        }

        static ParcelSizeRecorder forWriting(Parcel dest) {
            return new ParcelSizeRecorder(dest, false);
        }

        private final Parcel mParcel;
        private final int mStartPos;
        private int mSize;

        private ParcelSizeRecorder(Parcel parcel, boolean reading) {
            mParcel = parcel;
            // This is the position of the size int itself, so the stored size includes its 4
            // bytes.
            mStartPos = parcel.dataPosition();
            if (reading) {
                startRead();
            } else {
                startWrite();
            }
        }

        private void startRead() {
            mSize = mParcel.readInt();
        }

        private void startWrite() {
            // Reserve space for the size value.
            mParcel.writeInt(0);
            mSize = 0;
        }

        void finish() {
            // Only a read sets a positive size. A writer starts at zero and takes the else branch.
            if (mSize > 0) {
                int endPos = mStartPos + mSize;
                // The position never moves backwards. If the reader is already past the end, it is
                // left where it is.
                if (endPos > mParcel.dataPosition()) {
                    mParcel.setDataPosition(endPos);
                }
            } else {
                // Measure the record and write the length over the reserved zero. Then return to
                // the record end so the next write follows this record instead of overwriting it.
                int curPos = mParcel.dataPosition();
                mSize = curPos - mStartPos;
                mParcel.setDataPosition(mStartPos);
                mParcel.writeInt(mSize);
                mParcel.setDataPosition(mStartPos + mSize);
            }
        }
    }

    /**
     * Collects settings and actions. A second setting with the same key, or a second action with
     * the same code in the same list, throws IllegalArgumentException. One code may still appear
     * in both the activate and the deactivate lists.
     */
    static final class Builder {
        private final List<ProfileSetting> mSettings = new ArrayList<>();
        private final List<ProfileAction> mActivateActions = new ArrayList<>();
        private final List<ProfileAction> mDeactivateActions = new ArrayList<>();
        private final String mName;

        Builder(String name) {
            mName = name;
        }

        /**
         * The ProfileSetting constructor throws IllegalArgumentException for a value type or range
         * that the key does not accept.
         */
        Builder addSetting(String key, Object val) {
            if (mSettings.stream().anyMatch(s -> s.getKey().equals(key))) {
                throw new IllegalArgumentException("Setting with key " + key + " already added to profile.");
            }
            mSettings.add(new ProfileSetting(key, val));
            return this;
        }

        Builder addActivateAction(@ProfileAction.Action int action, Object data) {
            if (mActivateActions.stream().anyMatch(a -> a.getAction() == action)) {
                throw new IllegalArgumentException("Activate action " + action + " already added to profile.");
            }
            mActivateActions.add(new ProfileAction(action, data));
            return this;
        }

        Builder addDeactivateAction(@ProfileAction.Action int action, Object data) {
            if (mDeactivateActions.stream().anyMatch(a -> a.getAction() == action)) {
                throw new IllegalArgumentException("Deactivate action " + action + " already added to profile.");
            }
            mDeactivateActions.add(new ProfileAction(action, data));
            return this;
        }

        Profile build() {
            return new Profile(mName, new ArrayList<>(mSettings), new ArrayList<>(mActivateActions),
                    new ArrayList<>(mDeactivateActions));
        }
    }
}
