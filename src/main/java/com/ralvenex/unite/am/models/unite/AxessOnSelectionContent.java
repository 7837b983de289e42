/*
 * Holds the actions that choosing an option triggers: call digits and their modes, display and
 * prompt text, session and option flags, priority, time to live and a URI. Gson fills it from
 * JSON, and the setters let code build one by hand. Most getters return the stored value
 * unchanged, null included. Three getters turn the stored value into something easier to use. The
 * two mode getters map case-insensitive strings to int codes, and getCallDisconnect turns null
 * into false. The int overload of setCallConnDigitsDigitsMode reverses the digits-mode mapping, so
 * a mode can be stored from either form.
 */
package com.ralvenex.unite.am.models.unite;

import com.ralvenex.unite.utilities.MyLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessOnSelectionContent {

    /**
     * Gson writes each field under its value key and reads either that key or the short alternate,
     * so both "CallConnDigits" and "C" fill this field. Boxed types stay null when the key is
     * absent from the input.
     */
    @Expose
    @SerializedName(value="CallConnDigits", alternate = "C")
    private String mCallConnDigits;
    @Expose
    @SerializedName(value="CallConnDigitsMicMode", alternate = "MM")
    private String callConnDigitsMicMode;
    @Expose
    @SerializedName(value="CallConnDigitsDigitsMode", alternate = "E")
    private String mCallConnDigitsDigitsMode;
    @Expose
    @SerializedName(value="CallConnDigitsReq", alternate = "U")
    private Boolean mCallConnDigitsReq;
    @Expose
    @SerializedName(value="CallDisconnRespData", alternate = "F")
    private String mCallDisconnRespData;
    @Expose
    @SerializedName(value="CallDisconnect", alternate = "V")
    private Boolean mCallDisconnect;
    @Expose
    @SerializedName(value="CloseSession", alternate = "L")
    private Boolean mCloseSession;
    @Expose
    @SerializedName(value="DataResp", alternate = "A")
    private String mDataResp;
    @Expose
    @SerializedName(value="DisableOption", alternate = "M")
    private Boolean mDisableOption;
    @Expose
    @SerializedName(value="DispText", alternate = "G")
    private String mDispText;
    @Expose
    @SerializedName(value="EnableOption", alternate = "N")
    private Integer mEnableOption;
    @Expose
    @SerializedName(value="EraseSession", alternate = "P")
    private Boolean mEraseSession;
    @Expose
    @SerializedName(value="EraseOption", alternate = "Q")
    private Integer mEraseOption;
    @Expose
    @SerializedName(value="MarkOption", alternate = "O")
    private Boolean mMarkOption;
    @Expose
    @SerializedName(value="ModalDispMode", alternate = "K")
    private String mModalDispMode;
    @Expose
    @SerializedName(value="MoreDataReq", alternate = "T")
    private Boolean mMoreDataReq;
    @Expose
    @SerializedName(value="NewPrio", alternate = "I")
    private Integer mNewPrio;
    @Expose
    @SerializedName(value="NewTTL", alternate = "H")
    private Integer mNewTtl;
    @Expose
    @SerializedName(value="PromptText", alternate = "B")
    private String mPromptText;
    @Expose
    @SerializedName(value="PromptTextMode", alternate = "W")
    private String mPromptTextMode;
    @Expose
    @SerializedName(value="ShowDispLayer", alternate = "J")
    private Integer mShowDispLayer;
    @Expose
    @SerializedName(value="SpecDataRespAddr", alternate = "S")
    private String mSpecDataRespAddr;
    @Expose
    @SerializedName(value="UnmarkOtherOption", alternate = "R")
    private Integer mUnmarkOtherOption;
    @Expose
    @SerializedName(value="URI", alternate = "X")
    private String mUri;

    public String getCallConnDigits() {
        return mCallConnDigits;
    }

    public void setCallConnDigits(String aCallConnDigits) {
        mCallConnDigits = aCallConnDigits;
    }

    public String getCallConnDigitsMicMode() {
        return callConnDigitsMicMode;
    }

    public void setCallConnDigitsMicMode(String aCallConnDigitsMicMode) {
        callConnDigitsMicMode = aCallConnDigitsMicMode;
    }

    /**
     * Maps the stored string to a ConnectType code, ignoring case, so "ONCE" or "once" gives 2. A
     * null string gives NOT_SET (0), and so does any string other than first, once, more or last,
     * because result keeps its starting value.
     */
    public int getCallConnDigitsDigitsMode() {
        int result = ConnectType.NOT_SET ;
        if(mCallConnDigitsDigitsMode == null)
            return result;
        if(ConnectType.FIRST_STRING.equalsIgnoreCase(mCallConnDigitsDigitsMode)) {
            result = ConnectType.FIRST;
        }else if(ConnectType.ONCE_STRING.equalsIgnoreCase(mCallConnDigitsDigitsMode)){
            result = ConnectType.ONCE;
        }else if(ConnectType.MORE_STRING.equalsIgnoreCase(mCallConnDigitsDigitsMode)){
            result = ConnectType.MORE;
        }else if(ConnectType.LAST_STRING.equalsIgnoreCase(mCallConnDigitsDigitsMode)){
            result = ConnectType.LAST;
        }
        return result;
    }

    public void setCallConnDigitsDigitsMode(String aCallConnDigitsDigitsMode) {
        mCallConnDigitsDigitsMode = aCallConnDigitsDigitsMode;
    }

    /**
     * Stores the lowercase string for a ConnectType code, so
     * getCallConnDigitsDigitsMode(setCallConnDigitsDigitsMode(3)) yields MORE again.
     */
    public void setCallConnDigitsDigitsMode(int aCallConnDigitsDigitsMode) {
        switch(aCallConnDigitsDigitsMode){
            case ConnectType.FIRST:
                mCallConnDigitsDigitsMode =  ConnectType.FIRST_STRING;
                break;
            case ConnectType.ONCE:
                mCallConnDigitsDigitsMode = ConnectType.ONCE_STRING;
                break;
            case ConnectType.MORE:
                mCallConnDigitsDigitsMode = ConnectType.MORE_STRING;
                break;
            case ConnectType.LAST:
                mCallConnDigitsDigitsMode = ConnectType.LAST_STRING;
                break;
            // NOT_SET leaves the current string as it is rather than clearing it, so passing 0
            // after "last" was set still reads back as LAST.
            case ConnectType.NOT_SET:
                break;
            default:
                // Any code outside 0 to 4, such as -1, is only logged, and the stored string is
                // left unchanged.
                MyLog.w(TAG, "Invalid aCallConnDigitsDigitsMode passed: " + aCallConnDigitsDigitsMode + ". Not setting anything.");
                break;
        }
    }

    public Boolean getCallConnDigitsReq() {
        return mCallConnDigitsReq;
    }

    public void setCallConnDigitsReq(Boolean aCallConnDigitsReq) {
        mCallConnDigitsReq = aCallConnDigitsReq;
    }

    public String getCallDisconnRespData() {
        return mCallDisconnRespData;
    }

    public void setCallDisconnRespData(String aCallDisconnRespData) {
        mCallDisconnRespData = aCallDisconnRespData;
    }

    /**
     * Turns an absent flag into false, so callers get a primitive and never face a null unboxing.
     */
    public boolean getCallDisconnect() {
        if(mCallDisconnect == null) {
            return false;
        }else {
            return mCallDisconnect;
        }
    }

    public void setCallDisconnect(Boolean aCallDisconnect) {
        mCallDisconnect = aCallDisconnect;
    }

    public Boolean getCloseSession() {
        return mCloseSession;
    }

    public void setCloseSession(Boolean aCloseSession) {
        mCloseSession = aCloseSession;
    }

    public String getDataResp() {
        return mDataResp;
    }

    public void setDataResp(String aDataResp) {
        mDataResp = aDataResp;
    }

    public Boolean getDisableOption() {
        return mDisableOption;
    }

    public void setDisableOption(Boolean aDisableOption) {
        mDisableOption = aDisableOption;
    }

    public String getDispText() {
        return mDispText;
    }

    public void setDispText(String aDispText) {
        mDispText = aDispText;
    }

    public Integer getEnableOption() {
        return mEnableOption;
    }

    public void setEnableOption(Integer aEnableOption) {
        mEnableOption = aEnableOption;
    }

    public Boolean getEraseSession() {
        return mEraseSession;
    }

    public void setEraseSession(Boolean aEraseSession) {
        mEraseSession = aEraseSession;
    }

    public Integer getEraseOption() {
        return mEraseOption;
    }

    public void setEraseOption(Integer aEraseOption) {
        mEraseOption = aEraseOption;
    }

    public Boolean getMarkOption() {
        return mMarkOption;
    }

    public void setMarkOption(Boolean aMarkOption) {
        mMarkOption = aMarkOption;
    }

    public String getModalDispMode() {
        return mModalDispMode;
    }

    public void setModalDispMode(String aModalDispMode) {
        mModalDispMode = aModalDispMode;
    }

    public Boolean getMoreDataReq() {
        return mMoreDataReq;
    }

    public void setMoreDataReq(Boolean aMoreDataReq) {
        mMoreDataReq = aMoreDataReq;
    }

    public Integer getNewPrio() {
        return mNewPrio;
    }

    public void setNewPrio(Integer aNewPrio) {
        mNewPrio = aNewPrio;
    }

    public Integer getNewTtl() {
        return mNewTtl;
    }

    public void setNewTtl(Integer aNewTtl) {
        mNewTtl = aNewTtl;
    }

    public String getPromptText() {
        return mPromptText;
    }

    public void setPromptText(String aPromptText) {
        mPromptText = aPromptText;
    }

    /**
     * Unlike the digits-mode getter, this one has no explicit null check. String.equalsIgnoreCase
     * returns false for a null argument, so a missing mode simply falls through to NOT_SET. For
     * example, "Numeric" gives 1 and "ALPHANUMERIC" gives 2.
     */
    public int getPromptTextMode() {
        int result = AxessOnSelectionContent.PROMPT_TEXT_MODE_NOT_SET;
        if( PROMPT_TEXT_MODE_NUMERIC_STRING.equalsIgnoreCase(mPromptTextMode) ) {
            result = AxessOnSelectionContent.PROMPT_TEXT_MODE_NUMERIC;
        }
        else if( PROMPT_TEXT_MODE_ALPHANUMERIC_STRING.equalsIgnoreCase(mPromptTextMode) ) {
            result = AxessOnSelectionContent.PROMPT_TEXT_MODE_ALPHANUMERIC;
        }
        // With no recognised mode, the presence of prompt text alone selects alphanumeric. Mode
        // null with prompt "x" gives 2, but mode "foo" with a null prompt stays 0.
        if( AxessOnSelectionContent.PROMPT_TEXT_MODE_NOT_SET == result  && mPromptText != null)
        {
            result = AxessOnSelectionContent.PROMPT_TEXT_MODE_ALPHANUMERIC;
        }

        return result;
    }

    public void setPromptTextMode(String aPromptTextMode) {
        mPromptTextMode = aPromptTextMode;
    }

    public Integer getShowDispLayer() {
        return mShowDispLayer;
    }

    public void setShowDispLayer(Integer aShowDispLayer) {
        mShowDispLayer = aShowDispLayer;
    }

    public String getSpecDataRespAddr() {
        return mSpecDataRespAddr;
    }

    public void setSpecDataRespAddr(String aSpecDataRespAddr) {
        mSpecDataRespAddr = aSpecDataRespAddr;
    }

    public Integer getUnmarkOtherOption() {
        return mUnmarkOtherOption;
    }

    public void setUnmarkOtherOption(Integer aUnmarkOtherOption) {
        mUnmarkOtherOption = aUnmarkOtherOption;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String aUri) {
        mUri = aUri;
    }

    /**
     * Integer codes for the digits mode, each paired with the lowercase string that the string
     * field holds. FIRST through LAST run from 1 to 4, bounded by MIN_VALUE and MAX_VALUE. NOT_SET
     * is 0, DEFAULT shares FIRST's value, and REQUEST_DIGITS_TO_USE is -1, outside that range.
     */
    public interface ConnectType {
        int REQUEST_DIGITS_TO_USE = -1;
        int NOT_SET = 0;
        int DEFAULT = 1;
        int FIRST = 1;
        int MIN_VALUE = FIRST;
        int ONCE = 2;
        int MORE = 3;
        int LAST = 4;
        int MAX_VALUE = LAST;
        
        String FIRST_STRING = "first";
        String ONCE_STRING = "once";
        String MORE_STRING = "more";
        String LAST_STRING = "last";
    }

    /**
     * Log tag that the int digits-mode setter uses for its warning.
     */
    private static final String TAG = AxessOnSelectionContent.class.getSimpleName();

    /**
     * Strings matched case-insensitively against the stored prompt mode in getPromptTextMode.
     */
    private static final String PROMPT_TEXT_MODE_NUMERIC_STRING = "numeric";
    private static final String PROMPT_TEXT_MODE_ALPHANUMERIC_STRING = "alphanumeric";

    /**
     * Codes that getPromptTextMode returns. Zero means neither the mode string nor the prompt text
     * settled the mode.
     */
    public static final int PROMPT_TEXT_MODE_NOT_SET = 0;
    public static final int PROMPT_TEXT_MODE_NUMERIC = 1;
    public static final int PROMPT_TEXT_MODE_ALPHANUMERIC = 2;
}
