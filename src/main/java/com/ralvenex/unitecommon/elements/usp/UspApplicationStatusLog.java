package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteTime;

import java.util.Locale;

/**
 * The class for 'applicationStatusLog' message passed between applications within the Unite System via e.g. the USP.
 *
 * The rules for the application is the following:
 * Keep the level parameter at the lowest level possible. Note: Internal application events for debugging and logging purposes, 
 * which are of no concern for non-application users such as installers, technical support or service staff, should be logged 
 * using Android mechanisms and not the applicationStatusLog message.
 * Only an event handler in a specific application should set the persistent attribute to true when the fault event has occurred.
 * The attribute should only be set to false, when an event can later be retracted and it is still deemed relevant.
 * Nominal events should be indicated with persistent=false at the time of event.
 */
public class UspApplicationStatusLog extends UspMessage {

    /**
     * Name returned by getMessageClassName; it identifies this message type.
     */
    public static final String MESSAGE_CLASS_NAME = "applicationStatusLog";
    
    /**
     * The APP_SPEC_* limits are in Java chars and are enforced by the setters, which reject longer
     * values rather than truncating them.
     */
    public static final int APP_SPEC_TEXT_MAX_LENGTH = 255;
    public static final int APP_SPEC_CODE_MAX_LENGTH = 32;
    public static final int APP_SPEC_INFO_MAX_LENGTH = 255;
    public static final int HOST_NAME_MAX_LENGTH = 50; 
    public static final int PACKAGE_NAME_MAX_LENGTH = 100; 
    public static final int APP_ADDR_MAX_LENGTH = 255; 
    public static final int TIME_MAX_LENGTH = 17; 
    
    /**
     * Presence bits for the optional fields that follow level, code and persistent in the parcel.
     * Reader and writer must use the same values, or parcels written with one set cannot be read
     * with the other.
     */
    private static final int PARCEL_OPTIONAL_TIME_BIT = 1 << 2;
    private static final int PARCEL_OPTIONAL_APP_SPEC_CODE_AND_TEXT_BIT = 1 << 4;
    private static final int PARCEL_OPTIONAL_APP_SPEC_INFO_BIT = 1 << 6;

    /**
     * These defaults let an empty message be written without calling any setter: level 0 and code
     * 0.
     */
    private int mLevel = Level.ALL_OK;
    private int mCode = Code.NO_ERROR;
    private boolean mPersistent = false;
    private String mAppSpecText;
    private String mAppSpecCode;
    private String mAppSpecInfo;
    private UniteTime mTime;

    

    /**
     * The simple level of the fault.
     * @param level one of the constants in Level, MIN_LEVEL..MAX_LEVEL
     * @throws UniteFormatException if there is wrong parameters
     */
    public void setLevel(int level) throws UniteFormatException {
        // Range check only, so any int from 0 to 4 passes.
        if (level < Level.MIN_LEVEL || level > Level.MAX_LEVEL)
            throw new UniteFormatException("Invalid level %d", level);

        mLevel = level;
    }

    /**
     * The simple level of the fault.
     * @return one of the constants in Level, MIN_LEVEL..MAX_LEVEL
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * One of the code constants defined in Code
     * @param code the code of the application status event
     * @throws UniteFormatException if there is wrong parameters
     */
    public void setCode(int code) throws UniteFormatException {
        // Range check only, so values in 0..14 without a named constant, such as 1 or 5, are
        // accepted too.
        if (code < Code.MIN_CODE || code > Code.MAX_CODE)
            throw new UniteFormatException("Invalid code %d", code);

        mCode = code;
    }

    /**
     * The code of the application status event
     * @return one of the code constants defined in Code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Should be set to true when the fault event has occurred and is persistent
     * @param persistent If set to false, this application status log message is of a transient nature, 
     * i.e. it does not represent the prolonged existence of the fault condition and it should not 
     * normally be stored in a list of known faults in the system.
     */
    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    /**
     * Should be set to true when the fault event has occurred and is persistent
     * @return If false, this application status log message is of a transient nature, 
     * i.e. it does not represent the prolonged existence of the fault condition and it should not 
     * normally be stored in a list of known faults in the system.
     */
    public boolean isPersistent() {
        return mPersistent;
    }

    /**
     * The short description of the event
     * @param appSpecCode the application specific code, at most APP_SPEC_CODE_MAX_LENGTH characters.
     * A fallback code is available to indicate that the code and/or text cannot be taken from an existing code class.
     * @param appSpecText the application specific text, at most APP_SPEC_TEXT_MAX_LENGTH characters.
     * @throws UniteFormatException if there is wrong parameters
     */
    public void setAppSpecCodeAndText(String appSpecCode, String appSpecText) throws UniteFormatException {
        // Both strings are validated before either field changes, so a failed call keeps the
        // previous pair. Null and "" both fail.
        if (TextUtils.isEmpty(appSpecCode) || appSpecCode.length() > APP_SPEC_CODE_MAX_LENGTH)
            throw new UniteFormatException("Invalid Application specific code %s", appSpecCode);
        
        if (TextUtils.isEmpty(appSpecText) || appSpecText.length() > APP_SPEC_TEXT_MAX_LENGTH)
            throw new UniteFormatException("Invalid Application specific text %s", appSpecText);
        
        mAppSpecText = appSpecText;
        mAppSpecCode = appSpecCode;
     }

    /**
     * The short description of the event; the text is taken from AppSpecCode.getTextFromCode.
     * @param appSpecCode the application specific code, AppSpecCode.MIN_CODE..AppSpecCode.MAX_CODE
     * @throws UniteFormatException if there is wrong parameters
    */
    public void setAppSpecCodeAndText(int appSpecCode) throws UniteFormatException {
        if (appSpecCode < AppSpecCode.MIN_CODE || appSpecCode > AppSpecCode.MAX_CODE)
            throw new UniteFormatException("Invalid AppSpecCode %d", appSpecCode);

        // The code is stored as decimal text, at most three characters for 1..999, well inside
        // APP_SPEC_CODE_MAX_LENGTH. For example, 25 gives "25" with the text "Capacity limit
        // reached".
        mAppSpecCode = Integer.toString(appSpecCode);
        mAppSpecText = AppSpecCode.getTextFromCode(appSpecCode);
    }

    /**
     * The short description of the event.
     * @return the application specific code
     */
    public String getAppSpecCode() {
        return mAppSpecCode;
    }

    /**
     * Returns if an application specific code has been set
     * @return returns a boolean indicating if an application specific code has been set
     */
    public boolean hasAppSpecCode() {
        // The has* checks treat "" like null, though the setters never store an empty string.
        return !TextUtils.isEmpty(mAppSpecCode);
    }

    /**
     * The description of the event.
     * @return the application specific text
     */
    public String getAppSpecText() {
        return mAppSpecText;
    }

    /**
     * Returns if an application specific text has been set
     * @return returns a boolean indicating if an application specific text has been set
     */
    public boolean hasAppSpecText() {
        return !TextUtils.isEmpty(mAppSpecText);
    }

    /**
     * Additional free text information (optional)
     * @param appSpecInfo the information text, at most APP_SPEC_INFO_MAX_LENGTH characters
     * @throws UniteFormatException if there is wrong parameters
     */
    public void setAppSpecInfo(String appSpecInfo) throws UniteFormatException {
        if (TextUtils.isEmpty(appSpecInfo) || appSpecInfo.length() > APP_SPEC_INFO_MAX_LENGTH)
            throw new UniteFormatException("Invalid Application specific info %s", appSpecInfo);

        mAppSpecInfo = appSpecInfo;
    }

    /**
     * Additional free text information (optional)
     * @return the information text, or null if not set
     */
    public String getAppSpecInfo() {
        return mAppSpecInfo;
    }

    /**
     * Returns if application specific information has been set
     * @return returns a boolean indicating if application specific information has been set
     */
    public boolean hasAppSpecInfo() {
        return !TextUtils.isEmpty(mAppSpecInfo);
    }

    /**
     * Time of the fault event
     * @param time the time of the fault event, must not be null
     * @throws UniteFormatException if there is wrong parameters
     */
    public void setTime(UniteTime time) throws UniteFormatException {
        if (time == null)
            throw new UniteFormatException("Invalid Time");
            
        mTime = time;
    }

    /**
     * Time of the fault event
     * @return the time of the fault event, or null if not set
     */
    public UniteTime getTime() {
        return mTime;
    }
    
    /**
     * Returns if a time of the fault event has been set
     * @return returns a boolean indicating if a time of the fault event has been set
     */
    public boolean hasTime() {
        return mTime != null;
    }
    
    /**
     * Create an empty Application Status Log message
     */
    public UspApplicationStatusLog() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, after the superclass fields.
     * Values go through the setters, so out-of-range data throws UniteFormatException.
     */
    protected UspApplicationStatusLog(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);

        try {
            setLevel(parcel.readInt());
            setCode(parcel.readInt());
            // Only 1 means true; any other stored int reads as false.
            mPersistent = parcel.readInt() == 1;
            int flags = parcel.readInt();
            // Time, code-and-text and info follow the flags in this fixed order, and each is
            // present only when its bit is set.
            if ((flags & PARCEL_OPTIONAL_TIME_BIT) != 0)
                setTime(UniteTime.CREATOR.createFromParcel(parcel));

            if ((flags  & PARCEL_OPTIONAL_APP_SPEC_CODE_AND_TEXT_BIT) != 0) {
                // Both strings are read whenever the code bit is set, so the writer must write the
                // text whenever it writes the code. The setters keep this rule: every path that
                // stores a code also stores a non-empty text.
                String appSpecCode = parcel.readString();
                String appSpecText = parcel.readString();
                setAppSpecCodeAndText(appSpecCode, appSpecText);
            }
            if ((flags & PARCEL_OPTIONAL_APP_SPEC_INFO_BIT) != 0) {
                setAppSpecInfo(parcel.readString());
            }
        } finally {
            // This runs in finally, so the read block is closed even when a setter throws.
            parcelHelper.endReadParcel(parcel);
        }
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }
    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        // Superclass fields go first, because the reading constructor calls super before reading
        // its own fields.
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);
        ParcelHelper ph = new ParcelHelper();

        out.writeInt(mLevel);
        out.writeInt(mCode);
        out.writeInt(mPersistent ? 1 : 0);
        // Example: with time and info set but no code, opt is 4 | 64 = 68.
        int opt = 0;
        if (hasTime())
            opt |= PARCEL_OPTIONAL_TIME_BIT;

        if (hasAppSpecCode())
            opt |= PARCEL_OPTIONAL_APP_SPEC_CODE_AND_TEXT_BIT;

        if (hasAppSpecInfo())
            opt |= PARCEL_OPTIONAL_APP_SPEC_INFO_BIT;

        out.writeInt(opt);
        
        // This order must match the constructor: time, code, text, info.
        if (hasTime())
            mTime.writeToParcel(out, flags, ph);
        if (hasAppSpecCode()) {
            out.writeString(mAppSpecCode);
        }
        // The text is written only alongside the code, because a stored code always comes with a
        // non-empty text and the reader expects both.
        if (hasAppSpecText()) {
            out.writeString(mAppSpecText);
        }
        if (hasAppSpecInfo())
            out.writeString(mAppSpecInfo);

        parcelHelper.endWriteParcel(out);
    }

    /**
     * Returns null instead of throwing when the parcel holds values the setters reject.
     */
    public static final Parcelable.Creator<UspApplicationStatusLog> USP_CREATOR = new Parcelable.Creator<UspApplicationStatusLog>() {
        @Override
        public UspApplicationStatusLog[] newArray(int size) {
            return new UspApplicationStatusLog[size];
        }

        @Override
        public UspApplicationStatusLog createFromParcel(Parcel source) {
            UspApplicationStatusLog app = null;

            try {
                app = new UspApplicationStatusLog(source, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return app;
        }
    };

    /**
     * All application specific codes are mapped to one of the descriptions below.
     * If the event is considered to represent a faulty or erroneous state and shall be logged,
     * set the persistent attribute to true.
     */
    public static final class Level {
        /**
         * There is nothing to report
         */
        public final static int ALL_OK = 0; 
        /**
         * For example connections
         */
        public final static int INFORMATION = 1;
        /**
         * Reduced capacity
         */
        public final static int WARNING = 2;
        /**
         * Serious problems
         */
        public final static int ERROR = 3;
        /**
         * Non-recoverable software or hardware errors such as 
         * failure to establish connection before starting executing. 
         * This requires the user to restart the application.
         */
        public final static int CRITICAL = 4;

        /**
         * These are the bounds for setLevel. If a level is added, move MAX_LEVEL to the highest
         * constant.
         */
        final static int MIN_LEVEL = ALL_OK;
        final static int MAX_LEVEL = CRITICAL;
    }

    /**
     * If there is no error to report, use code NO_ERROR
     */
    public static final class Code {
        public final static int NO_ERROR = 0; 
        public final static int FAULT_IN_MODULE_OR_COMPONENT = 2;
        public final static int SUPERVISION = 3;
        /**
         * Small problems with the communication path such as restarting components or stream data which is not verified correctly
         */
        public final static int COMMUNICATION = 4; 
        /**
         * Signalling for module restart
         */
        public final static int START_OF_MODULE_OR_COMPONENT = 7;
        public final static int VOLTAGE = 8;
        /**
         * Hardware faults
         */
        public final static int HARDWARE = 10;

        public final static int CONFIGURATION = 11;
        public final static int LICENSE = 12;
        public final static int QUALITY_OF_SERVICE = 13;
        public final static int SECURITY = 14;

        /**
         * These are the bounds for setCode. A new code above SECURITY needs MAX_CODE moved with
         * it.
         */
        static final int MIN_CODE = NO_ERROR;
        static final int MAX_CODE = SECURITY;
    }

    /**
     * Application specific code (ASC) types
     */
    public static final class AppSpecType {
        public final static int NO_SPECIFIED_TYPE = 0;
        public final static int SYSTEM900 = 1;
        public final static int ALARM_PRESENTAION = 2;
        public final static int UNITE = 3;
        public final static int DECT = 4;
        public final static int TELECARE = 5;
        public final static int REX = 6;
        public final static int OAP = 7;
        public final static int OAT = 8;
        public final static int EMN = 9;
        public final static int ESPA = 10;
        public final static int DECT_PORTABLES = 11;
        public final static int IP_DECT_INFRASTRUCTURE = 12;
        public final static int TELLIGENCE = 13;

        static final int MIN_TYPE = NO_SPECIFIED_TYPE;
        static final int MAX_TYPE = TELLIGENCE;
    }

    /**
     * Application specific code values.
     * Note that all the codes listed below are not applicable to all applications.
     */
    public static final class AppSpecCode {
        /**
         * These are the bounds for the int overload of setAppSpecCodeAndText; 0 and negative
         * values are rejected.
         */
        static final int MIN_CODE = 1;
        static final int MAX_CODE = 999;

        /**
         * Failed to transfer Unite communication block
         */
        public final static int FAILED_TO_TRANSFER_UNITE_COMMUNICATION_BLOCK = 1;
        /**
         * application restarted
         */
        public final static int APPLICATION_RESTARTED = 8;
        /**
         * start of module
         */
        public final static int START_OF_MODULE = 16;
        /**
         * capacity limit reached
         */
        public final static int CAPACITY_LIMIT_REACHED = 25;
        /**
         * module restart
         */
        public final static int MODULE_RESTART = 28;
        /**
         * low voltage
         */
        public final static int LOW_VOLTAGE = 59;
        /**
         * failed to transfer personal alarm
         */
        public final static int FAILED_TO_TRANSFER_PERSONAL_ALARM = 66;

        /**
         * Returns a short description about the application specific code
         * @param appSpecCode the code of the event (e.g. AppSpecCode.CAPACITY_LIMIT_REACHED)
         * @return a short description about the application specific code
         */
        public static String getTextFromCode(int appSpecCode) {
            // Unlisted codes still get a non-empty text, so the int setter never stores an empty
            // text. For example, 500 gives "Classification code: 500".
            String result;
            switch (appSpecCode) {
            case FAILED_TO_TRANSFER_UNITE_COMMUNICATION_BLOCK:
                result = "Failed to transfer Unite communication block";
                break;
            case APPLICATION_RESTARTED:
                result = "Application restarted";
                break;
            case START_OF_MODULE:
                result = "Start of module";
                break;
            case MODULE_RESTART:
                result = "Module restart";
                break;
            case CAPACITY_LIMIT_REACHED:
                result = "Capacity limit reached";
                break;
            case LOW_VOLTAGE:
                result = "Low voltage";
                break;
            case FAILED_TO_TRANSFER_PERSONAL_ALARM:
                result = "Failed to transfer personal alarm";
                break;
            default:
                // Locale.US keeps the digits ASCII whatever the device locale is.
                result = String.format(Locale.US, "Classification code: %d", appSpecCode);
                break;
            }
            return result;
        }
    }
}
