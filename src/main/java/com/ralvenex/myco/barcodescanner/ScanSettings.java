package com.ralvenex.myco.barcodescanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * ScanSettings encapsulates all scan parameters to specify scan behavior.
 * It is a container class of static fields and immutable. ScanSettings
 * instances are constructed through the inner class {@link Builder Builder}.
 *
 */
public final class ScanSettings implements Parcelable
{
    /**
     * Picklist mode determines how a selected code is highlighted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PicklistMode
    {
        /**
         * No code selection. The result is returned immediately when successful.
         * In this mode the scan session ends immediately when a barcode has been
         * scanned.
         */
        int OFF = 0;

        /** Select code by aiming at it with the crosshair. **/
        int CROSSHAIR = 1;

        /** Select code by drawing a square around the code. **/
        int SQUARE = 2;

        /** Select code by drawing a line across the code. **/
        int LINE = 3;
    }

    /**
     * Feedback mode sets feedback behavior.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeedbackMode
    {
        /**
         * Use both sound and haptic feedback.
         */
        int AUDIBLE_AND_VISUAL = 0;

        /** Use only sound as feedback. **/
        int AUDIBLE_ONLY = 1;

        /** Only visualize a code only with haptic feedback. **/
        int VISUAL_ONLY = 2;

        /** No feedback. **/
        int NO_FEEDBACK = 3;
    }

    /**
     * Bitmask from Symbology.encode(), one bit per symbology.
     */
    private final long mSymbologies;
    private final boolean mLed;
    private final boolean mViewfinder;
    private final boolean mAutomaticStart;
    /**
     * Stored as given even when there is no viewfinder. getPicklistMode() applies the OFF
     * override, so parcelling keeps the raw value.
     */
    private final int mPicklistMode;
    /**
     * Stored in deciseconds, so 2.5 s is kept as 25.
     */
    private final int mTimeout;
    /**
     * Null when no advanced parameter was added. The parcel format keeps null distinct from empty.
     */
    private final SparseIntArray mAdvancedSettings;
    private final int mSuccessfulFeedbackMode;
    private final int mUnsuccessfulFeedbackMode;

    /**
     * Converts between seconds and the stored deciseconds.
     */
    private static final float SECOND_IN_DECISECONDS = 10.0f;

    /**
     * Each boolean travels as one byte, and any byte other than ON reads back as false.
     */
    private static final byte ON = 1;
    private static final byte OFF = 0;

    private ScanSettings(final long symbologies,
                         final boolean led,
                         final boolean viewfinder,
                         final boolean automaticStart,
                         final int picklistMode,
                         final int timeout,
                         final SparseIntArray advancedSettings,
                         final int successfulFeedbackMode,
                         final int unsuccessfulFeedbackMode)
    {
        mSymbologies = symbologies;
        mLed = led;
        mViewfinder = viewfinder;
        mAutomaticStart = automaticStart;
        mPicklistMode = picklistMode;
        mTimeout = timeout;
        mAdvancedSettings = advancedSettings;
        mSuccessfulFeedbackMode = successfulFeedbackMode;
        mUnsuccessfulFeedbackMode = unsuccessfulFeedbackMode;
    }

    /**
     * Non-public constructor to create a {@link ScanSettings} object from a {@link Parcel}.
     *
     * @param p a {@link Parcel} object containing a {@link ScanSettings} object
     */
    private ScanSettings(final Parcel p)
    {
        // Read order must mirror writeToParcel() field for field; a change on one side needs the
        // same change on the other.
        mSymbologies = p.readLong();
        mLed = p.readByte() == ON;
        mViewfinder = p.readByte() == ON;
        mAutomaticStart = p.readByte() == ON;
        // Picklist mode is a single byte on the wire, which holds the values 0 to 3.
        mPicklistMode = p.readByte();
        mTimeout = p.readInt();
        mAdvancedSettings = readSparseIntArray(p);

        // Feedback modes are read only if the parcel still holds data
        if (p.dataAvail() > 0) {
            // writeToParcel() writes these two ints last, so a parcel that ends after the advanced
            // settings takes the defaults below instead.
            mSuccessfulFeedbackMode = p.readInt();
            mUnsuccessfulFeedbackMode = p.readInt();
        } else {
            mSuccessfulFeedbackMode = FeedbackMode.AUDIBLE_AND_VISUAL;
            mUnsuccessfulFeedbackMode = FeedbackMode.AUDIBLE_AND_VISUAL;
        }
    }

    /**
     * Gets the symbologies added to this ScanSettings.
     *
     * @return the list of symbologies.
     */
    public List<Symbology> getSymbologies()
    {
        // Returns a new list in ascending bit order, not the order in which symbologies were
        // added, and each symbology appears once.
        return Symbology.decode(mSymbologies);
    }

    /**
     * Gets whether to turn on LED when scanning starts.
     *
     * @return {@code true} to turn on LED, {@code false} to turn off.
     */
    public boolean getLed()
    {
        return mLed;
    }

    /**
     * Gets whether to show viewfinder when scanning starts.
     *
     * @return {@code true} to show viewfinder, {@code false} not to show.
     */
    public boolean getViewfinder()
    {
        return mViewfinder;
    }

    /**
     * Gets whether to automatically start scanning when the viewfinder appears.
     * This function always returns {@code true} if there is no viewfinder.
     *
     * @return {@code true} to automatic start, {@code false} to start manually.
     */
    public boolean getAutomaticStart()
    {
        // The stored flag applies only when a viewfinder is shown.
        return !mViewfinder || mAutomaticStart;
    }

    /**
     * Gets the picklist mode.
     * This function always returns {@link PicklistMode#OFF} if there is no viewfinder.
     *
     * @return the picklist mode.
     */
    public @PicklistMode int getPicklistMode()
    {
        // Revert back to OFF if no viewfinder since it is
        // not possible to use CROSSHAIR, SQUARE or LINE
        // without the viewfinder.
        return mViewfinder ? mPicklistMode : PicklistMode.OFF;
    }

    /**
     * Gets the scan timeout in seconds. The timeout is rounded to closest
     * 0.1 second.
     *
     * @return the scan timeout.
     */
    public float getTimeout()
    {
        // A stored 25 returns 2.5, and a stored 99 returns 9.9.
        return mTimeout / SECOND_IN_DECISECONDS;
    }

    /**
     * Gets a list of advanced settings added to this ScanSettings.
     *
     * @return the list of advanced settings.
     */
    public android.util.SparseIntArray getAdvancedSettings()
    {
        return mAdvancedSettings;
    }

    /**
     * Raw deciseconds, for callers that need the integer value.
     */
    int getTimeoutInternal()
    {
        return mTimeout;
    }

    /**
     * Gets the feedback mode to apply when scanning is successful. The default
     * value is {@link FeedbackMode#AUDIBLE_AND_VISUAL}.
     *
     * @return the feedback mode on successful scan.
     */
    public @FeedbackMode int getSuccessfulFeedbackMode()
    {
        return mSuccessfulFeedbackMode;
    }

    /**
     * Gets the feedback mode to apply when scanning is unsuccessful. The default
     * value is {@link FeedbackMode#AUDIBLE_AND_VISUAL}.
     *
     * @return the feedback mode on unsuccessful scan.
     */
    public @FeedbackMode int getUnsuccessfulFeedback()
    {
        return mUnsuccessfulFeedbackMode;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ScanSettings {");
        // Starts each field on a new indented line ending in ": ", and the value is appended after
        // it.
        final Consumer<String> c = (l) -> sb.append("\n  ").append(l).append(": ");

        c.accept("Symbologies");
        sb.append("[");
        for (final Symbology s : getSymbologies()) {
            sb.append("\n    ").append(s);
        }

        sb.append("\n  ]");

        c.accept("LED");
        sb.append(getLed() ? "yes" : "no");

        c.accept("Viewfinder");
        sb.append(getViewfinder() ? "yes" : "no");

        c.accept("Automatic start");
        sb.append(getAutomaticStart() ? "yes" : "no");

        c.accept("Picklist mode");
        switch (getPicklistMode()) {
        case PicklistMode.OFF:
            sb.append("OFF");
            break;
        case PicklistMode.CROSSHAIR:
            sb.append("CROSSHAIR");
            break;
        case PicklistMode.SQUARE:
            sb.append("SQUARE");
            break;
        case PicklistMode.LINE:
            sb.append("LINE");
            break;
        default:
            sb.append("Unknown - ").append(mPicklistMode);
        }

        c.accept("Timeout");
        // "#.00" always prints two decimals and drops a zero integer part: 9.9 prints "9.90" and
        // 0.5 prints ".50".
        final DecimalFormat df = new DecimalFormat("#.00");
        sb.append(df.format(getTimeout()));

        // One advanced setting per row
        c.accept("Advanced");
        // Each entry prints as P<key>=<value>; key 12 with value 1 gives "P12=1".
        if (mAdvancedSettings != null) {
            for (int i = 0; i < mAdvancedSettings.size(); ++i) {
                sb.append("\n    P").append(mAdvancedSettings.keyAt(i)).append("=").append(mAdvancedSettings.valueAt(i));
            }
        } else {
            sb.append("-");
        }

        // Feedback
        c.accept("Successful feedback mode");
        sb.append(feedbackModeToString(getSuccessfulFeedbackMode()));
        c.accept("Unsuccessful feedback mode");
        sb.append(feedbackModeToString(getUnsuccessfulFeedback()));


        sb.append("\n}");
        return sb.toString();
    }

    private String feedbackModeToString(final int feedbackMode)
    {
        final String result;

        switch (feedbackMode) {
        case FeedbackMode.AUDIBLE_AND_VISUAL:
            result = "AUDIBLE_AND_VISUAL";
            break;
        case FeedbackMode.AUDIBLE_ONLY:
            result = "AUDIBLE_ONLY";
            break;
        case FeedbackMode.VISUAL_ONLY:
            result = "VISUAL_ONLY";
            break;
        case FeedbackMode.NO_FEEDBACK:
            result = "NO_FEEDBACK";
            break;
        default:
            result = "Unknown - " + feedbackMode;
        }

        return result;
    }

    /**
     * A size of -1 marks a null array, matching writeSparseIntArray(). A size of 0 gives an empty,
     * non-null array.
     */
    private static SparseIntArray readSparseIntArray(Parcel in) {
        final int size = in.readInt();
        SparseIntArray output = null;
        if (size >= 0) {
            output = new SparseIntArray(size);
            for (int i = 0; i < size; ++i) {
                // Arguments are evaluated left to right, so the key is read before the value, as
                // they were written. Keys arrive in ascending order, which SparseIntArray.append()
                // handles without re-sorting.
                output.append(in.readInt(), in.readInt());
            }
        }

        return output;
    }

    private static void writeSparseIntArray(Parcel out, SparseIntArray data) {
        // -1 encodes null; the loop then runs zero times, so data is never dereferenced.
        final int size = data != null ? data.size() : -1;
        out.writeInt(size);
        for (int i = 0; i < size; ++i) {
            out.writeInt(data.keyAt(i));
            out.writeInt(data.valueAt(i));
        }
    }

    // Parcelable

    /**
     * Writes this ScanSettings to a parcel.
     *
     * @param dest the parcel to write to.
     * @param flags additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mSymbologies);
        dest.writeByte(mLed ? ON : OFF);
        dest.writeByte(mViewfinder ? ON : OFF);
        dest.writeByte(mAutomaticStart ? ON : OFF);
        // The cast keeps only the low byte, which leaves the valid modes 0 to 3 unchanged.
        dest.writeByte((byte)mPicklistMode);
        dest.writeInt(mTimeout);
        writeSparseIntArray(dest, mAdvancedSettings);
        // The feedback modes come last so the reader can treat them as optional.
        dest.writeInt(mSuccessfulFeedbackMode);
        dest.writeInt(mUnsuccessfulFeedbackMode);
    }

    /**
     * Gets the contents represented by this ScanSettings.
     *
     * @return always 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Retrieve the Creator object associated with this ScanSettings.
     *
     */
    public static final Creator<ScanSettings> CREATOR = new Creator<ScanSettings>()
    {
        @Override
        public ScanSettings[] newArray(int size)
        {
            return new ScanSettings[size];
        }

        @Override
        public ScanSettings createFromParcel(Parcel source)
        {
            return new ScanSettings(source);
        }
    };

    /** Used to construct {@link ScanSettings} instances. */
    public static final class Builder
    {
        /**
         * Inclusive bounds in seconds, which become 5 and 99 deciseconds after build().
         */
        private static final float MIN_TIMEOUT = 0.5f;
        private static final float MAX_TIMEOUT = 9.9f;

        private final List<Symbology> mSymbologies;
        private boolean mLed;
        private boolean mViewfinder;
        private boolean mAutomaticStart;
        private int mPicklistMode;
        /**
         * Kept in seconds as given; build() rounds it to deciseconds.
         */
        private float mTimeout;
        private SparseIntArray mAdvancedParameters;
        private int mSuccessfulFeedbackMode;
        private int mUnsuccessfulFeedbackMode;

        /**
         * Constructs a new ScanSettings builder with default values. The default
         * configuration regarding the fields are:
         * <ul>
         *   <li>No symbology.</li>
         *   <li>LED on.</li>
         *   <li>Viewfinder on.</li>
         *   <li>Automatic start on.</li>
         *   <li>Picklist mode CROSSHAIR.</li>
         *   <li>Timeout 9.9 seconds.</li>
         *   <li>Successful feedback mode AUDIBLE_AND_VISUAL.</li>
         *   <li>Unsuccessful feedback mode AUDIBLE_AND_VISUAL.</li>
         * </ul>
         */
        public Builder()
        {
            mSymbologies = new ArrayList<>();
            mLed = true;
            mViewfinder = true;
            mAutomaticStart = true;
            mPicklistMode = PicklistMode.CROSSHAIR;
            mTimeout = MAX_TIMEOUT;
            mAdvancedParameters = null;
            mSuccessfulFeedbackMode = FeedbackMode.AUDIBLE_AND_VISUAL;
            mUnsuccessfulFeedbackMode = FeedbackMode.AUDIBLE_AND_VISUAL;
        }

        /**
         * Adds a symbology to the builder.
         *
         * @param symbology symbology to add to the builder.
         * @return this builder.
         * @throws IllegalArgumentException if symbology is unknown.
         */
        public Builder addSymbology(final Symbology symbology) throws IllegalArgumentException
        {
            // UNKNOWN has bit 63, which would otherwise be encoded into the mask.
            if (symbology == Symbology.UNKNOWN) {
                throw new IllegalArgumentException("Can't add " + Symbology.UNKNOWN + " as a symbology.");
            }

            // Duplicates are accepted here; encode() sets the same bit again, so they collapse
            // into one entry.
            mSymbologies.add(symbology);
            return this;
        }

        /**
         * Sets whether LED should be on or off.
         *
         * <p>LED is turned off if this value is set to {@code false}. The
         * default value is {@code true}.</p>
         *
         * @param on either on (true) or off (false).
         */
        public Builder setLed(boolean on)
        {
            mLed = on;
            return this;
        }

        /**
         * Sets whether viewfinder should be shown when scanning starts.
         *
         * <p>The viewfinder is hidden if this value is set to {@code false}. The
         * default value is {@code true}.</p>
         *
         * @param show either on (true) or off (false).
         */
        public Builder setViewfinder(boolean show)
        {
            mViewfinder = show;
            return this;
        }

        /**
         * Sets whether to automatically start scanning when the viewfinder appears.
         * If set to false, scanning must be started manually.
         *
         * <p>The default value is true.</p>
         * @param on true for automatic start, false to start manually.
         */
        public Builder setAutomaticStart(boolean on)
        {
            mAutomaticStart = on;
            return this;
        }

        /**
         * Sets picklist mode for viewfinder. The picklist mode determines which
         * gesture is performed to highlight a selected {@code ScanResult}.
         *
         * <p>The default value is {@link PicklistMode#CROSSHAIR}.</p>
         *
         * @param picklistMode defines the picklist mode to use.
         */
        public Builder setPicklistMode(final @PicklistMode int picklistMode) throws IllegalArgumentException
        {
            if (picklistMode < PicklistMode.OFF || picklistMode > PicklistMode.LINE) {
                throw new IllegalArgumentException("Not a valid picklist mode: " + picklistMode);
            }

            mPicklistMode = picklistMode;
            return this;
        }

        /**
         * Sets the timeout in seconds used to stop the scan session when no barcode has been decoded.
         * The minimum valid timeout is 0.5 seconds and the maximum is 9.9 seconds. The default value is 9.9 seconds.
         *
         * @param timeout the timeout used to stop the session.
         * @return this builder.
         *
         * @throws IllegalArgumentException if the timeout set to an invalid value (less than 0.5s or more than 9.9s)
         */
        public Builder setTimeout(float timeout) throws IllegalArgumentException
        {
            // Both bounds are inclusive, so 0.5 and 9.9 are accepted.
            if (timeout < MIN_TIMEOUT || timeout > MAX_TIMEOUT) {
                // Same format as toString(), so the message reads ".50 - 9.90 seconds."
                final DecimalFormat df = new DecimalFormat("#.00");
                throw new IllegalArgumentException("Timeout must be in the range " +
                                                   df.format(MIN_TIMEOUT) +
                                                   " - " +
                                                   df.format(MAX_TIMEOUT) +
                                                   " seconds.");
            }

            mTimeout = timeout;
            return this;
        }

        /**
         * Adds an advanced parameter to this builder.
         *
         * <p>If a advanced parameter with the given key has been added before, the old value
         * will be overridden.</p>
         *
         * @param key key of the advanced parameter.
         * @param value value of the advanced parameter.
         * @return this builder.
         */
        public Builder addAdvancedParameter(final int key, final int value)
        {
            // Created on first use, so settings without advanced parameters keep a null array.
            if (mAdvancedParameters == null) {
                mAdvancedParameters = new SparseIntArray();
            }

            // put() replaces any earlier value for the same key.
            mAdvancedParameters.put(key, value);
            return this;
        }

        /**
         * Sets feedback mode to be applied when scanning was successful.
         * The default value is {@link FeedbackMode#AUDIBLE_AND_VISUAL}.
         *
         * @param feedbackMode the feedback mode to apply when scanning was successful.
         * @return this builder.
         * @throws IllegalArgumentException if feedbackMode is outside range {@link FeedbackMode#AUDIBLE_AND_VISUAL}
         *         {@link FeedbackMode#NO_FEEDBACK}.
         */
        public Builder setSuccessfulFeedbackMode(final @FeedbackMode int feedbackMode) throws IllegalArgumentException
        {
            if (feedbackMode < FeedbackMode.AUDIBLE_AND_VISUAL
                || feedbackMode > FeedbackMode.NO_FEEDBACK) {
                throw new IllegalArgumentException("Not a valid feedback mode: " + feedbackMode);
            }

            mSuccessfulFeedbackMode = feedbackMode;
            return this;
        }

        /**
         * Sets the feedback mode to be applied when scanning was unsuccessful.
         * The default value is {@link FeedbackMode#AUDIBLE_AND_VISUAL}.
         *
         * @param feedbackMode the feedback mode to apply when scanning was unsuccessful.
         * @return this builder.
         * @throws IllegalArgumentException if feedbackMode is outside range {@link FeedbackMode#AUDIBLE_AND_VISUAL}
         *         {@link FeedbackMode#NO_FEEDBACK}.
         */
        public Builder setUnsuccessfulFeedbackMode(final @FeedbackMode int feedbackMode) throws IllegalArgumentException
        {
            if (feedbackMode < FeedbackMode.AUDIBLE_AND_VISUAL
                || feedbackMode > FeedbackMode.NO_FEEDBACK) {
                throw new IllegalArgumentException("Not a valid feedback mode: " + feedbackMode);
            }

            mUnsuccessfulFeedbackMode = feedbackMode;
            return this;
        }

        /**
         * Constructs a {@link ScanSettings} object from the builder.
         *
         * @return a new {@link ScanSettings} object.
         * @throws IllegalArgumentException if no symbology has been added to the builder.
         */
        public ScanSettings build() throws IllegalArgumentException
        {
            // An empty list would encode to a mask of 0.
            if (mSymbologies.isEmpty()) {
                throw new IllegalArgumentException("No symbology added to builder.");
            }

            // The timeout is rounded to deciseconds; 2.34 s becomes Math.round(23.4) = 23 and
            // reads back as 2.3 s.
            return new ScanSettings(Symbology.encode(mSymbologies),
                                    mLed,
                                    mViewfinder,
                                    mAutomaticStart,
                                    mPicklistMode,
                                    Math.round(mTimeout * SECOND_IN_DECISECONDS),
                                    mAdvancedParameters != null ? mAdvancedParameters.clone() : null,
                                    mSuccessfulFeedbackMode,
                                    mUnsuccessfulFeedbackMode);
        }
    }
}
