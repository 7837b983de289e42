/*
 * Holds a sender and payload pair that Gson maps to the JSON keys "From" and "Data". Both values
 * are fixed at construction, and there are no setters.
 */
package com.ralvenex.unite.sem.models;

import com.google.gson.annotations.SerializedName;

public class DataSendServiceRequest{
    @SerializedName("From")
    private String mFrom;

    public DataSendServiceRequest(String mFrom, String mData) {
        this.mFrom = mFrom;
        this.mData = mData;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getData() {
        return mData;
    }

    @SerializedName("Data")
    private String mData;
}
