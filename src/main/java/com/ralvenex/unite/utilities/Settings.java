/*
 * A plain mutable holder for one device's connection and session details: the device id, the
 * server's URL, id, name and version, the user id, the credentials and a wake-lock flag. Its
 * setters store values with no validation. Until a setter runs, each String field and the
 * credentials are null and the flag is false.
 */
package com.ralvenex.unite.utilities;

import com.ralvenex.unite.um.Credentials;

public class Settings {

    private String mDid;
    private String mServerUrl;
    private String mServerId;
    private String mServerName;
    private String mServerVersion;
    private String mUserId;
    /**
     * The setter keeps the exact reference the caller passed, with no copy.
     */
    private Credentials mCredentials;
    /**
     * This is false until setWakeLockFlag is called, and isWakeLocked reports it.
     */
    private boolean mWakeLock;

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    public void setServerVersion(String serverVersion) {
        mServerVersion = serverVersion;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    public void setWakeLockFlag(boolean wakelock){
        mWakeLock = wakelock;
    }

    public boolean isWakeLocked(){
        return mWakeLock;
    }

}
