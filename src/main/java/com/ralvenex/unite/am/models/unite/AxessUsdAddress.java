/*
 * One address entry used for destinations and the original sender: address, call id, port, status,
 * user and IP. Gson reads each field only under its exact key.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessUsdAddress {

    @Expose
    @SerializedName("Address")
    private String mAddress;
    @Expose
    @SerializedName("CallId")
    private String mCallId;
    /**
     * Port and status are boxed, so an absent key reads back as null rather than 0.
     */
    @Expose
    @SerializedName("Port")
    private Integer mPort;
    @Expose
    @SerializedName("Status")
    private Integer mStatus;
    @Expose
    @SerializedName("User")
    private String mUser;
    @Expose
    @SerializedName("IP")
    private String mIp;


    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        this.mPort = port;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        this.mUser = user;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String Ip) {
        this.mIp = Ip;
    }

}
