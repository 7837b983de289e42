/*
 * Flattens an AxessUser's fields and the logged-in session data into one object, and adds
 * notification, messaging, environment and sort settings. Unlike the two Parcelable models it has
 * no parcel form; values come in only through the 14-argument constructor and the setters. Most
 * fields are boxed and start as null, so callers that unbox them must set them first or check for
 * null.
 */
package com.ralvenex.uniteidentityprovider.models;

public class AxessUserDataForContentProvider {

    private String mCallId;
    private String mFirstName;
    private Integer mId;
    private String mInitials;
    private String mLastName;
    private String mProfilePictureUrl;
    private String mExternalPrefix;
    private String mIsServicesEnabled;
    /**
     * Boxed Booleans here throw a NullPointerException when unboxed while null, for example in if
     * (getmRememberMe()).
     */
    private Boolean mRememberMe;
    private String mSessionId;
    /**
     * Null until set; a value copied from an AxessDataForLoggedInUser read from a parcel is 0L,
     * not null, when it was unset before parceling.
     */
    private Long mSessionValidTo;
    private String mUserName;
    private Boolean mShowNotificationContent;
    private String mMessagingCapability;
    /**
     * The only boxed field with a starting value, false; setDisEnvironment(null) can still make it
     * null.
     */
    private Boolean isDisEnvironment = false;
    /**
     * Neither constructor sets it, so it stays null until setShowHeadsUpNotification is called.
     */
    private Boolean showHeadsUpNotification;
    /**
     * Primitive, so it reads 0 until setSortBy is called; no range is checked.
     */
    private int sortBy;

    public AxessUserDataForContentProvider() {
    }

    /**
     * Sets the first fourteen fields in declaration order; isDisEnvironment keeps false,
     * showHeadsUpNotification stays null and sortBy stays 0.
     */
    public AxessUserDataForContentProvider(String mCallId, String mFirstName, Integer mId, String mInitials, String mLastName, String mProfilePictureUrl, String mExternalPrefix, String mIsServicesEnabled, Boolean mRememberMe, String mSessionId, Long mSessionValidTo, String mUserName, Boolean mShowNotificationContent, String mMessagingCapability) {
        this.mCallId = mCallId;
        this.mFirstName = mFirstName;
        this.mId = mId;
        this.mInitials = mInitials;
        this.mLastName = mLastName;
        this.mProfilePictureUrl = mProfilePictureUrl;
        this.mExternalPrefix = mExternalPrefix;
        this.mIsServicesEnabled = mIsServicesEnabled;
        this.mRememberMe = mRememberMe;
        this.mSessionId = mSessionId;
        this.mSessionValidTo = mSessionValidTo;
        this.mUserName = mUserName;
        this.mShowNotificationContent = mShowNotificationContent;
        this.mMessagingCapability = mMessagingCapability;
    }

    public String getmCallId() {
        return mCallId;
    }

    public void setmCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmInitials() {
        return mInitials;
    }

    public void setmInitials(String mInitials) {
        this.mInitials = mInitials;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmProfilePictureUrl() {
        return mProfilePictureUrl;
    }

    public void setmProfilePictureUrl(String mProfilePictureUrl) {
        this.mProfilePictureUrl = mProfilePictureUrl;
    }

    public String getmExternalPrefix() {
        return mExternalPrefix;
    }

    public void setmExternalPrefix(String mExternalPrefix) {
        this.mExternalPrefix = mExternalPrefix;
    }

    public String getmIsServicesEnabled() {
        return mIsServicesEnabled;
    }

    public void setmIsServicesEnabled(String mIsServicesEnabled) {
        this.mIsServicesEnabled = mIsServicesEnabled;
    }

    public Boolean getmRememberMe() {
        return mRememberMe;
    }

    public void setmRememberMe(Boolean mRememberMe) {
        this.mRememberMe = mRememberMe;
    }

    public String getmSessionId() {
        return mSessionId;
    }

    public void setmSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public Long getmSessionValidTo() {
        return mSessionValidTo;
    }

    public void setmSessionValidTo(Long mSessionValidTo) {
        this.mSessionValidTo = mSessionValidTo;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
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
     * Returns the boxed value as stored, so it is null only after setDisEnvironment(null).
     */
    public Boolean isDisEnvironment() {
        return isDisEnvironment;
    }

    public void setDisEnvironment(Boolean disEnvironment) {
        isDisEnvironment = disEnvironment;
    }

    /**
     * Stores any int; nothing here interprets the value.
     */
    public void setSortBy(int sort) {
        this.sortBy = sort;
    }

    public int getSortBy() {
        return sortBy;
    }

    public Boolean getShowHeadsUpNotification() {
        return showHeadsUpNotification;
    }

    public void setShowHeadsUpNotification(Boolean showHeadsUpNotification) {
        this.showHeadsUpNotification = showHeadsUpNotification;
    }
}
