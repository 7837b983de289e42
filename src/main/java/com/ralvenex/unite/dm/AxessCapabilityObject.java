/*
 * Holds one capability entry as Gson maps it to and from JSON, with each field bound to the key
 * named in its SerializedName annotation. The constructor fills only the capability name, service
 * address, port and socket timeout; the URL, API key and application ID stay null until their
 * setters run. One Url field stands behind two accessor names, and the constants give capability
 * names and placeholder values for callers to pass or compare against.
 */
package com.ralvenex.unite.dm;

import com.google.gson.annotations.SerializedName;

public class AxessCapabilityObject {
    /**
     * Nothing in this class assigns these placeholders, so a field the constructor leaves unset is
     * null rather than STRING_VALUE_NOT_SET.
     */
    public static final String STRING_VALUE_NOT_SET = "";
    public static final int INT_VALUE_NOT_SET = -1;
    public static final int SOCKET_TIMEOUT_NOT_SET = 0;

    public static final String CAPABILITY_DECT = "Dect";
    public static final String CAPABILITY_FCM = "FCM";
    public static final String CAPABILITY_APNS = "APNS";
    public static final String CAPABILITY_SOCKET = "Socket";
    public static final String CAPABILITY_WEB_SOCKET = "WebSocket";

    @SerializedName("Capability")
    private String mCapability;

    /**
     * Backs both getWebSocketUrl and getDatabaseUrl, and setDatabaseUrl is its only setter, so a
     * value stored under one name is what the other returns.
     */
    @SerializedName("Url")
    private String mUrl;

    @SerializedName("ServiceAddress")
    private String mServiceAddress;

    @SerializedName("ServicePort")
    private int mServicePort;

    @SerializedName("SocketTimeout")
    private int mSocketTimeout;

    @SerializedName("ApiKey")
    private String mApiKey;

    @SerializedName("AppId")
    private String mApplicationId;

    public AxessCapabilityObject(String capability, String serviceAddress, int servicePort, int socketTimeout) {
        mCapability = capability;
        mServiceAddress = serviceAddress;
        mServicePort = servicePort;
        mSocketTimeout = socketTimeout;
    }

    public String getCapability() {
        return mCapability;
    }

    public String getWebSocketUrl() {
        return mUrl;
    }

    public void setCapability(String capability) {
        this.mCapability = capability;
    }

    public String getServiceAddress() {
        return mServiceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.mServiceAddress = serviceAddress;
    }

    public int getServicePort() {
        return mServicePort;
    }

    public void setServicePort(int servicePort) {
        this.mServicePort = servicePort;
    }

    public int getSocketTimeout() {
        return mSocketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.mSocketTimeout = socketTimeout;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    public String getDatabaseUrl() {
        return mUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.mUrl = databaseUrl;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String applicationId) {
        this.mApplicationId = applicationId;
    }
}
