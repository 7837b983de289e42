/*
 * Paging-based notification bar entry that also carries a sender count and an unread conversation
 * count. Both counts start at 0 and are set through chained setters, e.g. new
 * ConversationNbNotification(n, p).setSendersNumber(2).setUnreadConversationsNumber(3).
 */
package com.ralvenex.messagingview;

import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Class representing the behavior and information of notification bar notifications about conversations.
 */
public class ConversationNbNotification extends PagingNbNotification {
    private int mSendersNumber;
    private int mUnreadConversationsNumber;


    public ConversationNbNotification(NotificationMgrNotification notification, UspPaging pagingMessage) {
        super(notification, pagingMessage);

    }

    /**
     * Stores the value as given, with no range check, and returns this entry for chaining.
     */
    public ConversationNbNotification setSendersNumber(int sendersNumber) {
        this.mSendersNumber = sendersNumber;
        return this;
    }

    public ConversationNbNotification setUnreadConversationsNumber(int unreadConversationsNumber) {
        this.mUnreadConversationsNumber = unreadConversationsNumber;
        return this;
    }

    public int getSendersNumber() {
        return mSendersNumber;
    }

    public int getUnreadConversationsNumber() {
        return mUnreadConversationsNumber;
    }

}
