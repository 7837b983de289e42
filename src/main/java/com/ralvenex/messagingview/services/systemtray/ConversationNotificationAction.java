package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ralvenex.application.util.NotificationUtilities;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.utils.NotificationDecorationHelper;
import com.ralvenex.messagingview.utils.SystemTrayNotificationUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.library.mm.query.QueryAllUnreadIncomingConversations;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one summary notification for all unread incoming conversations, or removes it when none
 * are left.
 */
class ConversationNotificationAction extends PagingsQueryNotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.ConversationNotificationAction.ACTION";
    private static final String EXTRA_SHOW_AS_HEADS_UP = "com.ralvenex.messagingview.services.systemtray.ConversationNotificationAction.EXTRA_SHOW_AS_HEADS_UP";

    /**
     * When the heads-up extra is omitted, it is read back as true.
     */
    static Intent createActionIntent(int priority, boolean showAsHeadsUp) {
        //This intent is used to trigger the conversation notification
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_NOTIFICATION_PRIORITY, priority);
        intent.putExtra(EXTRA_SHOW_AS_HEADS_UP, showAsHeadsUp);
        return intent;
    }

    ConversationNotificationAction(final Context context, final Intent intent,
        final UspPagingsDataSource dataSource) {
        super(context, intent, dataSource);
    }

    @Override
    void execute() {
        // A null result means there are no unread conversations and turns the show into a cancel.
        final Notification notification = createConversationNotification();
        showConversationNotification(notification);
    }

    private Notification createConversationNotification() {
        boolean headsUp = getIntent().getBooleanExtra(
            EXTRA_SHOW_AS_HEADS_UP, true);

        // Every later paging.get(0) relies on this list being non-empty, which the empty-senders
        // check below guarantees.
        List<UspPaging> paging = loadPagings(QueryAllUnreadIncomingConversations.getInstance());
        List<String> senders = extractSenders(paging);

        // No senders means no pagings, so the tray entry is removed rather than left stale.
        if (0 == senders.size()) {
            return null;
        }

        long timestamp = paging.get(0).getTimeStamp();
        PendingIntent intent;
        // Several senders open the conversation list; a single sender opens that sender's
        // conversation directly. Both use request code 0, so with FLAG_UPDATE_CURRENT a later post
        // replaces the extras of the earlier pending intent of the same kind.
        if (senders.size() > 1) {
            intent = PendingIntent.getActivity(getContext(), 0, MedicViewIntents.createOpenConversationsListIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            intent = PendingIntent.getService(getContext(), 0,
                MedicViewIntents.createOpenConversationIntent(paging.get(0).getCounterpart()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        Notification.Builder builder = new Notification.Builder(getContext())
            .setOngoing(true)
            .setContentIntent(intent)
            .setPriority(getPriority())
            .setWhen(timestamp);

        // Channels exist only from Android O. With the overlay preference on, which is the
        // default, the plain alerts channel is used; otherwise the heads-up channel is used.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {

            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (sP.getBoolean("com.ralvenex.unite.axess.alert_display_overlay", true)) {
                builder.setChannelId("myco_alerts_channel");
            } else {
                builder.setChannelId("myco_alerts_with_heads_up_channel");
            }
        }

        NotificationUtilities.setNotificationTypeIn(builder, "conversation");
        // A heads-up post gets an empty sound URI so it shows without the builder's default sound
        // settings.
        if (headsUp) {
            builder.setSound(Uri.EMPTY);
            NotificationUtilities.setIsNotificationHeadsUpIn(builder, true);
        }

        return buildConversationNotificationContent(builder, paging, senders);
    }

    /**
     * Duplicates are collapsed, so the list order is unspecified. Only the count and, for a single
     * sender, its one entry are used.
     */
    private List<String> extractSenders(List<UspPaging> paging) {
        Set<String> uniqueSenders = new HashSet<String>(paging.size());
        for (UspPaging uspPaging : paging) {
            uniqueSenders.add(uspPaging.getCounterpart());
        }
        return new ArrayList<String>(uniqueSenders);
    }

    private Notification buildConversationNotificationContent(
        final Notification.Builder mAndroidBuilder, final List<UspPaging> paging, List<String> senders) {
        final Context context = getContext();
        final int sendersCount = senders.size();
        // For example, 3 messages from 2 senders give the title "2 " plus the senders string and
        // the line "3 " plus the messages string. A single message shows its own body instead.
        final String title = (1 == sendersCount) ? senders.get(0) :
            (sendersCount + " " + context.getString(R.string.notification_tray_senders));

        final int messagesCount = paging.size();
        final String contentLine = (1 == messagesCount) ? paging.get(0).getBody() :
            (messagesCount + " " + context.getString(R.string.notification_tray_messages));

        final RemoteViews contentView = getConversationNotificationContentView(
            context, title, contentLine, paging.get(0).getTimeStamp());

        final Notification notification = mAndroidBuilder
            .setSmallIcon(R.drawable.new_message)
            .setCustomContentView(contentView)
            .build();

        // The id given here must stay the same as the id used to show and cancel this
        // notification.
        final String contentDescription = SystemTrayNotificationUtils.buildContentDescription(context,
            context.getString(R.string.notification_type_conversation_desc), String.valueOf(NotificationIds.CONVERSATION_ID),
            context.getString(R.string.notification_unknown_desc), String.valueOf(messagesCount),
            UiUtils.getColorNameById(0));

        NotificationDecorationHelper.setContentDescription(notification, contentDescription);
        return notification;
    }

    private RemoteViews getConversationNotificationContentView(Context context,
        final String title, final String body, final long timestamp) {
        final RemoteViews contentView = new RemoteViews(
            context.getPackageName(), R.layout.view_system_conversation_notification);
        contentView.setTextViewText(R.id.message_title, title);
        contentView.setTextViewText(R.id.message_body, body);
        // Calls setTime(long) on the time_stamp view, so that view's type must accept that call
        // through RemoteViews.
        contentView.setLong(R.id.time_stamp, "setTime", timestamp);
        return contentView;
    }

    /**
     * The same fixed id is cancelled by DismissUnprocessedNotificationsAction, so all three places
     * must agree on it.
     */
    private void showConversationNotification(Notification notification) {
        if (null == notification) {
            cancelNotification(NotificationIds.CONVERSATION_ID);
        } else {
            showNotification(NotificationIds.CONVERSATION_ID, notification);
        }
    }

}
