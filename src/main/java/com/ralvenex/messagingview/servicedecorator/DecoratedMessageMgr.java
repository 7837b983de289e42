/*
 * Gives the message-manager service a declared set of operations that the decorator implements.
 * Each inherited method is declared again without a throws clause. IMessageMgr calls can throw
 * RemoteException, as the decorator's catch blocks show, so callers of this interface do not need
 * to catch checked exceptions, and implementations may not throw them.
 */
package com.ralvenex.messagingview.servicedecorator;

import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagemgr.IMessageMgrChangeReadStatusCallback;
import com.ralvenex.messagemgr.IMessageMgrDeliveryStatusCallback;
import com.ralvenex.messagemgr.MessageMgrStatistics;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public interface DecoratedMessageMgr extends IMessageMgr
{
   @Override
   public void sendPaging(String sender, UspPaging paging,
                          IMessageMgrDeliveryStatusCallback callback);

   @Override
   public void markMessageAsRead(long messageId);

   @Override
   public void markMessagesAsRead(long[] pageMessageIds,
                                  IMessageMgrChangeReadStatusCallback callback);

   @Override
   public void deleteOneMessage(long messageId, String cgi);

   @Override
   public void deleteMessages(long[] messageIds);

   @Override
   public void deleteConversationThreads(List<String> cgiList);

   @Override
   public MessageMgrStatistics getStatistics();

   @Override
   public void resetStatistics();

   @Override
   public void reportConfirmationConfirmed(long modificationId,
                                              int pagingConfirmationType);

   @Override
   public void imOptionSelected(long messageId, long optionId);

   @Override
   public void imOptionPrompted(long messageId, long optionId, String response);

   @Override
   public void updateModificationAndDeliveryStatus(long messageId,
                                                      long modificationId, int deliveryStatus);

   @Override
   public void reportCallSetupStatus(long messageId, int success);
}
