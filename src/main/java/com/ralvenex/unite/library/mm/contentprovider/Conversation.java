package com.ralvenex.unite.library.mm.contentprovider;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * USP message paging Conversation object. A Conversation can only be identified by two user ids,
 * the sender id and the receiver id.
 */
public class Conversation extends UspPaging {

    /**
     * 0 marks an absent id. hasSender and hasReceiver treat anything <= 0 as absent, and the
     * setters reject such values.
     */
    public static final int USER_ID_NOT_SET = 0;

    public static final String MESSAGE_CLASS_NAME = "paging+Conversation";

    /**
     * createFromParcel cannot throw a checked exception, so a parcel holding an id <= 0 yields
     * null. Callers must handle null.
     */
    public static final Parcelable.Creator<Conversation> USP_CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            Conversation uspConversation = null;
            try {
                uspConversation = new Conversation(source);
            } catch (UniteFormatException ue) {
                // Nothing can be done here. Return null instead of the Conversation.
            }

            return uspConversation;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    private long mSender;
    private long mReceiver;

    public Conversation() {
        super();
    }

    public long getSender() {
        return mSender;
    }

    public boolean hasSender() {
        return mSender > 0;
    }

    public void clearSender() {
        mSender = 0;
    }

    /**
     * The sender user id.
     * 
     * @param senderUserId The Unite Administration Manager user id.
     * @throws UniteFormatException if the userId is <= 0
     */
    public void setSender(long senderUserId) throws UniteFormatException {
        if (senderUserId <= 0) {
            throw new UniteFormatException(String.format("Invalid Unite Administration Manager User Id %d",
                    senderUserId));
        }
        mSender = senderUserId;
    }

    public boolean hasReceiver() {
        return mReceiver > 0;
    }

    public long getReceiver() {
        return mReceiver;
    }

    /**
     * The receiver user id.
     * 
     * @param receiverUserId The Unite Administration Manager receiver user id.
     * @throws UniteFormatException if the userId is <= 0.
     */
    public void setReceiver(long receiverUserId) throws UniteFormatException {
        if (receiverUserId <= 0) {
            throw new UniteFormatException(String.format("Invalid Unite Administration Manager User Id %d",
                    receiverUserId));
        }
        mReceiver = receiverUserId;
    }

    public void clearReceiver() {
        mReceiver = 0;
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Create a Conversation from a Parcel. Implementation of the {@link Parcelable} interface.
     */
    protected Conversation(Parcel parcel) throws UniteFormatException {
        super(parcel);
        // Reading goes through the setters, so a Conversation parcelled with a cleared sender or
        // receiver (0) fails here. Read order must match writeToParcel: superclass data, then
        // sender, then receiver.
        long sender = parcel.readLong();
        long receiver = parcel.readLong();
        setSender(sender);
        setReceiver(receiver);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Keep this write order in step with the Parcel constructor.
        dest.writeLong(mSender);
        dest.writeLong(mReceiver);
    }

}
