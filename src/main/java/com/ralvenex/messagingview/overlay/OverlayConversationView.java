/*
 * Overlay view for a conversation notification. setData fills in the title, body and time from a
 * ConversationNbNotification and keeps its paging. onOverlayClick then uses that stored paging to
 * open either the conversations list or a single conversation, and dismisses the notification
 * afterwards. setData must have stored a non-null paging before a click does anything.
 */
package com.ralvenex.messagingview.overlay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.ConversationNbNotification;
import com.ralvenex.messagingview.NbNotification;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class OverlayConversationView extends LinearLayout implements OverlayItem
{
    private TextView mMessageTitle;
    private TextView mMessageBody;
    private TextView mTimeView;
    private TimeFormatter mTimeFormatter;
    /**
     * Holds the paging from the last accepted setData call; it stays null until then, and
     * onOverlayClick does nothing while it is null.
     */
    private UspPaging mPaging;

    /**
     * Inflates the layout into this LinearLayout itself as root, so the child views can be found
     * on this view right after.
     */
    public OverlayConversationView(final Context context, final View.OnClickListener listener)
    {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_overlay_conversation_notification, this);

        mMessageTitle = this.findViewById(R.id.message_title);
        mMessageBody = this.findViewById(R.id.message_body);
        mTimeView = this.findViewById(R.id.time_stamp);

        mTimeFormatter = new TimeFormatter(context);
    }

    @Override
    public void onOverlayClick(final NbNotification nbNotification)
    {
        // Other notification types, and clicks before a paging has been stored, are ignored, and
        // nothing is dismissed in that case.
        if (nbNotification instanceof ConversationNbNotification && mPaging != null)
        {
            final ConversationNbNotification conversationNbNotification = (ConversationNbNotification) nbNotification;

            final Intent intent;
            // More than one sender starts the conversations list as an activity. A count of one or
            // zero starts a service with the stored paging's counterpart.
            if (conversationNbNotification.getSendersNumber() > 1)
            {
                intent = MedicViewIntents.createOpenConversationsListIntent();
                this.getContext().startActivity(intent);
            }
            else
            {
                intent = MedicViewIntents.createOpenConversationIntent(mPaging.getCounterpart());
                this.getContext().startService(intent);
            }
            nbNotification.dismiss();
        }
    }

    public void setData(final ConversationNbNotification conversationNbNotification)
    {
        // A null notification, or one without a paging, leaves the texts and mPaging unchanged.
        if (conversationNbNotification != null && conversationNbNotification.getUspPaging() != null)
        {
            mPaging = conversationNbNotification.getUspPaging();
            final String timestamp = mTimeFormatter.getFormattedTimeStampFromUTC(mPaging.getTimeStamp());
            mTimeView.setText(timestamp);

            final int sendersNumber = conversationNbNotification.getSendersNumber();
            final int unreadConversationsNumber = conversationNbNotification.getUnreadConversationsNumber();

            // For example, one sender shows the counterpart as the title, while three senders show
            // "3 " followed by the senders string.
            if (sendersNumber == 1)
            {
                mMessageTitle.setText(mPaging.getCounterpart());
            }
            else
            {
                mMessageTitle.setText((sendersNumber + " " + getContext().getString(R.string.notification_tray_senders)));
            }

            // The body shows the message text only when exactly one conversation is unread.
            // Otherwise it shows the count, for example 4 followed by the messages string.
            if (unreadConversationsNumber == 1)
            {
                mMessageBody.setText(mPaging.getBody());
            }
            else
            {
                mMessageBody.setText((unreadConversationsNumber + " " + getContext().getString(R.string.notification_tray_messages)));
            }
        }
    }
}
