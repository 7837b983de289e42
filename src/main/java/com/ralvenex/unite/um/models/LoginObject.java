package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

/**
 * Login request body for Gson, with keys UserName, Password, DeviceId, Locale and DeviceType. Null
 * string fields are left out by default Gson. mDeviceType is an int, so it is always sent, as 0 if
 * never set.
 */
public class LoginObject {

    /**
	 * The login value
	 */
    @SerializedName("UserName")
	private String mUser;

	/**
	 * The password
	 */
	@SerializedName("Password")
    private String mPassword;

	/**
	 * The device id
	 */
	@SerializedName("DeviceId")
	private String mDid;

	/**
	 * The locale
	 */
	@SerializedName("Locale")
    private String mLocale;

	/**
	 * The device type
	 */
	@SerializedName("DeviceType")
    private int mDeviceType;

    /**
     * Instantiates a new login object.
     */
    public LoginObject() {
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
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Sets the password.
     *
     * @param password the new password
     */
    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * Gets the did.
     *
     * @return the did
     */
    public String getDid() {
        return mDid;
    }

    /**
     * Sets the did.
     *
     * @param did the new did
     */
    public void setDid(String did) {
        this.mDid = did;
    }

    /**
     * Gets the locale.
     *
     * @return the locale
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * Sets the locale.
     *
     * @param locale the new locale
     */
    public void setLocale(String locale) {
        this.mLocale = locale;
    }
    
    /**
     * getDeviceType
     * 
     * @return int
     */
    public int getDeviceType() {
		// 0 until setDeviceType is called.
		return mDeviceType;
	}
    
    /**
     *  setDeviceType
     *      
     *  @param deviceType the device type
     */
	public void setDeviceType(int deviceType) {
		this.mDeviceType = deviceType;
	}
    
}
