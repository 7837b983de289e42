/*
 * Holds four message counters: sent and received pagings, and sent and received conversations.
 * They start at zero, grow by one through the package-private increase methods and can be reset.
 * The object can be cloned or passed through a Parcel, where the four ints are written and read in
 * one fixed order between the ParcelHelper start and end calls.
 */
package com.ralvenex.messagemgr;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;

/**
 * Helper class for messagemgr statistics
 */
 public class MessageMgrStatistics implements ParcelHelper.ExtendedParcelable, Cloneable{

    /**
     * Rebuilds an instance by giving the parcel to the reading constructor with a new
     * ParcelHelper, matching writeToParcel(Parcel, int), which also creates a new helper.
     */
    public static final Parcelable.Creator<MessageMgrStatistics> CREATOR = new Parcelable.Creator<MessageMgrStatistics>() {
        public MessageMgrStatistics createFromParcel(Parcel in) {
            return new MessageMgrStatistics(in, new ParcelHelper());
        }
        public MessageMgrStatistics[] newArray(int size) {
            return new MessageMgrStatistics[size];
        }
    };

    private int mSentPagingCount;
    private int mReceivedPagingCount;
    private int mSentConversationCount;
    private int mReceivedConversationCount;

    public MessageMgrStatistics() {
        reset();
    }

    /**
     * Fills every counter from the parcel, so the parcel must come from writeToParcel; any other
     * layout makes the four ints land in the wrong fields.
     */
    public MessageMgrStatistics(Parcel source, ParcelHelper parcelHelper) {
        readFromParcel(source, parcelHelper);
    }

    /**
     * Object.clone copies the four int fields, so the copy's counters change independently of this
     * object; since the class implements Cloneable, super.clone does not throw here.
     */
    @Override
    protected MessageMgrStatistics clone() throws CloneNotSupportedException {
        return (MessageMgrStatistics)super.clone();
    }

    /**
     * reset all members to 0
     */
    public synchronized void reset() {
        mSentPagingCount = 0;
        mReceivedPagingCount = 0;
        mSentConversationCount = 0;
        mReceivedConversationCount = 0;
    }

    public int getSentPagingCount() {
        return mSentPagingCount;
    }

    public int getReceivedPagingCount() {
        return mReceivedPagingCount;
    }

    public int getSentConversationCount() {
        return mSentConversationCount;
    }

    public int getReceivedConversationCount() {
        return mReceivedConversationCount;
    }

    /**
     * Each increase adds one with no bound check, so a counter at Integer.MAX_VALUE wraps to
     * Integer.MIN_VALUE.
     */
    void increaseSentPagingCount() {
        mSentPagingCount++;
    }

    void increaseReceivedPagingCount() {
        mReceivedPagingCount++;
    }

    void increaseSentConversationCount() {
        mSentConversationCount++;
    }

    void increaseReceivedConversationCount() {
        mReceivedConversationCount++;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        // The field order must stay identical to readFromParcel: sent paging, received paging,
        // sent conversation, received conversation.
        parcelHelper.startWriteParcel(dest);
        dest.writeInt(mSentPagingCount);
        dest.writeInt(mReceivedPagingCount);
        dest.writeInt(mSentConversationCount);
        dest.writeInt(mReceivedConversationCount);
        parcelHelper.endWriteParcel(dest);
    }

    public void readFromParcel(Parcel source, ParcelHelper parcelHelper)
    {
        parcelHelper.startReadParcel(source);
        mSentPagingCount = source.readInt();
        mReceivedPagingCount = source.readInt();
        mSentConversationCount = source.readInt();
        mReceivedConversationCount = source.readInt();
        parcelHelper.endReadParcel(source);
    }
	
	 @Override
    public int describeContents() {
        return 0;
    }
}
