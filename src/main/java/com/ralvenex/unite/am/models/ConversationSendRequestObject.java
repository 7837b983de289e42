/*
 * Immutable request body for sending a conversation message: the sender's numeric id, the
 * destination number address and the text. Gson writes them as "From", "ToNumberAddress" and
 * "Text". The values are stored as given, and toString prints all three, text included.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models request object for Conversation Send service of Alert Manager
 */
public class ConversationSendRequestObject {
    @Expose
    @SerializedName("From")
    private final long mFrom;
    @Expose
    @SerializedName("ToNumberAddress")
    private final String mToNumberAddress;
    @Expose
    @SerializedName("Text")
    private final String mText;

    public ConversationSendRequestObject(long from, String toNumberAddress, String text) {
        super();
        this.mFrom = from;
        this.mToNumberAddress = toNumberAddress;
        this.mText = text;
    }

    @Override
    public String toString() {
        return "ConversationSendRequestObject [mFrom=" + mFrom + ", mToNumberAddress="
                + mToNumberAddress + ", mText=" + mText + "]";
    }
}
