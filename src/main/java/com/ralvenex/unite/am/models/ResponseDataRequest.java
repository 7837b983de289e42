/*
 * Builds and parses the JSON body for a response to a message. Callers set fields through setters,
 * then call getJson to serialize; parse turns such JSON back into an instance. The two nested
 * enums are not the types of any field here, since class and status are held as plain Strings.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Modifier;

public class ResponseDataRequest {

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

    public String getJson() {
        // Builds a fresh Gson on each call. Excluding only static fields replaces Gson's default,
        // which also skips transient ones. Because serializeNulls is not set, every null field is
        // dropped: with only Id 5 and Status "Accepted" set, the output holds just AckId 0, Id 5
        // and Status "Accepted".
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create().toJson(this, ResponseDataRequest.class).toString();
    }

    public static ResponseDataRequest parse(String response) {
        // Pretty printing only shapes output, so it does not change this parse. Missing keys leave
        // boxed fields null and mAckId at 0, and malformed input makes Gson throw.
        return new GsonBuilder().setPrettyPrinting().create().fromJson(response, ResponseDataRequest.class);
    }

    public enum ResponseDataClass {
        pagingConfirmationResponse,
        imResponse
    }

    public enum ConfirmationStatus {
        Accepted,
        Rejected
    }

}
