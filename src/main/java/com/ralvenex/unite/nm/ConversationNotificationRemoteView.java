/*
 * Fills a conversation notification layout with the sender name, the message text and the
 * timestamp formatted in local time. The context is kept only for that formatting.
 */
package com.ralvenex.unite.nm;

import android.content.Context;
import android.widget.RemoteViews;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.TimeHelper;
import com.ralvenex.unite.utilities.MyLog;

/**
 * RemoteView notification class for Conversations
 */
public class ConversationNotificationRemoteView extends RemoteViews {
    private final static String LOG_TAG = ConversationNotificationRemoteView.class.getSimpleName();
    private final Context mContext;

    public ConversationNotificationRemoteView(Context aContext) {
        // The layout is loaded from the app's own package.
        super(aContext.getPackageName(), R.layout.view_conversation_notification);
        MyLog.v(LOG_TAG, "ConversationNotificationRemoteView");
        mContext = aContext;
    }

    /**
     * Text arguments are passed through unchanged, with no null checks or shortening as done for
     * alerts.
     */
    public void setConversation(String aName, String aText, long aTimestamp) {
        MyLog.v(LOG_TAG, "setConversation");
        setTextViewText(R.id.view_conversation_notification_sender, aName);
        setTextViewText(R.id.view_conversation_notification_text, aText);
        setTextViewText(R.id.view_conversation_notification_date,
                TimeHelper.getLocalTime(mContext, aTimestamp));
    }

}
