/*
 * Adjusts the RemoteViews of an already built Notification: content description, hiding the right
 * icon, text colour, a custom title and body layout, and a priority background. Platform views are
 * found by looking up framework id names with Resources.getSystem().getIdentifier, while the app's
 * own views use R ids. getIdentifier returns 0 when a name is absent, so the result depends on the
 * platform's notification layout containing those ids.
 */
package com.ralvenex.messagingview.utils;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvenex.messagingviewlib.R;

public final class NotificationDecorationHelper {

    private static final String STATUS_BAR_LATEST_EVENT_CONTENT_RES_NAME = "status_bar_latest_event_content";

    private NotificationDecorationHelper() {}

    public static void setContentDescription(Notification notification, String contentDescription) {
        // contentView must be non-null here, while bigContentView is optional and, when present,
        // gets the same description on its R.id.root view.
        notification.contentView.setContentDescription(Resources.getSystem().getIdentifier(STATUS_BAR_LATEST_EVENT_CONTENT_RES_NAME, "id", "android"), contentDescription);
        if (notification.bigContentView != null) {
            notification.bigContentView.setContentDescription(R.id.root, contentDescription);
        }
    }

    public static void setSmallIconHidden(Notification notification){
        // The framework view named right_icon is set to GONE, so it also gives up its layout
        // space.
        final int id = Resources.getSystem().getIdentifier("right_icon", "id", "android");
        notification.contentView.setViewVisibility(id, View.GONE);
    }

    public static void setTextColor(Notification notification, int color){
        RemoteViews contentView = notification.contentView;
        final int titleId = Resources.getSystem().getIdentifier("title", "id", "android");
        final int textId = Resources.getSystem().getIdentifier("text", "id", "android");
        // setInt records a call to each view's setTextColor(int), which is applied when the
        // notification's views are inflated.
        contentView.setInt(titleId, "setTextColor", color);
        contentView.setInt(textId, "setTextColor", color);
    }

    public static void setTextContent(Notification notification, Context context, String title, String body){
        RemoteViews contentView = notification.contentView;
        RemoteViews customContentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_text);
        final int line3Id = Resources.getSystem().getIdentifier("line3", "id", "android");
        final int rootContainerId = Resources.getSystem().getIdentifier(STATUS_BAR_LATEST_EVENT_CONTENT_RES_NAME, "id", "android");
        // The custom layout is added into the platform root container first, so the later title
        // and body calls through contentView can reach its text views.
        contentView.addView(rootContainerId, customContentView);
        contentView.setTextViewText(R.id.titleTextView, title);
        contentView.setTextViewText(R.id.bodyTextView, body);
        // Actions run in the order they were recorded, so the INVISIBLE setting wins: line3 is
        // hidden but still takes its space.
        contentView.setViewVisibility(line3Id, View.GONE);
        contentView.setViewVisibility(line3Id, View.INVISIBLE);

        // A null or empty title hides the title view, so no blank row is shown; the body is
        // handled the same way below.
        if(TextUtils.isEmpty(title)){
            contentView.setViewVisibility(R.id.titleTextView, View.GONE);
        }

        if(TextUtils.isEmpty(body)){
            contentView.setViewVisibility(R.id.bodyTextView, View.GONE);
        }
    }

    public static void setPrioAlarmBackground(Notification notification){
        final RemoteViews contentView = notification.contentView;
        contentView.setInt(R.id.alert_content_view_body_container, "setBackgroundResource", R.drawable.alert_card_prio_states);
        // Unlike setContentDescription, this method has no null check on bigContentView, so
        // callers must pass a notification that has an expanded view.
        RemoteViews bigContentView = notification.bigContentView;
        bigContentView.setInt(R.id.root, "setBackgroundResource", R.drawable.alert_card_prio_states);
        bigContentView.setInt(R.id.messageContainerLayout, "setBackgroundResource", R.drawable.alert_card_prio_states);
    }
}
