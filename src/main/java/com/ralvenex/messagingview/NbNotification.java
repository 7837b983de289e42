package com.ralvenex.messagingview;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.services.MedicOverlayServiceBase;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notificationmgr.paging.PagingNotification;
import com.ralvenex.notificationmgr.problem.ProblemNotification;
import com.ralvenex.unite.library.mm.query.QueryAllUnreadIncomingConversations;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a notification in the notification bar. Holds the related entity from the
 * notification manager.
 * Instances of this class are created via the static
 * {@link #createNbNotificationAsync(Context, NotificationMgrNotification, ProblemNbNotificationConfiguration, OnNbNotificationCreatedListener)}
 * method, which delivers them to the given {@link OnNbNotificationCreatedListener}.
 */
public abstract class NbNotification
{
    private boolean mIsExpanded;
    private NotificationMgrNotification mNotificationMgrNotification;
    /**
     * Held weakly, so a notification never keeps its listener alive. The caller must keep a strong
     * reference, or events are silently dropped.
     */
    private WeakReference<OnNotificationEventListener> mOnNotificationEventListener;

    /**
     * Marks this notification as expanded/folded.
     * @param expanded True to expand, False to fold.
     */
    public void setExpanded(boolean expanded)
    {
        mIsExpanded = expanded;
    }

    /**
     * @return True if the notification is expanded, false otherwise.
     */
    public boolean isExpanded()
    {
        return mIsExpanded;
    }

    public abstract boolean shallAnimate();

    public abstract void onClick(INotificationHandler handler);

    /**
     * Both onDismiss and onRemoved default to no-ops. Overriding classes still call them through
     * super.
     */
    public void onDismiss(INotificationHandler handler) {}

    public void onRemoved(NotificationBar notificationBar) {}

    /**
     * Compares this instance with an instance of the {@link NotificationMgrNotification} type.
     *
     * @param candidate The candidate to be compared with this instance.
     * @return True if the given candidate contains the same data as this instance, False otherwise.
     */
    public abstract boolean matchesNotification(NotificationMgrNotification candidate);

    /**
     * Get the amount of time, after which this Notification Bar notification is dismissed, assuming that
     * nothing happens.
     * @return Timeout in ms. The value is ignored if 0 is returned.
     */
    public int getDismissTimeoutMs()
    {
        // Indicate that no timeout is needed.
        return 0;
    }

    /**
     * Constructs a UI notification based on a Notification Mgr notification.
     * @param notification The source notification coming from notification manager.
     */
    public NbNotification(NotificationMgrNotification notification)
    {
        mNotificationMgrNotification = notification;
    }

    /**
     * Gets the type specific {@link NotificationMgrNotification} instance.
     * @return The {@link NotificationMgrNotification} instance.
     */
    public NotificationMgrNotification getNotificationMgrNotification()
    {
        return mNotificationMgrNotification;
    }

    /**
     * Sets an event listener
     * @param listener The listener to fire events on.
     */
    public void setOnNotificationEventListener(OnNotificationEventListener listener)
    {
        // Null clears the listener instead of wrapping null in a reference.
        if (listener == null) {
            mOnNotificationEventListener = null;
        }
        else {
            mOnNotificationEventListener = new WeakReference<>(listener);
        }
    }

    /**
     * Gets the event listener
     * @return The event listener.
     */
    protected OnNotificationEventListener getOnNotificationEventListener()
    {
        if (mOnNotificationEventListener == null) {
            return null;
        }
        else {
            return mOnNotificationEventListener.get();
        }
    }

    /**
     * Creates a Notification bar notification out of a notification manager notification.
     * Paging notifications are loaded asynchronously.
     * @param context The context.
     * @param notification The notification coming from notification manager.
     */
    public static void createNbNotificationAsync(Context context,
                                                 NotificationMgrNotification notification,
                                                 ProblemNbNotificationConfiguration problemNotificationConfig,
                                                 OnNbNotificationCreatedListener loadedListener)
    {
        // Problem and alarm notifications are delivered synchronously, before this method returns.
        // Paging ones arrive later on the main thread. Any other type is ignored and the listener
        // is never called.
        if (notification instanceof ProblemNotification) {
            loadedListener.onNbNotificationCreated(
                    new ProblemNbNotification((ProblemNotification) notification, problemNotificationConfig));
        }
        else if (notification instanceof AlarmNotification) {
            loadedListener.onNbNotificationCreated(new AlarmNbNotification((AlarmNotification) notification));
        }
        else if (notification instanceof PagingNotification) {
            // AsyncTask.execute must be called from the main thread.
            new PagingNotificationAsyncLoader(context, (PagingNotification) notification, loadedListener).execute();
        }
    }
  
    /**
     * Informs the listener that this notification got shown.
     */
    public void show()
    {
        // With no listener set, or the listener already collected, show, dismiss and
        // dismissOverlay do nothing.
        OnNotificationEventListener eventListener = getOnNotificationEventListener();
        if (eventListener != null) {
            eventListener.onShown(this);
        }
    }
    
    /**
     * Informs the listener that this notification got dismissed.
     */
    public void dismiss()
    {
        OnNotificationEventListener eventListener = getOnNotificationEventListener();
        if (eventListener != null) {
            eventListener.onDismissed(this);
        }
    }

    /**
     * The trace is written even when no listener will receive the call.
     */
    public void dismissOverlay()
    {
        OnNotificationEventListener eventListener = getOnNotificationEventListener();
        Trace.verbose("NBNotification - dismissOverlay.");
        if (eventListener != null) {
            eventListener.dismissOverlay(this);
        }
    }

    /**
     * Interface to inform a listener that the requested UI notification is created.
     */
    public interface OnNbNotificationCreatedListener
    {
        /**
         * Fired when the Notification Bar notification is loaded/created.
         * @param nbNotification The host of the data to be shown.
         */
        void onNbNotificationCreated(NbNotification nbNotification);
    }

    /**
     * Loads the paging off the main thread and picks the notification type from it. Context and
     * listener are held weakly, so a pending load keeps neither alive.
     */
    private static class PagingNotificationAsyncLoader extends AsyncTask<Void, Void, NbNotification>
    {
        private WeakReference<Context> mContext;
        private PagingNotification mNotification;
        private WeakReference<OnNbNotificationCreatedListener> mOnNbNotificationLoadedListener;
        
        PagingNotificationAsyncLoader(Context context, 
                                      PagingNotification notification,
                                      OnNbNotificationCreatedListener loadedListener)
        {
            mContext = new WeakReference<>(context);
            mOnNbNotificationLoadedListener = new WeakReference<>(loadedListener);
            mNotification = notification;
        }
        
        @Override
        protected NbNotification doInBackground(Void... params)
        {
            Context context = mContext.get();
            // A collected context or a paging that cannot be loaded yields null. onPostExecute
            // then skips the listener.
            if (context == null) { return null; }
            UspPaging paging = MedicOverlayServiceBase.loadPaging(context, mNotification.getUspPagingId());
            if (paging == null) { return null; }

            Trace.verbose("loaded paging with id %d ", paging.getUniqueId());
            // A paging with a counterpart is shown as a conversation.
            if (paging.hasCounterpart()) {
                // Unread conversations are queried only for pagings with a counterpart. Alert
                // pagings skip that query.
                List<UspPaging> unreadConversations = 
                        UspLoader.loadPagings(context, QueryAllUnreadIncomingConversations.getInstance());
                // Senders are distinct counterparts, while the unread number counts pagings. Three
                // unread pagings from two counterparts give 2 senders and 3 conversations.
                Collection<String> senders = extractSenders(unreadConversations);
                return new ConversationNbNotification(mNotification, paging)
                        .setSendersNumber(senders.size())
                        .setUnreadConversationsNumber(unreadConversations.size());
            }
            return new AlertNbNotification(mNotification, paging);
        }

        @Override
        protected void onPostExecute(NbNotification alertNbNotification)
        {
            // The result is dropped without notice if the listener was collected while loading.
            OnNbNotificationCreatedListener listener = mOnNbNotificationLoadedListener.get();
            if (listener != null && alertNbNotification != null) {
                listener.onNbNotificationCreated(alertNbNotification);
            }
        }

        private Collection<String> extractSenders(List<UspPaging> unreadConversations)
        {
            Set<String> senders = new HashSet<>(unreadConversations.size());
            for (UspPaging convAlert : unreadConversations) {
                senders.add(convAlert.getCounterpart());
            }
            return senders;
        }
    }
}
