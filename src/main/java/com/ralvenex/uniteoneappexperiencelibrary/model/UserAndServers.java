/*
 * Mutable holder for one user's session and server details: two server values, an API version,
 * identity, session id and token, a call id, name parts and two flags, each with a plain getter
 * and setter and no validation.
 */
package com.ralvenex.uniteoneappexperiencelibrary.model;

public class UserAndServers {

    private String mUniteAM;
    private String mAxess;
    /**
     * Primitive, so an instance built with the no-arg constructor reports 0 here while every other
     * field is null.
     */
    private int mAxessApiVersion;
    private String mUserName;
    /**
     * Boxed, so it stays null until set; unboxing it into an int while null throws
     * NullPointerException.
     */
    private Integer mId;
    private String mSessionId;
    private String mSessionToken;
    private String mCallId;
    private String mFirstName;
    private String mLastName;
    /**
     * Boolean wrappers have three states; callers must check for null before using either flag in
     * a condition, since unboxing null throws.
     */
    private Boolean mShowNotificationContent;
    private Boolean mHasImageUrl;


    /**
     * Leaves every reference field null and the API version 0, for filling through the setters.
     */
    public UserAndServers() {
    }

    /**
     * Several adjacent String parameters mean swapped arguments still compile, so callers must
     * keep this exact order.
     */
    public UserAndServers(String uniteAM, String axess, int axessApiVersion, String userName, Integer id, String sessionId, String sessionToken, String callId, String firstName, String lastName, Boolean showNotificationContent, Boolean hasImageUrl) {
        mUniteAM = uniteAM;
        mAxess = axess;
        mAxessApiVersion = axessApiVersion;
        mUserName = userName;
        mId = id;
        mSessionId = sessionId;
        mSessionToken = sessionToken;
        mCallId = callId;
        mFirstName = firstName;
        mLastName = lastName;
        mShowNotificationContent = showNotificationContent;
        mHasImageUrl = hasImageUrl;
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

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.mSessionToken = sessionToken;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public Boolean getShowNotificationContent() {
        return mShowNotificationContent;
    }

    public void setShowNotificationContent(Boolean showNotificationContent) {
        this.mShowNotificationContent = showNotificationContent;
    }

    public Boolean getmHasImageUrl() {
        return mHasImageUrl;
    }

    public void setmHasImageUrl(Boolean mHasImageUrl) {
        this.mHasImageUrl = mHasImageUrl;
    }

    /**
     * Returns 0 when the value was never set, which callers cannot tell apart from an explicit 0.
     */
    public int getmAxessApiVersion() {
        return mAxessApiVersion;
    }

    public void setmAxessApiVersion(int mAxessApiVersion) {
        this.mAxessApiVersion = mAxessApiVersion;
    }
}
