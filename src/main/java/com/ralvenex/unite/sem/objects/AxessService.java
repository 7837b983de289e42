/*
 * Describes one service entry: display texts, an icon given as a URI or an integer resource, a
 * unique name, a confirmation flag, a favorite flag, and up to four action objects for call, data
 * send, URI and conversation. Gson maps each field to its annotated key. Only the title and unique
 * name have setters, so the rest is filled by deserialization.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessService {
    @Expose
    @SerializedName("Title")
    private String mTitle;
    @Expose
    @SerializedName("HelpText")
    private String mHelpText;
    @Expose
    @SerializedName("IconUri")
    private String mIconUri;
    @Expose
    @SerializedName("IconResource")
    private Integer mIconResource;
    @Expose
    @SerializedName("UniqueName")
    private String mUniqueName;
    /**
     * Starts false, so a missing "UserConfirmation" reads as false.
     */
    @Expose
    @SerializedName("UserConfirmation")
    private Boolean mUserConfirmation = false;
    /**
     * Field initializers run in declaration order, so this copies mUserConfirmation's starting
     * value and begins as false; later changes to mUserConfirmation do not carry over to it.
     */
    @Expose
    @SerializedName("IsFavorite")
    private Boolean mIsFavorite = mUserConfirmation;


    /**
     * Each action stays null unless its key is present in the JSON, so a null getter result means
     * that action is absent.
     */
    @Expose
    @SerializedName("Call")
    private AxessCallAction mCall;
    @Expose
    @SerializedName("DataSend")
    private AxessDataSendAction mDataSend;
    @Expose
    @SerializedName("Uri")
    private AxessUriAction mUri;
    @Expose
    @SerializedName("Conversation")
    private AxessConversationAction mConversation;


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public void setUniqueName(String mUniqueName) {
        this.mUniqueName = mUniqueName;
    }

    public Boolean getUserConfirmation() {
        return mUserConfirmation;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public Integer getIconResource() {
        return mIconResource;
    }

    public Boolean getIsFavorite() {
        return mIsFavorite;
    }

    public AxessCallAction getCallAction() {
        return mCall;
    }
    public AxessDataSendAction getDataSendAction() {
        return mDataSend;
    }
    public AxessUriAction getUriAction() {
        return mUri;
    }
    public AxessConversationAction getConversationAction() {
        return mConversation;
    }

}
