/*
 * A mutable holder that carries one user's names, numeric id, session and call values, several
 * version strings, an organization id and a set of flags, with no validation or logic. It is
 * filled either by the seventeen-argument constructor or field by field through the setters, and
 * read back through the matching getters. The two muting flags have no constructor parameter, so
 * only their setters can change them.
 */
package com.ralvenex.uniteidentityprovider.models;

public class UserAndServers {

    private String mUniteAM;
    private String mAxess;
    /**
     * A primitive int, so an instance that never received a value reports 0 rather than null,
     * unlike the string fields.
     */
    private int mAxessApiVersion;
    private String mAxessSiteVersion;
    private String axessUnitePSVersion;
    private String mUserName;
    /**
     * Boxed, so it stays null until set; a caller unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer mId;
    private String mSessionId;
    private String mSessionToken;
    private String mCallId;
    private String mFirstName;
    private String mLastName;
    /**
     * A Boolean wrapper, so it has three states: true, false and null when never set.
     */
    private Boolean mShowNotificationContent;
    private String mMessagingCapability;
    private boolean mTestEnvironment;
    /**
     * Not a constructor parameter: it stays false until setHasMutingCapabilities is called, even
     * after the full constructor runs.
     */
    private boolean hasMutingCapabilities;
    /**
     * Like the field above, it is set only by setMuteNewChats and otherwise defaults to false.
     */
    private boolean isMuteNewChatsOn;
    private String organizationIdFromOpenIdConnect;
    /**
     * Initialised to false so that the no-argument constructor yields false instead of null for
     * this wrapper.
     */
    private Boolean ignoreAssignedUnits = false;

    /**
     * Leaves every reference field null except ignoreAssignedUnits, which is false, and leaves the
     * int field at 0 and the primitive flags false.
     */
    public UserAndServers() {
        //Default constructor
    }

    /**
     * The last parameter is a primitive boolean that is autoboxed on assignment, so this
     * constructor can never store null in ignoreAssignedUnits.
     */
    public UserAndServers(String mUniteAM, String mAxess, int mAxessApiVersion, String mAxessSiteVersion, String axessUnitePSVersion, String mUserName, Integer mId,
                          String mSessionId, String mSessionToken, String mCallId, String mFirstName, String mLastName, Boolean mShowNotificationContent, String mMessagingCapability,
                          boolean mTestEnvironment, String organizationIdFromOpenIdConnect, boolean ignoreAssignedUnits) {
        this.mUniteAM = mUniteAM;
        this.mAxess = mAxess;
        this.mAxessApiVersion = mAxessApiVersion;
        this.mAxessSiteVersion = mAxessSiteVersion;
        this.axessUnitePSVersion = axessUnitePSVersion;
        this.mUserName = mUserName;
        this.mId = mId;
        this.mSessionId = mSessionId;
        this.mSessionToken = mSessionToken;
        this.mCallId = mCallId;
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
        this.mShowNotificationContent = mShowNotificationContent;
        this.mMessagingCapability = mMessagingCapability;
        this.mTestEnvironment = mTestEnvironment;
        this.organizationIdFromOpenIdConnect = organizationIdFromOpenIdConnect;
        this.ignoreAssignedUnits = ignoreAssignedUnits;
    }

    public String getUniteAM() {
        return mUniteAM;
    }

    public void setUniteAM(String mUniteAM) {
        this.mUniteAM = mUniteAM;
    }

    public String getAxess() {
        return mAxess;
    }

    public void setAxess(String mAxess) {
        this.mAxess = mAxess;
    }

    public int getAxessApiVersion() {
        return mAxessApiVersion;
    }

    public void setAxessApiVersion(int mAxessApiVersion) {
        this.mAxessApiVersion = mAxessApiVersion;
    }

    public String getAxessSiteVersion() {
        return mAxessSiteVersion;
    }

    public void setAxessSiteVersion(String mAxessSiteVersion) {
        this.mAxessSiteVersion = mAxessSiteVersion;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer mId) {
        this.mId = mId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String mSessionToken) {
        this.mSessionToken = mSessionToken;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public Boolean getShowNotificationContent() {
        return mShowNotificationContent;
    }

    public void setShowNotificationContent(Boolean mShowNotificationContent) {
        this.mShowNotificationContent = mShowNotificationContent;
    }

    public String getMessagingCapability() {
        return mMessagingCapability;
    }

    public void setMessagingCapability(String mMessagingCapability) {
        this.mMessagingCapability = mMessagingCapability;
    }

    /**
     * Unlike the other accessors, this pair keeps the field's m prefix in its name, so callers
     * must use ismTestEnvironment and setmTestEnvironment exactly as spelled.
     */
    public boolean ismTestEnvironment() {
        return mTestEnvironment;
    }

    public void setmTestEnvironment(boolean mTestEnvironment) {
        this.mTestEnvironment = mTestEnvironment;
    }

    public String getAxessUnitePSVersion() {
        return axessUnitePSVersion;
    }

    public void setAxessUnitePSVersion(String axessUnitePSVersion) {
        this.axessUnitePSVersion = axessUnitePSVersion;
    }

    public void setHasMutingCapabilities(boolean hasMutingCapabilities) {
        this.hasMutingCapabilities = hasMutingCapabilities;
    }

    /**
     * The method and the field share a name, which Java allows because methods and fields live in
     * separate namespaces.
     */
    public boolean hasMutingCapabilities() {
        return hasMutingCapabilities;
    }

    /**
     * Pairs with isMuteNewChatsOn below even though the two names differ.
     */
    public void setMuteNewChats(boolean isMuteNewChatsOn) {
        this.isMuteNewChatsOn = isMuteNewChatsOn;
    }

    public boolean isMuteNewChatsOn() {
        return isMuteNewChatsOn;
    }

    public String getOrganizationIdFromOpenIdConnect() {
        return organizationIdFromOpenIdConnect;
    }

    public void setOrganizationIdFromOpenIdConnect(String organizationIdFromOpenIdConnect) {
        this.organizationIdFromOpenIdConnect = organizationIdFromOpenIdConnect;
    }

    /**
     * Can return null, because setIgnoreAssignedUnits accepts null, even though the field starts
     * as false; unboxing the result directly in a condition would then throw NullPointerException.
     */
    public Boolean getIgnoreAssignedUnits() {
        return ignoreAssignedUnits;
    }

    public void setIgnoreAssignedUnits(Boolean ignoreAssignedUnits) {
        this.ignoreAssignedUnits = ignoreAssignedUnits;
    }
}
