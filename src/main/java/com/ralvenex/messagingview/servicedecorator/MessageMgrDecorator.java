/*
 * Wraps the message-manager service so that callers get a DecoratedMessageMgr whose methods never
 * throw. Each call asks the decorator for the current inner service, traces an error and returns
 * if that is null, and otherwise forwards the arguments unchanged. A RemoteException from the
 * inner call is traced and swallowed. As a result, void operations silently do nothing when the
 * service is null or failing, and getStatistics returns null in both cases, so callers cannot tell
 * a failure from an empty result.
 */
package com.ralvenex.messagingview.servicedecorator;

import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagemgr.IMessageMgrChangeReadStatusCallback;
import com.ralvenex.messagemgr.IMessageMgrDeliveryStatusCallback;
import com.ralvenex.messagemgr.MessageMgrStatistics;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

/**
 * The type arguments tie the BindingWrapper's service type, IMessageMgr, to the interface handed
 * out, DecoratedMessageMgr.
 */
public class MessageMgrDecorator extends ServiceDecorator<IMessageMgr, DecoratedMessageMgr>
{
   /**
    * Created once per decorator, so getDecoratedService returns the same instance on every call.
    * Passing this during field initialisation works because the nested class only stores the
    * reference.
    */
   private final DecoratedService mDecoratedService = new DecoratedService(this);

   public MessageMgrDecorator(BindingWrapper<IMessageMgr> wrapper)
   {
      super(wrapper);
   }

   @Override
   public DecoratedMessageMgr getDecoratedService()
   {
      return mDecoratedService;
   }

   /**
    * Being a static nested class, it holds the decorator only through the explicit field, which it
    * uses to fetch the inner service for each call.
    */
   private static final class DecoratedService implements DecoratedMessageMgr
   {
      private MessageMgrDecorator mDecorator;

      DecoratedService(MessageMgrDecorator p_decorator)
      {
         mDecorator = p_decorator;
      }

      @Override
      public void sendPaging(String sender, UspPaging paging, IMessageMgrDeliveryStatusCallback callback)
      {
         // The inner service is fetched on every call and never cached here, so each call uses
         // whatever service getInnerService returns at that moment.
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to send paging. MessageMgr service was null.");
            return;
         }
         // The RemoteException is traced rather than rethrown, so the delivery callback may never
         // be called when sending fails.
         try
         {
            innerService.sendPaging(sender, paging, callback);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to send paging.");
         }
      }

      @Override
      public void markMessageAsRead(long pageMessageId)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to mark paging as read. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.markMessageAsRead(pageMessageId);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to mark paging as read.");
         }
      }
      
      @Override
      public void markMessagesAsRead(long[] pageMessageIds, IMessageMgrChangeReadStatusCallback callback)
      {
         // The array and callback are passed on as given; nothing here checks for null or an empty
         // array.
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to mark pagings as read. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.markMessagesAsRead(pageMessageIds, callback);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to mark pagings as read.");
         }
      }      

      /**
       * The String argument is forwarded as the second parameter of deleteOneMessage, the one the
       * interface calls cgi.
       */
      @Override
      public void deleteOneMessage(long messageId, String pageNumber)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to delete paging. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.deleteOneMessage(messageId, pageNumber);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to delete paging.");
         }
      }

      @Override
      public void deleteMessages(long[] pageMessageIds)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to delete alerts. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.deleteMessages(pageMessageIds);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to delete alerts.");
         }
      }

      @Override
      public void deleteConversationThreads(List<String> cgiList)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to delete pagings. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.deleteConversationThreads(cgiList);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to delete pagings.");
         }
      }

      /**
       * This wrapper has no binder of its own, so asBinder returns null.
       */
      @Override
      public IBinder asBinder()
      {
         return null;
      }

      @Override
      public MessageMgrStatistics getStatistics()
      {
         // Null is returned both when the service is null and when the remote call fails, so
         // callers must check for null before reading the statistics.
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to get statistics. MessageMgr service was null.");
            return null;
         }
         try
         {
            return innerService.getStatistics();
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to get statistics.");
            return null;
         }
      }

      @Override
      public void resetStatistics()
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to reset statistics. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.resetStatistics();
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to reset statistics.");
         }
      }

      /**
       * Both values are passed on without checks; what a confirmation type means is left to the
       * inner service.
       */
      @Override
      public void reportConfirmationConfirmed(long modificationId,
                                              int pagingConfirmationType)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to report that confirmation was confirmed. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.reportConfirmationConfirmed(modificationId, pagingConfirmationType);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to report that confirmation was confirmed.");
         }
      }

      @Override
      public void imOptionSelected(long pageMessageId, long optionId)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to process ImOption selection. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.imOptionSelected(pageMessageId, optionId);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to process ImOption selection.");
         }
      }

      /**
       * The prompted text goes to the inner service unchanged, including null or empty strings.
       */
      @Override
      public void imOptionPrompted(long pageMessageId, long optionId, String text)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to process ImOption prompted response. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.imOptionPrompted(pageMessageId, optionId, text);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to process ImOption prompted response.");
         }
      }

      @Override
      public void updateModificationAndDeliveryStatus(long pageMessageId,
                                                      long modificationId, int deliveryStatus)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to update modification and delivery status. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.updateModificationAndDeliveryStatus(pageMessageId,
                                                             modificationId, deliveryStatus);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to update modification and delivery status.");
         }
      }

      /**
       * Same pattern as the other methods: the arguments are forwarded, and a null service or
       * RemoteException only produces a trace entry.
       */
      @Override
      public void reportCallSetupStatus(long pageMessageId, int success)
      {
         IMessageMgr innerService = mDecorator.getInnerService();
         if (innerService == null)
         {
            Trace.error("Failed to update modification and delivery status. MessageMgr service was null.");
            return;
         }
         try
         {
            innerService.reportCallSetupStatus(pageMessageId, success);
         }
         catch (RemoteException e)
         {
            Trace.exception(e, "Failed to update modification and delivery status.");
         }
      }
   }
}
