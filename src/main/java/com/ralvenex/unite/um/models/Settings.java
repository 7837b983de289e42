/*
 * Plain in-memory holder for credentials, a device id and an external prefix, with no
 * serialization annotations, validation or defaults.
 */
package com.ralvenex.unite.um.models;

import com.ralvenex.unite.um.Credentials;

public class Settings {

    private Credentials mCredentials;
    private String mDid;
    private String mExternalPrefix;

    /**
	 * getCredentials
	 * @return the credentials
	 */
	public Credentials getCredentials() {
		return mCredentials;
	}
	
	/**
	 * setCredentials
	 * @param credentials the credentials to set
	 */
	public void setCredentials(Credentials credentials) {
		this.mCredentials = credentials;
	}

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        this.mDid = did;
    }

    /**
     * Returns null when never set; unlike LoginResponseObject.getExternalPrefix, it does not
     * substitute an empty string.
     */
    public String getExternalPrefix() {
        return mExternalPrefix;
    }

    public void setExternalPrefix(String externalPrefix) {
        this.mExternalPrefix = externalPrefix;
    }

}
