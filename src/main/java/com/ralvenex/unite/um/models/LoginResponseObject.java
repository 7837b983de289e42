package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply filled by Gson. Any key missing from the JSON leaves its field null, 0 or false.
 */
public class LoginResponseObject {

    @SerializedName("UserName")
	private String mUser;

	@SerializedName("SessionId")
    private String mSessionId;

    @SerializedName("SessionValidTo")
    private long mSessionValidTo;

    @SerializedName("User")
    private UserObjectJson mUserObject;

    @SerializedName("Parameters")
    private Parameter[] mParameters;
    
    @SerializedName("ExternalPrefix")
    private String mExternalPrefix;

    @SerializedName("IsServicesEnabled")
    private boolean mIsServicesEnabled;

    @SerializedName("AmToken")
    private AmToken amToken;

    /**
     * Instantiates a new login response object.
     */
    public LoginResponseObject() {
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public String getUser() {
        return mUser;
    }

    /**
     * Sets the user.
     *
     * @param user the new user
     */
    public void setUser(String user) {
        this.mUser = user;
    }

    /**
     * Gets the session id.
     *
     * @return the session id
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Sets the session id.
     *
     * @param sessionId the new session id
     */
    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    /**
     * Gets the user object.
     *
     * @return the user object
     */
    public UserObjectJson getUserObject() {
        return mUserObject;
    }

    /**
     * Sets the user object.
     *
     * @param userObject the new user object
     */
    public void setUserObject(UserObjectJson userObject) {
        this.mUserObject = userObject;
    }

    /**
     * Gets the session valid to.
     *
     * @return the session valid to
     */
    public long getSessionValidTo() {
        // 0 when the reply has no SessionValidTo key.
        return mSessionValidTo;
    }

    /**
     * Sets the session valid to.
     *
     * @param sessionValidTo the new session valid to
     */
    public void setSessionValidTo(long sessionValidTo) {
        this.mSessionValidTo = sessionValidTo;
    }

    /**
     * Gets the external prefix.
     *
     * @return the external prefix
     */
    public String getExternalPrefix() {
        // Never returns null. A missing prefix reads as "".
        return mExternalPrefix != null ? mExternalPrefix : "";
    }

    /**
     * Sets the external prefix.
     *
     * @param externalPrefix the new external prefix
     */
    public void setExternalPrefix(String externalPrefix) {
        this.mExternalPrefix = externalPrefix;
    }

    /**
     * @return the parameters
     */
    public Parameter[] getParameters() {
        // Null when the reply has no Parameters key. The field's own array is returned, so changes
        // to its elements are visible here.
        return mParameters;
    }

    public boolean isServicesEnabled(){
        // False when the key is absent.
        return mIsServicesEnabled;
    }

    public AmToken getAmToken() {
        return amToken;
    }

    public void setAmToken(AmToken amToken) {
        this.amToken = amToken;
    }

}
