/*
 * Holds one header parsed from JSON by Gson, where each field takes either its long key or a short
 * alternate key. Most accessors pass the stored value straight through. A few getters convert raw
 * values instead: the hex id string becomes an int, colour and intensity names become integer
 * codes, and missing or negative state values become -1. Fields marked @Expose are the ones a Gson
 * built to require that annotation reads and writes. State, StateReason and Closed lack it, so
 * such a Gson leaves them at their Java defaults.
 */
package com.ralvenex.unite.am.models.unite;

import com.ralvenex.unite.utilities.MyLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for holding an axess usp header
 */
public class AxessUspHeader {

    /**
     * Used only to tag the log entry written when the id string cannot be parsed.
     */
    private static final String LOG_TAG = AxessUspHeader.class.getSimpleName();

    /**
     * getColourFromContentValue compares these names case-insensitively after trimming. They are
     * package-private, so other classes in this package can reuse them.
     */
    static final String COLOUR_VALUE_RED = "Red";
    static final String COLOUR_VALUE_GREEN = "Green";
    static final String COLOUR_VALUE_BLUE = "Blue";
    static final String COLOUR_VALUE_YELLOW = "Yellow";
    static final String COLOUR_VALUE_ORANGE = "Orange";
    static final String COLOUR_VALUE_CYAN = "Cyan";
    static final String COLOUR_VALUE_PURPLE = "Purple";
    static final String COLOUR_VALUE_BROWN = "Brown";
    static final String COLOUR_VALUE_BURGUNDY = "Burgundy";
    static final String COLOUR_VALUE_PINK = "Pink";
    static final String COLOUR_VALUE_BLACK = "Black";
    static final String COLOUR_VALUE_GREY = "Grey";
    static final String COLOUR_VALUE_WHITE = "White";
    static final String COLOUR_VALUE_MAGENTA = "Magenta";

    /**
     * getIntensityFromContentValue matches these names the same way as the colour names.
     */
    static final String INTEN_VALUE_NORMAL = "Normal";
    static final String INTEN_VALUE_NONE = "None";
    static final String INTEN_VALUE_SILENT = "Silent";
    static final String INTEN_VALUE_LOW = "Low";
    static final String INTEN_VALUE_MEDUIM = "Medium";
    static final String INTEN_VALUE_HIGH = "High";
    static final String INTEN_VALUE_MAX = "Max";

    /**
     * String constants for the class key. Nothing in this class compares mUspClass against them.
     */
    public interface UspClasses {
        String PAGING = "paging";
        String PAGING_CONVERSATION = "paging+Conversation";
        String PAGING_CONFIRMATION = "paging+Confirmation";
        String PAGING_IM = "paging+Im";
        String CALL_SETUP = "callSetup";
    }

    /**
     * Integer codes 0 to 3. setHandledStatus stores any Integer without checking it against these.
     */
    public interface HandledStatus {
        int NOT_HANDLED = 0;
        int ACCEPTED = 1;
        int REJECTED = 2;
        int HANDLED_IM = 3;
    }

    /**
     * When writing JSON, Gson uses the value name. When reading, it accepts either the value name
     * or the alternate, so both the long and the short form of a message load into the same field.
     */
    @Expose
    @SerializedName(value = "Class", alternate = "T")
    private String mUspClass;
    /**
     * Kept as the raw hex text and converted only when getUspId is called.
     */
    @Expose
    @SerializedName(value = "Id", alternate = "U")
    private String mUniteUspId;
    @Expose
    @SerializedName(value = "PatientData", alternate = "PD")
    private String patientData;
    @Expose
    @SerializedName(value = "Body", alternate = "I")
    private String mBody;
    @Expose
    @SerializedName(value = "Subject", alternate = "Q")
    private String mSubject;
    @Expose
    @SerializedName(value = "ModalDisplayMode", alternate = "B")
    private Integer mModalDisplayMode;
    @Expose
    @SerializedName(value = "PagingPriority", alternate = "O")
    private Integer mPagingPriority;
    @Expose
    @SerializedName(value = "TTL", alternate = "S")
    private Integer mTtl;
    @Expose
    @SerializedName(value = "Update", alternate = "G")
    private String mUpdateParameter;
    @Expose
    @SerializedName(value = "UpdateStatus", alternate = "H")
    private String mUpdateStatus;
    @Expose
    @SerializedName(value = "UspSeqNo", alternate = "VV")
    private Integer mUspSeqNo;
    @Expose
    @SerializedName(value = "UspTime", alternate = "W")
    private Long mUspTime;
    @Expose
    @SerializedName(value = "Tag", alternate = "R")
    private String mTag;

    @Expose
    @SerializedName(value = "BreakThrough", alternate = "J")
    private Boolean mBreakThrough;
    @Expose
    @SerializedName(value = "IndicationCode", alternate = "K")
    private Integer mIndicationCode;
    @Expose
    @SerializedName(value = "IndicationColour", alternate = "L")
    private String mIndicationColour;
    @Expose
    @SerializedName(value = "IndicationIntensity", alternate = "M")
    private String mIndicationIntensity;

    @Expose
    @SerializedName(value = "NrOfOptions", alternate = "C")
    private Integer mNrOfOptions;
    @Expose
    @SerializedName(value = "NumberOfRepetitions", alternate = "N")
    private Integer mNrOfRepetitions;
    @Expose
    @SerializedName(value = "RejectOption", alternate = "X")
    private Boolean mRejectOption;
    @Expose
    @SerializedName(value = "ReminderAttention", alternate = "D")
    private Integer mReminderAttention;
    @Expose
    @SerializedName(value = "ReminderSession", alternate = "E")
    private Integer mReminderSession;
    @Expose
    @SerializedName(value = "RepetitionTime", alternate = "P")
    private Integer mRepetitionTime;
    @Expose
    @SerializedName(value = "RequestDeviceId", alternate = "F")
    private Boolean mRequestDeviceId;
    @Expose
    @SerializedName(value = "AllowRemoteDelete")
    private Boolean mAllowRemoteDelete;
    @Expose
    @SerializedName(value = "HasDataResponse", alternate = "A")
    private Boolean mHasDataResponse;

    /**
     * Null when the key is absent, so callers iterating getUris must check for null.
     */
    @Expose
    @SerializedName(value = "IndicationUris", alternate = "IU")
    private List<AxessUspUri> mUris;

    /**
     * Primitive with an initializer. Gson builds the object through the implicit no-arg
     * constructor, so -1 remains when the key is absent, unlike the nullable Integer fields.
     */
    @Expose
    @SerializedName(value = "IconRef", alternate = "IR")
    private int iconRef = -1;

    @Expose
    @SerializedName(value = "ActiveDisplayLayer", alternate = "Y")
    private Integer mActiveDisplayLayer;
    @Expose
    @SerializedName(value = "HandledStatus", alternate = "Z")
    private Integer mHandledStatus;

    /**
     * Stored as sent, possibly null or negative. getState normalises it on read.
     */
    @SerializedName(value = "State", alternate = "S1")
    private Integer state;

    @SerializedName(value = "StateReason", alternate = "S2")
    private Integer stateReason;

    /**
     * Primitive, so it reads as false when the key is absent.
     */
    @SerializedName(value = "Closed", alternate = "V")
    private boolean mIsClosed;

    public String getUspClass() {
        return mUspClass;
    }

    public void setUspClass(String uspClass) {
        mUspClass = uspClass;
    }

    /**
     * Returns 0 both when the id is null and when it is not valid hex, logging the failure in the
     * second case. An id that really is "0" cannot be told apart from a missing one. Example: "1A"
     * gives 26.
     */
    public int getUspId () {
        try {
            if(mUniteUspId != null) {
                return parseUnsignedHexInt(mUniteUspId);
            }
        } catch (NumberFormatException ex) {
            MyLog.e(LOG_TAG, "Unable to get UspId!", ex);
        }
        return 0;
    }

    /**
     * Parsing as a long and then casting keeps the low 32 bits. So "FFFFFFFF" (4294967295) gives
     * -1, and "80000000" gives -2147483648. A value wider than 32 bits such as "100000001" gives
     * 1. Text beyond the long range, or containing non-hex characters, throws
     * NumberFormatException to getUspId.
     */
    private static int parseUnsignedHexInt(String unsignedHexStr){
        return (int) Long.parseLong(unsignedHexStr, 16);
    }

    public void setUniteUspId(String uniteUspId){
        mUniteUspId = uniteUspId;
    }

    public String getPatientData() {
        return patientData;
    }

    public void setPatientData(String patientData) {
        this.patientData = patientData;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public Integer getPagingPriority() {
        return mPagingPriority;
    }

    public void setPagingPriority(Integer pagingPriority) {
        mPagingPriority = pagingPriority;
    }

    public Integer getTtl() {
        return mTtl;
    }

    public void setTtl(Integer ttl) {
        mTtl = ttl;
    }

    public String getUpdateParameter() {
        return mUpdateParameter;
    }

    public void setUpdateParameter(String updateParameter) {
        mUpdateParameter = updateParameter;
    }

    public String getUpdateStatus() {
        return mUpdateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        mUpdateStatus = updateStatus;
    }

    public Integer getUspSeqNo() {
        return mUspSeqNo;
    }

    public void setUspSeqNo(Integer uspSeqNo) {
        mUspSeqNo = uspSeqNo;
    }

    public Long getUspTime() {
        return mUspTime;
    }

    public void setUspTime(Long uspTime) {
        mUspTime = uspTime;
    }

    public String getTag() {
        return mTag;
    }

    public int getIconRef() {
        return iconRef;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setIconRef(int iconRef) {
        this.iconRef = iconRef;
    }

    public Boolean getBreakThrough() {
        return mBreakThrough;
    }

    public void setBreakThrough(Boolean breakThrough) {
        mBreakThrough = breakThrough;
    }

    public Integer getIndicationCode() {
        return mIndicationCode;
    }

    public void setIndicationCode(Integer indicationCode) {
        mIndicationCode = indicationCode;
    }

    /**
     * Returns the numeric code for the stored colour name, not the name itself. It is 0 when the
     * name is null or unrecognised.
     */
    public int getIndicationColour() {
        return getColourFromContentValue(mIndicationColour);
    }

    public void setIndicationColour(String indicationColour) {
        mIndicationColour = indicationColour;
    }

    /**
     * Returns the numeric intensity code, with 0 for a null or unrecognised name.
     */
    public int getIndicationIntensity() {
        return getIntensityFromContentValue(mIndicationIntensity);
    }

    public void setIndicationIntensity(String indicationIntensity) {
        mIndicationIntensity = indicationIntensity;
    }

    public Integer getModalDisplayMode() {
        return mModalDisplayMode;
    }

    public void setModalDisplayMode(Integer modalDisplayMode) {
        mModalDisplayMode = modalDisplayMode;
    }

    public Integer getNrOfOptions() {
        return mNrOfOptions;
    }

    public void setNrOfOptions(Integer nrOfOptions) {
        mNrOfOptions = nrOfOptions;
    }

    public Integer getNrOfRepetitions() {
        return mNrOfRepetitions;
    }

    public void setNrOfRepetitions(Integer nrOfRepetitions) {
        mNrOfRepetitions = nrOfRepetitions;
    }

    public Boolean getRejectOption() {
        return mRejectOption;
    }

    public void setRejectOption(Boolean rejectOption) {
        mRejectOption = rejectOption;
    }

    public Integer getReminderAttention() {
        return mReminderAttention;
    }

    public void setReminderAttention(Integer reminderAttention) {
        mReminderAttention = reminderAttention;
    }

    public Integer getReminderSession() {
        return mReminderSession;
    }

    public void setReminderSession(Integer reminderSession) {
        mReminderSession = reminderSession;
    }

    public Integer getRepetitionTime() {
        return mRepetitionTime;
    }

    public void setRepetitionTime(Integer repetitionTime) {
        mRepetitionTime = repetitionTime;
    }

    public Boolean getRequestDeviceId() {
        return mRequestDeviceId;
    }

    public void setRequestDeviceId(Boolean requestDeviceId) {
        mRequestDeviceId = requestDeviceId;
    }

    public Integer getActiveDisplayLayer() {
        return mActiveDisplayLayer;
    }

    public void setActiveDisplayLayer(Integer activeDisplayLayer) {
        mActiveDisplayLayer = activeDisplayLayer;
    }

    public Boolean getAllowRemoteDelete() {
        return mAllowRemoteDelete;
    }

    public void setAllowRemoteDelete(Boolean allowRemoteDelete) {
        mAllowRemoteDelete = allowRemoteDelete;
    }

    public Boolean getHasDataResponse() {
        return mHasDataResponse;
    }

    public void setHasDataResponse(Boolean hasDataResponse) {
        mHasDataResponse = hasDataResponse;
    }

    public Integer getHandledStatus() {
        return mHandledStatus;
    }

    public void setHandledStatus(Integer handledStatus) {
        mHandledStatus = handledStatus;
    }

    public List<AxessUspUri> getUris() {
        return mUris;
    }

    public void setUris(List<AxessUspUri> uris) {
        mUris = uris;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public void setIsClosed(boolean isClosed) {
        mIsClosed = isClosed;
    }

    /**
     * Null skips the trim and matches nothing, because equalsIgnoreCase(null) is false, so it
     * returns 0. Example: " green " trims to "green" and returns 2. Grey maps to 11 and Black to
     * 12, so the codes do not follow the order of the constants.
     */
    static int getColourFromContentValue(String colourContentValue) {
        if (colourContentValue != null) {
            colourContentValue = colourContentValue.trim();
        }

        if (COLOUR_VALUE_RED.equalsIgnoreCase(colourContentValue)) {
            return 1;
        } else if (COLOUR_VALUE_GREEN.equalsIgnoreCase(colourContentValue)) {
            return 2;
        } else if (COLOUR_VALUE_BLUE.equalsIgnoreCase(colourContentValue)) {
            return 3;
        } else if (COLOUR_VALUE_YELLOW.equalsIgnoreCase(colourContentValue)) {
            return 4;
        } else if (COLOUR_VALUE_ORANGE.equalsIgnoreCase(colourContentValue)) {
            return 5;
        } else if (COLOUR_VALUE_CYAN.equalsIgnoreCase(colourContentValue)) {
            return 6;
        } else if (COLOUR_VALUE_PURPLE.equalsIgnoreCase(colourContentValue)) {
            return 7;
        } else if (COLOUR_VALUE_BROWN.equalsIgnoreCase(colourContentValue)) {
            return 8;
        } else if (COLOUR_VALUE_BURGUNDY.equalsIgnoreCase(colourContentValue)) {
            return 9;
        } else if (COLOUR_VALUE_PINK.equalsIgnoreCase(colourContentValue)) {
            return 10;
        } else if (COLOUR_VALUE_BLACK.equalsIgnoreCase(colourContentValue)) {
            return 12;
        } else if (COLOUR_VALUE_GREY.equalsIgnoreCase(colourContentValue)) {
            return 11;
        } else if (COLOUR_VALUE_WHITE.equalsIgnoreCase(colourContentValue)) {
            return 13;
        } else if (COLOUR_VALUE_MAGENTA.equalsIgnoreCase(colourContentValue)) {
            return 14;
        }

        return 0;
    }

    /**
     * Same matching as the colour lookup. Example: "MEDIUM" returns 5, and "Loud" returns 0.
     */
    private static int getIntensityFromContentValue(String intensityContentValue) {
        if (intensityContentValue != null) {
            intensityContentValue = intensityContentValue.trim();
        }

        if (INTEN_VALUE_NORMAL.equalsIgnoreCase(intensityContentValue)) {
            return 1;
        } else if (INTEN_VALUE_NONE.equalsIgnoreCase(intensityContentValue)) {
            return 2;
        } else if (INTEN_VALUE_SILENT.equalsIgnoreCase(intensityContentValue)) {
            return 3;
        } else if (INTEN_VALUE_LOW.equalsIgnoreCase(intensityContentValue)) {
            return 4;
        } else if (INTEN_VALUE_MEDUIM.equalsIgnoreCase(intensityContentValue)) {
            return 5;
        } else if (INTEN_VALUE_HIGH.equalsIgnoreCase(intensityContentValue)) {
            return 6;
        } else if (INTEN_VALUE_MAX.equalsIgnoreCase(intensityContentValue)) {
            return 7;
        }

        return 0;
    }

    /**
     * Never returns null: both null and any negative value become -1. Example: 3 returns 3, while
     * -5 and null return -1.
     */
    public Integer getState() {
        if (state != null && state >= 0) {
            return state;
        } else {
            return -1;
        }
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Same normalisation as getState, so callers can treat -1 as "no reason".
     */
    public Integer getStateReason() {
        if (stateReason != null && stateReason >= 0) {
            return stateReason;
        } else {
            return -1;
        }
    }

    public void setStateReason(Integer stateReason) {
        this.stateReason = stateReason;
    }
}
