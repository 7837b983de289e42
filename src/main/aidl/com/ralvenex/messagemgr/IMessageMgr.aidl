package com.ralvenex.messagemgr;

import com.ralvenex.messagemgr.IMessageMgrChangeReadStatusCallback;
import com.ralvenex.messagemgr.IMessageMgrDeliveryStatusCallback;
import com.ralvenex.messagemgr.MessageMgrStatistics;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

interface IMessageMgr {
    void sendPaging(String receiver, in UspPaging uspPaging, IMessageMgrDeliveryStatusCallback callback);
    void markMessageAsRead(long uniqueId);
    void markMessagesAsRead(in long[] uniqueIds, IMessageMgrChangeReadStatusCallback callback);
    void deleteOneMessage(long uniqueId, String address);
    void deleteMessages(in long[] uniqueIds);
    void deleteConversationThreads(in List<String> counterpartAddresses);
    MessageMgrStatistics getStatistics();
    void resetStatistics();
    void reportConfirmationConfirmed(long confirmedUniqueId, int confirmationStatus);
    void imOptionPrompted(long imUniqueId, long imOptionUniqueId, String promptedData);
    void imOptionSelected(long imUniqueId, long imOptionUniqueId);
    void updateModificationAndDeliveryStatus(long uniqueId, long modificationIdHash, int status);
    void reportCallSetupStatus(long uniqueIdOfPaging, int status);
}
