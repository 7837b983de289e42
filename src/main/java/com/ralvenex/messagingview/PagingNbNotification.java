package com.ralvenex.messagingview;

import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.paging.PagingNotification;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Represents a paging in the notification bar. Holds the paging loaded for the notification.
 * Instances are created asynchronously and delivered via a
 * {@link NbNotification.OnNbNotificationCreatedListener}.
 */
public abstract class PagingNbNotification extends NbNotification
{
    private UspPaging mUspPaging;
    
    /**
     * Constructs a new PagingNbNotification.
     * @param pagingNotification Original notification to be mapped.
     * @param usPaging The paging related to the notification.
     */
    public PagingNbNotification(NotificationMgrNotification pagingNotification, UspPaging usPaging)
    {
        super(pagingNotification);
        mUspPaging = usPaging;
    }

    @Override
    public boolean shallAnimate()
    {
        return true;
    }

    public UspPaging getUspPaging()
    {
        return mUspPaging;
    }
    
    /**
     * A null paging is accepted only while none is set. A paging with another unique id is ignored
     * without notice.
     */
    public void updateUspPaging(UspPaging paging)
    {
        // Only update, if the paging is unassigned yet OR we change the paging to a one having the same unique id
        if (mUspPaging == null || (paging != null && paging.getUniqueId() == mUspPaging.getUniqueId())) {
            mUspPaging = paging;
        }
    }

    @Override
    public boolean matchesNotification(NotificationMgrNotification candidateNotification)
    {
        if (candidateNotification instanceof PagingNotification) {
            PagingNotification newPagingNotification = (PagingNotification) candidateNotification;
            // Assumes this instance was built from a PagingNotification; otherwise the cast
            // throws.
            PagingNotification nmPagingNotification =
                    (PagingNotification) getNotificationMgrNotification();
            // Matching is by paging id only. Other fields of the candidate are not compared.
            return (nmPagingNotification.getUspPagingId() == newPagingNotification.getUspPagingId());
        }
        return false;
    }

    @Override
    public void onClick(INotificationHandler handler)
    {
        if (handler != null && mUspPaging != null) {
            handler.clickedNotification(mUspPaging);
        }
        // The dismiss event fires even when no handler or paging was available for the click.
        OnNotificationEventListener eventListener = getOnNotificationEventListener();
        if(eventListener != null){
            eventListener.onDismissed(this);
        }
    }
}
