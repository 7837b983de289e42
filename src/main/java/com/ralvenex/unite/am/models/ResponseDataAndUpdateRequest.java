/*
 * Mutable Gson model that carries the same response fields as ResponseDataRequest under identical
 * JSON keys, plus a nested AxessUsp under "UniteUspMessage". Callers fill it through setters. No
 * serialization helper lives here, so whichever Gson instance writes or reads it decides how null
 * fields are handled.
 */
package com.ralvenex.unite.am.models;

import com.ralvenex.unite.am.models.unite.AxessUsp;
import com.google.gson.annotations.SerializedName;

public class ResponseDataAndUpdateRequest {

    @SerializedName("AckId")
    private int mAckId;

    @SerializedName("Id")
    private Long mMessageId;

    @SerializedName("LastModified")
    private Long mLastModified;

    @SerializedName("Class")
    private String mClass;

    @SerializedName("Status")
    private String mStatus;

    @SerializedName("Prio")
    private Integer mPrio;

    @SerializedName("RespData")
    private String mRespData;

    @SerializedName("PromptData")
    private String mPromptData;

    @SerializedName("UpdateStatusResp")
    private String mUpdateStatusResp;

    @SerializedName("SpecDataRespAddr")
    private String mSpecDataRespAddr;

    /**
     * Nested object serialized through its own field mappings; the Java name differs from the JSON
     * key "UniteUspMessage".
     */
    @SerializedName("UniteUspMessage")
    private AxessUsp mUspMessage;

    public int getmAckId() {
        return mAckId;
    }

    public void setmAckId(int mAckId) {
        this.mAckId = mAckId;
    }

    public Long getMessageId() {
        return mMessageId;
    }

    public void setMessageId(Long mMessageId) {
        this.mMessageId = mMessageId;
    }

    public Long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(Long mLastModified) {
        this.mLastModified = mLastModified;
    }

    public String getmClass() {
        return mClass;
    }

    /**
     * Named setClass rather than setmClass, unlike getmClass; it writes the value sent under
     * "Class".
     */
    public void setClass(String mClass) {
        this.mClass = mClass;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public Integer getPrio() {
        return mPrio;
    }

    public void setPrio(Integer mPrio) {
        this.mPrio = mPrio;
    }

    public String getRespData() {
        return mRespData;
    }

    public void setRespData(String mRespData) {
        this.mRespData = mRespData;
    }

    public String getPromptData() {
        return mPromptData;
    }

    public void setPromptData(String mPromptData) {
        this.mPromptData = mPromptData;
    }

    public String getUpdateStatusResp() {
        return mUpdateStatusResp;
    }

    public void setUpdateStatusResp(String mUpdateStatusResp) {
        this.mUpdateStatusResp = mUpdateStatusResp;
    }

    public String getSpecDataRespAddr() {
        return mSpecDataRespAddr;
    }

    public void setSpecDataRespAddr(String mSpecDataRespAddr) {
        this.mSpecDataRespAddr = mSpecDataRespAddr;
    }

    public AxessUsp getUspMessage() {
        return mUspMessage;
    }

    public void setUspMessage(AxessUsp mUspMessage) {
        this.mUspMessage = mUspMessage;
    }
}
