package com.ralvenex.messagingview.views;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;

import java.util.Locale;

/**
 * This class is to configure {@link ConfirmationView} located inside
 * {@link android.widget.RemoteViews} during message notification.
 */
public final class ConfirmationRemoteViewConfigurator {

    private ConfirmationRemoteViewConfigurator() {
    }

    /**
     * Configures layout of {@link ConfirmationView} according to arguments
     *
     * @param views        remote view to modify
     * @param confirmation confirmation object
     * @param factory      access to confirmation pending intent
     */
    public static void configure(@NonNull RemoteViews views,
                                 @NonNull UspConfirmation confirmation, ConfirmationPendingIntentFactory factory) {
        views.setViewVisibility(R.id.view_confirmation_holder, View.VISIBLE);

        // Reject starts hidden and is shown only when the confirmation offers it; accept is always
        // shown.
        views.setViewVisibility(R.id.button_accept, View.VISIBLE);
        views.setViewVisibility(R.id.button_reject, View.GONE);

        // The id encodes message and choice, e.g. unique id 42 gives "42_true" for accept and
        // "42_false" for reject, so the two intents differ. Digits follow the default locale.
        String uniqueId = String.format(Locale.getDefault(), "%d_%b",confirmation.getUniqueId(),true);
        // The factory must be non-null, since accept always calls it.
        views.setOnClickPendingIntent(R.id.button_accept,
                factory.createPendingIntentFromConfirmation(confirmation, true, uniqueId));

        if (confirmation.hasRejectOption()) {
            views.setViewVisibility(R.id.button_reject, View.VISIBLE);
            uniqueId = String.format(Locale.getDefault(), "%d_%b", confirmation.getUniqueId(), false);
            views.setOnClickPendingIntent(R.id.button_reject,
                    factory.createPendingIntentFromConfirmation(confirmation, false, uniqueId));
        }
    }

    /**
     * Should be implemented by factory which is responsible for creating of
     * intents for buttons of
     * {@link ConfirmationView}
     */
    public interface ConfirmationPendingIntentFactory {

        /**
         * Default request code for creating pending intents
         */
        int DEFAULT_REQUEST_CODE = 0;

        /**
         * Event to send on button press
         *
         * @param uspConfirmation Confirmation data from D-Station
         * @param isAccept        True if it was accept button
         * @param uniqueId        Id of intent
         * @return Event data
         */
        PendingIntent createPendingIntentFromConfirmation(@NonNull UspConfirmation uspConfirmation, boolean isAccept, String uniqueId);
    }
}
