/*
 * Builds and posts the system-tray notification for one alert paging, with collapsed and expanded
 * custom RemoteViews layouts chosen by platform version. createActionIntent packs the paging, a
 * priority, a lockscreen permission flag and optionally an ongoing-call flag. execute then reads
 * the paging into mAlertPaging, which also yields the notification id. Both layouts share
 * fillRemoteViewWithBasicDataFromPaging for title, body, status and timestamp; only the expanded
 * one gets progress/error state and action buttons. The class also serves as PendingIntent factory
 * for the four RemoteView configurators, turning button presses into service or activity intents.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.MessagingViewDisplayHelper;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.utils.ImageUtils;
import com.ralvenex.messagingview.utils.KeyguardManagerUtils;
import com.ralvenex.messagingview.utils.NotificationDecorationHelper;
import com.ralvenex.messagingview.utils.SystemTrayNotificationUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.views.CallSetupRemoteViewConfigurator;
import com.ralvenex.messagingview.views.ConfirmationRemoteViewConfigurator;
import com.ralvenex.messagingview.views.ImOptionsToButtonIndexMapper;
import com.ralvenex.messagingview.views.ImRemoteViewConfigurator;
import com.ralvenex.messagingview.views.PagingRemoteViewConfigurator;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.AlertCategory;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Implements all four configurator factory interfaces so each configurator can call back here for
 * a button's PendingIntent, with this instance's context and Intent extras at hand.
 */
class AlertNotificationAction extends NotificationAction
        implements ImRemoteViewConfigurator.ImPendingIntentFactory, ConfirmationRemoteViewConfigurator.ConfirmationPendingIntentFactory,
        CallSetupRemoteViewConfigurator.CallSetupPendingIntentFactory, PagingRemoteViewConfigurator.PagingPendingIntentFactory {
    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.AlertNotificationAction.ACTION";

    private static final String EXTRA_PAGING_TO_NOTIFY = "com.ralvenex.messagingview.services.systemtray.AlertNotificationAction.EXTRA_PAGING_TO_NOTIFY";
    private static final String EXTRA_IS_ONGOING_CALL = "com.ralvenex.messagingview.services.systemtray.AlertNotificationAction.EXTRA_IS_ONGOING_CALL";
    /**
     * Group key given to every alert notification built here, so all alerts land in one
     * notification group.
     */
    private static final String STUB_GROUP = "stub";

    static Intent createActionIntent(UspPaging pagingToNotify, int priority, boolean isAllowedToActOnLockscreen) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_PAGING_TO_NOTIFY, pagingToNotify);
        intent.putExtra("com.ralvenex.messagingview.services.systemtray.EXTRA_NOTIFICATION_PRIORITY", priority);
        intent.putExtra("com.ralvenex.messagingview.services.systemtray.EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN", isAllowedToActOnLockscreen);
        return intent;
    }

    /**
     * Adds the ongoing-call flag, which initializeRemoteViewActionButtons reads only for
     * call-setup alerts; the three-argument overload leaves it absent, read back as false.
     */
    static Intent createActionIntent(UspPaging pagingToNotify, int priority, boolean isAllowedToActOnLockscreen, boolean isOngoingCall) {
        Intent intent = createActionIntent(pagingToNotify, priority, isAllowedToActOnLockscreen);
        intent.putExtra(EXTRA_IS_ONGOING_CALL, isOngoingCall);
        return intent;
    }

    /**
     * Set only in createAlertNotification; getNotificationId dereferences it, so it must not be
     * called before that method has run.
     */
    private UspPaging mAlertPaging;

    AlertNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        // Must run before getNotificationId on the next line, because that id is derived from
        // mAlertPaging, which this call fills.
        Notification notification = createAlertNotification();
        showNotification(getNotificationId(), notification);
    }

    private Notification createAlertNotification() {
        mAlertPaging = getIntent().getParcelableExtra(EXTRA_PAGING_TO_NOTIFY);

        int notificationId = getNotificationId();

        Intent openAlertIntent = MedicViewIntents.createOpenAlertIntent(mAlertPaging.getUniqueId(), false);
        // The notification id doubles as request code, so each alert gets its own content
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras when the same alert is posted
        // again.
        PendingIntent openAlertPendingIntent = PendingIntent.getService(getContext(), notificationId, openAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Context context = getContext();
        // Accent colour comes from the indication colour, falling back to map key 0 without an
        // indication; unread alerts are ongoing so they cannot be swiped away, and the shown time
        // is the alert's own timestamp.
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setColor(UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(mAlertPaging.hasIndication() ? mAlertPaging.getIndication().getColour() : 0))
                .setOngoing(!mAlertPaging.isRead())
                .setShowWhen(true)
                .setContentIntent(openAlertPendingIntent)
                .setWhen(mAlertPaging.getTimeStamp());

        // The paging's unique id is stored in the notification extras so a posted notification can
        // be matched back to its alert.
        Bundle extras = new Bundle();
        extras.putLong("EXTRA_PAGING_ID", mAlertPaging.getUniqueId());
        notificationBuilder.setExtras(extras);

        // From Android O the channel decides importance, so builder priority is used only below O;
        // there the overlay preference (default true) picks the plain alerts channel, and turning
        // it off picks the heads-up channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isOverlayActive = preferences.getBoolean("com.ralvenex.unite.axess.alert_display_overlay", true);

            if (isOverlayActive) {
                notificationBuilder.setChannelId("myco_alerts_channel");
            } else {
                notificationBuilder.setChannelId("myco_alerts_with_heads_up_channel");
            }
        } else {
            notificationBuilder.setPriority(getPriority());
        }

        // A missing flag defaults to false, so buttons are offered only while the device is
        // unlocked.
        boolean isAllowedToActOnLockscreen = getIntent().getBooleanExtra("com.ralvenex.messagingview.services.systemtray.EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN", false);
        return buildAlertNotificationContent(notificationBuilder, mAlertPaging, isAllowedToActOnLockscreen);
    }

    /**
     * Derived from the alert's unique id, so repeated calls for the same alert give the same id.
     */
    private int getNotificationId() {
        return NotificationIds.getFromAlertId(mAlertPaging.getUniqueId());
    }

    private Notification buildAlertNotificationContent(Notification.Builder builder, UspPaging alert, boolean isAllowedToActOnLockscreen) {
        Context context = getContext();
        // An explicit icon reference wins over the category parsed from the tag; the same rule
        // picks the large icon elsewhere.
        int category = alert.hasIconRef() ? alert.getIconRef() : alert.getCategoryFromTag();
        int smallIconId = UiUtils.getSmallResourceForCategory(category);

        // Call setups ignore the category icon: mic mode 0 (push-to-talk panel) gets the PTT icon,
        // any other mode the phone icon.
        if (alert instanceof UspCallSetup) {
            boolean isMicPanelMode = ((UspCallSetup) alert).getMicMode() == 0;
            smallIconId = isMicPanelMode ? R.drawable.ic_alerts_ptt : R.drawable.phone_big_dark;
        }
        final RemoteViews remoteViews = createAlertRemoteView(alert, isAllowedToActOnLockscreen);
        final String unknown = getContext().getString(R.string.notification_unknown_desc);
        // The colour name for id 0 is the fallback used in the accessibility description when the
        // alert has no indication.
        String indicationColor = UiUtils.getColorNameById(0);

        if (alert.hasIndication()) {
            indicationColor = UiUtils.getColorNameById(alert.getIndication().getColour());
        }

        int alertNotificationId = NotificationIds.getFromAlertId(alert.getUniqueId());
        RemoteViews collapsedViews;
        // Below API 33 (TIRAMISU) a separate layout variant is used; createAlertRemoteView makes
        // the same split for the expanded layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            collapsedViews = new RemoteViews(context.getPackageName(), R.layout.view_alert_notification_collapsed_layout_android10);
        } else {
            collapsedViews = new RemoteViews(context.getPackageName(), R.layout.view_alert_notification_collapsed_layout);
        }
        // isCollapsed true lets initializeImOrConfirmationRemoteView adjust the title padding for
        // this layout.
        fillRemoteViewWithBasicDataFromPaging(alert, collapsedViews, true);

        builder.setSmallIcon(smallIconId).setCustomContentView(collapsedViews);
        builder.setGroup(STUB_GROUP);
        builder.setCustomBigContentView(remoteViews);
        Notification notification = builder.build();

        String notificationId = String.valueOf(alertNotificationId);
        String messageTypeDesc = context.getString(R.string.notification_type_alert_desc);
        // The description uses the category from the tag, even when an icon reference chose the
        // icon.
        String categoryTag = AlertCategory.getTagFromId(alert.getCategoryFromTag());
        String contentDescription = SystemTrayNotificationUtils.buildContentDescription(context, messageTypeDesc, notificationId, categoryTag,
                unknown, indicationColor);

        NotificationDecorationHelper.setContentDescription(notification, contentDescription);

        // Only priority 1 gets the alarm-style background; priorities 2 to 4 share the
        // high-priority icon but not this background.
        if (alert.getPriority() == 1) {
            NotificationDecorationHelper.setPrioAlarmBackground(notification);
        }
        return notification;
    }

    private RemoteViews createAlertRemoteView(UspPaging alert, boolean isAllowedToActOnLockscreen) {
        Context context = getContext();
        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_system_alert_notification_android10);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_system_alert_notification);
        }
        fillRemoteViewWithBasicDataFromPaging(alert, remoteViews, false);

        // Acting is allowed when the device is unlocked, or when locked with lockscreen
        // permission; e.g. locked with the flag false leaves all buttons hidden.
        boolean isAllowedToAct = !KeyguardManagerUtils.isDeviceLocked(getContext()) || isAllowedToActOnLockscreen;

        // Request state 1 shows the progress spinner, 2 shows the error box, and any other value
        // hides both.
        if (alert.getRequestState() == 1) {
            remoteViews.setViewVisibility(R.id.progress_bar_container, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.error_container, View.GONE);
        } else if (alert.getRequestState() == 2) {
            remoteViews.setViewVisibility(R.id.progress_bar_container, View.GONE);
            remoteViews.setViewVisibility(R.id.error_container, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.progress_bar_container, View.GONE);
            remoteViews.setViewVisibility(R.id.error_container, View.GONE);
        }

        int notificationId = NotificationIds.getFromAlertId(alert.getUniqueId());
        // The confirm button in the error box dismisses the error for this alert, addressed by its
        // notification id as a string.
        remoteViews.setOnClickPendingIntent(R.id.confirm_button, dismissErrorPendingIntent(alert, String.valueOf(notificationId)));

        // On API 33 and 34 only, the large icon is hidden and cleared; other versions show the
        // category's large icon. This runs after fillRemoteViewWithBasicDataFromPaging, so it
        // replaces any icon set there, including the call-setup icon.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            remoteViews.setViewVisibility(R.id.iconImageView, View.INVISIBLE);
            remoteViews.setImageViewResource(R.id.iconImageView, 0);
        } else {
            int category = alert.hasIconRef() ? alert.getIconRef() : alert.getCategoryFromTag();
            int largeIconId = UiUtils.getLargeResourceForCategory(category);
            remoteViews.setImageViewResource(R.id.iconImageView, largeIconId);
        }

        initializeRemoteViewActionButtons(remoteViews, alert, isAllowedToAct);

        return remoteViews;
    }

    private PendingIntent dismissErrorPendingIntent(UspPaging paging, String notificationId) {
        Intent intent = MedicViewIntents.createOnDismissErrorIntent(paging, notificationId);
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent whose Intent
        // matches by Intent.filterEquals is cancelled and replaced, so extras are fresh; the
        // factory methods below do the same except the IM service branch.
        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;

        return PendingIntent.getService(getContext(), 0, intent, flags);
    }

    /**
     * Fills what collapsed and expanded layouts share: title, body and icons through the per-type
     * helper, then the status badge, timestamp and attachment indicators.
     */
    private void fillRemoteViewWithBasicDataFromPaging(UspPaging alert, RemoteViews remoteView, boolean isCollapsed) {
        if (alert instanceof UspCallSetup) {
            initializeCallSetupRemoteView((UspCallSetup) alert, remoteView);
        } else {
            initializeImOrConfirmationRemoteView(alert, remoteView, isCollapsed);
        }

        // State -1 hides the badge; states 1 to 3 show a coloured badge, and any other value
        // leaves the badge as the layout defines it.
        if (-1 != alert.getState()) {
            switch (alert.getState()) {
                case 1:
                    remoteView.setTextViewText(R.id.status, getContext().getResources().getString(R.string.confirmation_accepted));
                    remoteView.setInt(R.id.status, "setBackgroundResource", R.drawable.status_green_background);
                    remoteView.setTextColor(R.id.status, getContext().getResources().getColor(R.color.standard_button_text, null));
                    remoteView.setViewVisibility(R.id.status, View.VISIBLE);
                    break;
                case 2:
                    // Reason 1 reads as accepted by someone else; any other reason is shown as
                    // redirected.
                    if (1 == alert.getStateReason()) {
                        remoteView.setTextViewText(R.id.status, getContext().getResources().getString(R.string.accepted_by_other));
                    } else {
                        remoteView.setTextViewText(R.id.status, getContext().getResources().getString(R.string.redirected));
                    }
                    remoteView.setInt(R.id.status, "setBackgroundResource", R.drawable.status_grey_background);
                    remoteView.setTextColor(R.id.status,
                            getContext().getResources().getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
                    remoteView.setViewVisibility(R.id.status, View.VISIBLE);
                    break;
                case 3:
                    remoteView.setTextViewText(R.id.status, getContext().getResources().getString(R.string.completed));
                    remoteView.setInt(R.id.status, "setBackgroundResource", R.drawable.status_grey_background);
                    remoteView.setTextColor(R.id.status,
                            getContext().getResources().getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
                    remoteView.setViewVisibility(R.id.status, View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            remoteView.setViewVisibility(R.id.status, View.GONE);
        }
        // The raw timestamp goes to the view's setTime method, so the view does its own
        // formatting.
        remoteView.setLong(R.id.time_stamp, "setTime", alert.getTimeStamp());

        // Only IM alerts with an image attachment show the attachment icon and label; every other
        // alert hides both.
        int visibility = (alert instanceof UspIm && UiUtils.hasImageAttachment((UspIm) alert)) ? View.VISIBLE : View.GONE;
        remoteView.setInt(R.id.remote_attachment_icon, "setVisibility", visibility);
        remoteView.setInt(R.id.attachment, "setVisibility", visibility);
    }

    /**
     * Hides every button holder and the read button first, so a disallowed action leaves none;
     * otherwise exactly one configurator, picked by the first matching alert type, is called to
     * fill its controls with this object as factory.
     */
    private void initializeRemoteViewActionButtons(RemoteViews remoteView, UspPaging alert, boolean isAllowedToAct) {
        remoteView.setViewVisibility(R.id.view_call_setup_holder, View.GONE);
        remoteView.setViewVisibility(R.id.view_confirmation_holder, View.GONE);
        remoteView.setViewVisibility(R.id.view_im_holder, View.GONE);
        remoteView.setViewVisibility(R.id.read_button, View.GONE);

        if (!isAllowedToAct) {
            return;
        }

        Context context = getContext();

        if (alert instanceof UspIm) {
            UspIm imAlert = (UspIm) alert;
            ImRemoteViewConfigurator.configure(remoteView, imAlert, ImOptionsToButtonIndexMapper.getFromUspIm(imAlert), this, this, context);
        } else if (alert instanceof UspCallSetup) {
            boolean isOngoingCall = getIntent().getBooleanExtra(EXTRA_IS_ONGOING_CALL, false);
            CallSetupRemoteViewConfigurator.configure(remoteView, (UspCallSetup) alert, context.getResources(), isOngoingCall, this);
        } else if (alert instanceof UspConfirmation) {
            ConfirmationRemoteViewConfigurator.configure(remoteView, (UspConfirmation) alert, this);
        } else {
            PagingRemoteViewConfigurator.configure(remoteView, alert, this);
        }

    }

    /**
     * Used for every type other than call setup, including plain pagings.
     */
    private void initializeImOrConfirmationRemoteView(UspPaging alert, RemoteViews remoteView, boolean isCollapsed) {
        // A missing subject leaves the title INVISIBLE so it keeps its space, whereas a missing
        // body below is GONE and collapses.
        if (!alert.hasSubject()) {
            remoteView.setViewVisibility(R.id.titleTextView, View.INVISIBLE);
        } else {
            if (alert.hasPatientData()) {
                // With patient data the literal placeholder {PatientData} is stripped, e.g. "Bed 4
                // {PatientData}" becomes "Bed 4 "; body and call-setup texts are stripped the same
                // way.
                String title = alert.getSubject().replace("{PatientData}", "");
                remoteView.setTextViewText(R.id.titleTextView, title);
                remoteView.setViewVisibility(R.id.titleTextView, View.VISIBLE);
            } else {
                remoteView.setTextViewText(R.id.titleTextView, alert.getSubject());
                remoteView.setViewVisibility(R.id.titleTextView, View.VISIBLE);
            }
        }

        if (!alert.hasBody()) {
            remoteView.setViewVisibility(R.id.bodyTextView, View.GONE);
        } else {
            if (alert.hasPatientData()) {
                String body = alert.getBody().replace("{PatientData}", "");
                remoteView.setTextViewText(R.id.bodyTextView, body);
                remoteView.setViewVisibility(R.id.bodyTextView, View.VISIBLE);
            } else {
                remoteView.setTextViewText(R.id.bodyTextView, alert.getBody());
                remoteView.setViewVisibility(R.id.bodyTextView, View.VISIBLE);
            }
        }

        // On API 33 and 34 the icon is hidden, and the collapsed title loses its start padding as
        // no icon sits beside it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            remoteView.setViewVisibility(R.id.iconImageView, View.INVISIBLE);
            remoteView.setImageViewResource(R.id.iconImageView, 0);
            if (isCollapsed) {
                remoteView.setViewPadding(R.id.titleTextView, 0, 0, 0, 0);
            }
        } else {
            int category = alert.hasIconRef() ? alert.getIconRef() : alert.getCategoryFromTag();
            int largeIconId = UiUtils.getLargeResourceForCategory(category);
            remoteView.setImageViewResource(R.id.iconImageView, largeIconId);
            // API 33 and 34 took the branch above, so this holds only from API 35; the collapsed
            // title is indented by the category image size plus padding_4, e.g. 40 px + 4 px gives
            // 44 px.
            if (isCollapsed && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                int startPadding = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.notification_category_image_size) +
                        getContext().getResources().getDimensionPixelSize(com.ralvenex.uniteoneappexperiencelibrary.R.dimen.padding_4);
                remoteView.setViewPadding(R.id.titleTextView, startPadding, 0, 0, 0);
            }
        }

        if (alert.hasIndication()) {
            // Change color bar
            remoteView.setInt(R.id.color_bar, "setBackgroundColor", UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(alert.getIndication().getColour()));
        }

        // Priority maps to icon and tint: 1 to 4 high, 5 to 7 medium, 8 and 9 low, using
        // indication colours 1, 4 and 6; any other priority keeps color 0 and the layout's icon
        // but still tints the background.
        int color = 0;
        if (alert.hasPriority()) {
            switch (alert.getPriority()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    remoteView.setImageViewResource(R.id.iconPrioView, R.drawable.ic_prio_high_notification);
                    color = UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(1);
                    break;

                case 5:
                case 6:
                case 7:
                    remoteView.setImageViewResource(R.id.iconPrioView, R.drawable.ic_prio_medium);
                    color = UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(4);
                    break;

                case 8:
                case 9:
                    remoteView.setImageViewResource(R.id.iconPrioView, R.drawable.ic_prio_low);
                    color = UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(6);
                    break;

                default:
                    break;
            }
            // The low-priority background drawable is recoloured into a bitmap for every priority,
            // so one shape serves all three levels.
            Bitmap newBitmapDrawable = ImageUtils.changeBitmapColor(getContext(), R.drawable.priority_low_background, color);
            remoteView.setBitmap(R.id.prioBackground, "setImageBitmap", newBitmapDrawable);
        } else {
            // Without a priority the untinted low icon and background are used.
            remoteView.setImageViewResource(R.id.iconPrioView, R.drawable.ic_prio_low);
            remoteView.setImageViewResource(R.id.prioBackground, R.drawable.priority_low_background);
        }

    }

    private void initializeCallSetupRemoteView(UspCallSetup callSetup, RemoteViews remoteView) {
        // Mic mode 0 is the push-to-talk panel, selecting the push-to-talk invite text and PTT
        // icon; any other mode gets the call invite and phone icon.
        boolean isMicPanelMode = callSetup.getMicMode() == 0;
        String invite = isMicPanelMode ? getContext().getResources().getString(R.string.push_to_talk_invite) :
                getContext().getResources().getString(R.string.call_invite);
        // With patient data the title is the subject minus the placeholder; otherwise it is the
        // fixed invite text.
        if (callSetup.hasPatientData()) {
            String title = callSetup.getSubject().replace("{PatientData}", "");
            remoteView.setTextViewText(R.id.titleTextView, title);
        } else {
            remoteView.setTextViewText(R.id.titleTextView, invite);
        }
        int icon = isMicPanelMode ? R.drawable.ic_alerts_ptt : R.drawable.phone_big_dark;
        remoteView.setImageViewResource(R.id.iconImageView, icon);
        if (callSetup.hasDisplayText()) {
            if (callSetup.hasPatientData()) {
                String header = callSetup.getDisplayText().replace("{PatientData}", "");
                remoteView.setTextViewText(R.id.bodyTextView, header);
                remoteView.setViewVisibility(R.id.bodyTextView, View.VISIBLE);
            } else {
                remoteView.setTextViewText(R.id.bodyTextView, callSetup.getDisplayText());
                remoteView.setViewVisibility(R.id.bodyTextView, View.VISIBLE);
            }
        } else {
            remoteView.setViewVisibility(R.id.bodyTextView, View.GONE);
        }
    }

    /**
     * Three outcomes: an option with an image opens via the application's
     * MessagingViewDisplayHelper (null if the app lacks it); an option needing user input, or any
     * confirm, launches an activity; everything else goes to a service.
     */
    @Override
    public PendingIntent createPendingIntentFromImOption(UspIm alert, UspImOption option, boolean confirm, boolean closeAlert,
            String notificationId) {
        if (option != null && option.hasImage()) {
            if (getContext().getApplicationContext() instanceof MessagingViewDisplayHelper) {
                return ((MessagingViewDisplayHelper) getContext().getApplicationContext()).createOpenImagePendingIntent(alert, option);
            } else {
                Trace.error("Medic view application has to implement MessagingViewDisplayHelper.");
                return null;
            }
        } else if (option != null && option.hasPromptForUserInput() || confirm) {
            Intent onOptionIntent = MedicViewIntents
                    .createOnOptionImSelectedIntentForActivity(alert, option, confirm, closeAlert, notificationId);

            int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;

            return PendingIntent.getActivity(getContext(), 0, onOptionIntent, flags);
        } else {
            Intent onOptionIntent = MedicViewIntents.createOnOptionImSelectedIntent(alert, option, confirm, closeAlert, notificationId);

            // The current time cast to int gives a request code that usually differs per call, so
            // separate options keep separate PendingIntents.
            int requestCode = (int) System.currentTimeMillis();
            return PendingIntent.getService(getContext(), requestCode, onOptionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
    }

    @Override
    public PendingIntent createPendingIntentFromConfirmation(UspConfirmation alert, boolean confirm, String notificationId) {
        Intent onConfirmationIntent = MedicViewIntents.createOnConfirmationIntent(alert, confirm, notificationId);

        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;

        return PendingIntent.getService(getContext(), 0, onConfirmationIntent, flags);
    }

    @Override
    public PendingIntent createPendingIntentFromCallSetup(UspCallSetup alert, int buttonId, boolean startCall, String notificationId) {
        // Starting a call launches an activity, while other call-setup buttons go to a service.
        if (startCall) {
            Intent onOptionIntent = MedicViewIntents.createOnCallSetupIntentForActivity(alert, buttonId, notificationId);

            int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;

            return PendingIntent.getActivity(getContext(), 0, onOptionIntent, flags);
        } else {
            Intent onCallSetup = MedicViewIntents.createOnCallSetupIntent(alert, buttonId, notificationId);
            return PendingIntent.getService(getContext(), 0, onCallSetup, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
    }

    @Override
    public PendingIntent createPendingIntentFromUspPaging(UspPaging alert, String notificationId) {
        // Builds the read action for plain pagings, delivered to a service.
        Intent onOptionIntent = MedicViewIntents.createOnPagingReadIntent(alert, notificationId);
        return PendingIntent.getService(getContext(), 0, onOptionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
