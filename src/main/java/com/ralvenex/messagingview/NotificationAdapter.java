/*
 * Builds the expanded notification bar rows from NbNotification items, choosing an alert,
 * conversation or problem view for each item. A recycled view is reused only when it is already of
 * the matching kind. Alert rows take the shared time formatter, the unread-alerts count and the
 * buttons-hidden flag. setButtonsHidden only affects rows built afterwards, while
 * setUnreadAlertsToShow also forces a redraw. Clicks come back here: an alert row forwards its
 * paging to the interaction listener, and a problem view's exit button dismisses the last list
 * item through the event listener.
 */
package com.ralvenex.messagingview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.OnAlertItemClickListener;
import com.ralvenex.messagingview.overlay.OverlayAlertView;
import com.ralvenex.messagingview.overlay.OverlayConversationView;
import com.ralvenex.messagingview.overlay.OverlayProblemView;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

/**
 * Adaptor class for creation of alerts and conversations as expanded notification list
 * elements in notification bar.
 */
public class NotificationAdapter extends ArrayAdapter<NbNotification> implements View.OnClickListener, OnAlertItemClickListener
{

    private static final int VIEW_TYPE_COUNT = 2;

    private boolean mAreButtonsHidden;
    private int mNbrOfUnreadAlertsToShow = 0;
    private final TimeFormatter mTimeFormatter;
    private final AlertViewInteractionListener mAlertViewInteractionListener;
    private final NotificationBar mNotificationBar;
    /**
     * May stay null, and then clicks on a problem exit button are ignored.
     */
    private OnNotificationEventListener mOnNotificationEventListener;

    public NotificationAdapter(Context context, AlertViewInteractionListener alertListener, List<NbNotification> listOfNotifications, NotificationBar notificationBar)
    {
        // Resource id 0 is passed because getView builds every row itself instead of inflating a
        // layout.
        super(context, 0, listOfNotifications);
        mTimeFormatter = new TimeFormatter(context);
        mAlertViewInteractionListener = alertListener;
        mNotificationBar = notificationBar;
    }
    
    public void setOnNotificationEventListener(OnNotificationEventListener eventListener){
        mOnNotificationEventListener = eventListener;
    }

    /**
     * Sets whether the buttons (reply, confirm) are hidden in the alert item views.
     * @param buttonsHidden If True the alert item views will have hidden buttons.
     */
    public void setButtonsHidden(boolean buttonsHidden)
    {
        mAreButtonsHidden = buttonsHidden;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        NbNotification currentNotification = getItem(position);

        // A recycled view is reused only if it is an OverlayAlertView. Otherwise a new one is
        // built, using the lock-screen flag read from the notification bar at that moment.
        if (currentNotification instanceof AlertNbNotification) {
            // Check if an existing view is being reused, otherwise create the view
            OverlayAlertView alertEventView = !(convertView instanceof OverlayAlertView) ? 
                                              new OverlayAlertView(getContext(),
                                                                   mAlertViewInteractionListener,
                                                                   this,
                                                                   mNotificationBar.isOverLockScreen()) :
                                              (OverlayAlertView) convertView;

            AlertNbNotification alertContainer = (AlertNbNotification)currentNotification;
            UspPaging uspPaging = alertContainer.getUspPaging();
            alertEventView.setData(uspPaging, mTimeFormatter.getFormattedTimeStampFromUTC(uspPaging.getTimeStamp()), false);

            // The reduced count stored by setUnreadAlertsToShow is pushed into each alert row
            // every time it is bound.
            alertEventView.setNbrOfUnreadAlerts(mNbrOfUnreadAlertsToShow);
            if (mAreButtonsHidden) {
                alertEventView.hideControls();
            }

            // Set confirmation time/status if there are such
            if (uspPaging instanceof UspConfirmation) {
                UspConfirmation uspConfirmation = (UspConfirmation) uspPaging;
                // Only confirmations that carry a confirmed time get a status line; other pagings
                // skip it.
                if (uspConfirmation.hasConfirmedTime()) {
                    alertEventView.setConfirmationStatusAndTimeStamp(mTimeFormatter.getFormattedTimeStampFromUTC(uspConfirmation.getConfirmedTime()));
                }
            }

            return alertEventView;
        }
        else if (currentNotification instanceof ConversationNbNotification){
            OverlayConversationView conversationEventView;
            if (convertView == null || !(convertView instanceof OverlayConversationView)) {
                conversationEventView = new OverlayConversationView(getContext(), this);
            }
            else {
                conversationEventView = (OverlayConversationView) convertView;
            }
            ConversationNbNotification conversationNbn = (ConversationNbNotification)currentNotification;
            conversationEventView.setData(conversationNbn);
            return conversationEventView;
        }
        else {
            // Any item that is neither an alert nor a conversation is cast to
            // ProblemNbNotification, so the list may hold only these three kinds.
            OverlayProblemView problemView;
            if (!(convertView instanceof OverlayProblemView)) {
                // A new problem view gets its notification through the constructor and a recycled
                // one through setData; the exit listener is set in both cases.
                problemView = new OverlayProblemView(getContext(),(ProblemNbNotification)currentNotification);
            }
            else {
                problemView = (OverlayProblemView) convertView;
                problemView.setData((ProblemNbNotification) currentNotification);
            }
            problemView.setExitOnClickListener(this);
            return problemView;
        }
    }

    /**
     * Click on the item view - only problem notification has a click listener on item view level.
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v)
    {
        // Dismisses the last notification in the list.
        if (mOnNotificationEventListener != null && !isEmpty()) {
            // The empty check keeps getCount() - 1 from becoming -1; the clicked view is not used
            // to choose the item.
            mOnNotificationEventListener.onDismissed(getItem(getCount() - 1));
        }
    }

    @Override
    public void onItemClick(View view)
    {
        // The view must be an OverlayAlertView; any other view makes the cast throw.
        mAlertViewInteractionListener.onAlertViewClicked(((OverlayAlertView) view).getUspPaging());
    }

    public void setUnreadAlertsToShow(int unreadAlertsToShow)
    {
        // Stores one less than the given count, floored at zero: 5 becomes 4, while 1, 0 or -3 all
        // become 0.
        mNbrOfUnreadAlertsToShow = unreadAlertsToShow > 0 ? unreadAlertsToShow - 1 : 0;
        // Ensure that the "unread alerts" label is redrawn.
        notifyDataSetChanged();
    }

    public int getUnreadAlertsToShow()
    {
        // Returns the reduced value, not the one passed to the setter.
        return mNbrOfUnreadAlertsToShow;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }
}
