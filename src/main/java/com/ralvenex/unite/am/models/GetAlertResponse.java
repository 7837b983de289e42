/*
 * Holds the alerts returned by the get service. Gson reads the array from either "Messages" or
 * "M", whichever the reply uses, and writes it back only under "Messages".
 */
package com.ralvenex.unite.am.models;

import com.ralvenex.unite.am.models.unite.AxessAlert;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models response of the AlertGetRequest service in Axess
 */
public class GetAlertResponse {
    @SerializedName(value = "Messages", alternate = {"M"})
    private AxessAlert[] mMessages;

    public GetAlertResponse() {
    }

    public GetAlertResponse(AxessAlert[] messages) {
        mMessages = messages;
    }

    public AxessAlert[] getMessages() {
        return mMessages;
    }

    public void setMessages(AxessAlert[] messages) {
        this.mMessages = messages;
    }
}
