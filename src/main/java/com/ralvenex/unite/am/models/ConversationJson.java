/*
 * Maps one conversation message parsed by Gson onto a Conversation. convertToUspConversation takes
 * the current user's id and copies across the id and timestamps (only when non-zero), the delivery
 * status, the body and the read flag. It then sets the direction by comparing the sender with that
 * user: an outgoing message takes the receiver address as counterpart and is forced to read, while
 * an incoming one takes the sender address. Format errors from the Conversation setters are logged
 * and skipped, so a partly filled object is still returned.
 */
package com.ralvenex.unite.am.models;

import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.UniteFormatException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Conversation Response as provided by Axess
 */
public class ConversationJson {
    /**
     * Log tag for MyLog.
     */
    private static final String TAG = ConversationJson.class.getSimpleName();

    @Expose
    @SerializedName("Id")
    private int mConversationId;
    @Expose
    @SerializedName("LastModified")
    private long mLastModified;
    @Expose
    @SerializedName("ReceivedTime")
    private long mReceivedTime;
    @Expose
    @SerializedName("CompletionStatus")
    private int mCompletionStatus;
    @Expose
    @SerializedName("From")
    private long mSender;
    @Expose
    @SerializedName("FromNumberAddress")
    private String mSenderNumberAddress;
    @Expose
    @SerializedName("To")
    private long mReceiver;
    @Expose
    @SerializedName("ToNumberAddress")
    private String mReceiverNumberAddress;
    @Expose
    @SerializedName("Text")
    private String mText;
    @Expose
    @SerializedName("Read")
    private boolean mRead;
    @Expose
    @SerializedName("Deleted")
    private boolean mDeleted;

    public String getReceiverNumberAddress() {
        return mReceiverNumberAddress;
    }

    public String getSenderNumberAddress() {
        return mSenderNumberAddress;
    }

    public Conversation convertToUspConversation(long userId) {
        MyLog.d(TAG, String.format("Conversation json is %s sent to user %s", this, userId));

        Conversation conversation = new Conversation();

        // set Conversation id
        if (mConversationId != 0) {
            // A value of 0 is treated as absent, because Gson leaves a missing primitive at 0, so
            // the Conversation keeps its own default. The Axess id is also used as the USP id.
            conversation.setAxessId(mConversationId);
            conversation.setUspId(mConversationId);
        }
        // set modification hash and time stamp
        if (mLastModified != 0) {
            conversation.setModificationHash(mLastModified);
        }
        if (mReceivedTime != 0) {
            conversation.setTimeStamp(mReceivedTime);
        }
        // set delivery status
        conversation.setDeliveryStatus(mCompletionStatus);

        // set body
        if (mText != null) {
            try {
                // If the Conversation rejects the body with UniteFormatException, the error is
                // logged, the body stays unset and the rest of the conversion continues.
                conversation.setBody(mText);
            } catch (UniteFormatException e) {
                MyLog.e(TAG, "Unable to get body of conversation!", e);
            }
        }

        // set is read state
        conversation.setIsRead(mRead);

        // set flag and counterpart depending on is outgoing
        if (mSender == userId) {
            // Example: with userId 42 and From 42 the message is outgoing, read and paired with
            // ToNumberAddress. With From 7 it is incoming, uses FromNumberAddress as counterpart
            // and keeps the Read value from the JSON.
            conversation.setIsOutgoing(true);
            conversation.setIsRead(true); // sent by the current user, so it is already read
            conversation.setCounterpart(mReceiverNumberAddress);
        } else {
            conversation.setIsOutgoing(false);
            conversation.setCounterpart(mSenderNumberAddress);
        }

        try {
            // The raw ids are copied after the direction is set. If setReceiver throws, setSender
            // is skipped, but the direction and counterpart set above remain.
            conversation.setReceiver(mReceiver);
            conversation.setSender(mSender);
        } catch (UniteFormatException e) {
            MyLog.e(TAG, "Unable to set Receiver and Sender for a conversation");
        }

        // if for some reason we have 0 in sender and receiver - set a user id
        if (conversation.getReceiver() == 0 && conversation.getSender() == 0) {
            try {
                // Falls back to the user's own id for both ends when both read back as 0, as
                // happens when From and To are absent from the JSON.
                conversation.setReceiver(userId);
                conversation.setSender(userId);
            } catch (NumberFormatException e) {
                MyLog.e(TAG, "Unable to parse counterpart: " + conversation.getCounterpart(), e);
            } catch (UniteFormatException e) {
                MyLog.e(TAG, "Unable to parse counterpart: " + conversation.getCounterpart(), e);
            }
        }

        MyLog.d(TAG, String.format("Counterpart: %s; Is outgoing: %s", conversation.getCounterpart(),
                conversation.isOutgoing()));

        return conversation;
    }

    @Override
    public String toString() {
        // Prints every field, including the message text; the debug log at the start of
        // convertToUspConversation uses it.
        return "ConversationJson [mConversationId=" + mConversationId + ", mLastModified="
                + mLastModified + ", mReceivedTime=" + mReceivedTime + ", mCompletionStatus="
                + mCompletionStatus + ", mSender=" + mSender + ", mSenderNumberAddress="
                + mSenderNumberAddress + ", mReceiver=" + mReceiver
                + ", mReceiverNumberAddress=" + mReceiverNumberAddress + ", mText=" + mText
                + ", mRead=" + mRead + ", mDeleted=" + mDeleted + "]";
    }
}
