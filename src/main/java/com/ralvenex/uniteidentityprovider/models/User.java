/*
 * Holds a signed-in user's identity and session data, including a session token, along with
 * notification and messaging settings. It is a plain value object with no parcel form. Values come
 * in through the nine-argument constructor or the setters, and every field is a reference type
 * that starts as null.
 */
package com.ralvenex.uniteidentityprovider.models;

public class User {

    private String mUserName;
    /**
     * Boxed, so null means the id is unset; callers that unbox it must check first.
     */
    private Integer mId;
    private String mSessionId;
    /**
     * Kept apart from mSessionId; neither setter checks or links the two.
     */
    private String mSessionToken;
    private String mCallId;
    private String mFirstName;
    private String mLastName;
    /**
     * Boxed Boolean; unboxing it while null throws a NullPointerException.
     */
    private Boolean mShowNotificationContent;
    private String mMessagingCapability;

    public User() {
    }

    /**
     * Assigns each argument to the field in the same position in the field list, nulls included.
     */
    public User(String mUserName, Integer mId, String mSessionId, String mSessionToken, String mCallId, String mFirstName, String mLastName, Boolean mShowNotificationContent, String mMessagingCapability) {
        this.mUserName = mUserName;
        this.mId = mId;
        this.mSessionId = mSessionId;
        this.mSessionToken = mSessionToken;
        this.mCallId = mCallId;
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
        this.mShowNotificationContent = mShowNotificationContent;
        this.mMessagingCapability = mMessagingCapability;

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

    /**
     * The meetmeId argument is stored as mCallId and returned by getCallId.
     */
    public void setCallId(String meetmeId) {
        this.mCallId = meetmeId;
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

    public void setShowNotificationContent(Boolean mShowNotificationContent) {
        this.mShowNotificationContent = mShowNotificationContent;
    }

    public String getMessagingCapability() {
        return mMessagingCapability;
    }

    public void setMessagingCapability(String mMessagingCapability) {
        this.mMessagingCapability = mMessagingCapability;
    }
}
