/*
 * Fills a custom notification layout for an alert with a fixed no-category icon, a shortened
 * subject and body, and the date formatted in local time. The context is kept only for that date
 * formatting.
 */
package com.ralvenex.unite.nm;

import android.content.Context;
import android.widget.RemoteViews;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.StringHelper;
import com.ralvenex.unite.axess.utilities.TimeHelper;

/**
 * RemoteView notification class for Alerts
 */
public class AlertNotificationRemoteView extends RemoteViews {

    /**
     * Passed to StringHelper.limitWords after the text. The subject uses the SUBJECT_ values and
     * the body the BODY_ values, in the order original, word limit, char limit.
     */
    private static final int SUBJECT_WORD_LIMIT = 20;
    private static final int BODY_WORD_LIMIT = 60;
    private static final int BODY_CHAR_LIMIT = 2;
    private static final int SUBJECT_CHAR_LIMIT = 1;
    private static final int SUBJECT_ORIGINAL = 5;
    private static final int BODY_ORIGINAL = 20;
    private final Context mContext;

    public AlertNotificationRemoteView(
            Context context) {
        super(context.getPackageName(), R.layout.view_alert_notification);

        mContext = context;
    }

    public void setMessage(String aSender, String aSubject,
                           String aBody, Long aDate) {
        setImageViewResource(R.id.view_notification_icon,
                R.drawable.appicon_nocategory_notification);
        // A null subject or body is shown as empty text rather than skipped, so every text view in
        // the layout receives a value.
        if (null != aSubject) {
            setTextViewText(R.id.view_notification_subject,
                    StringHelper.limitWords(aSubject, SUBJECT_ORIGINAL, SUBJECT_WORD_LIMIT, SUBJECT_CHAR_LIMIT).trim());
        } else {
            setTextViewText(R.id.view_notification_subject, "");
        }

        if (null != aBody) {
            setTextViewText(R.id.view_notification_body,
                    StringHelper.limitWords(aBody, BODY_ORIGINAL, BODY_WORD_LIMIT, BODY_CHAR_LIMIT).trim());
        } else {
            setTextViewText(R.id.view_notification_body, "");
        }

        setTextViewText(R.id.view_notification_date,
                TimeHelper.getLocalTime(mContext, aDate));
    }

}
