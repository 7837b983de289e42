package com.ralvenex.messagingview.views;

import android.app.PendingIntent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

import java.util.Locale;

/**
 * This class is to configure {@link CallSetupView} located inside
 * {@link android.widget.RemoteViews} during message notification.
 */
public final class CallSetupRemoteViewConfigurator {

    /**
     * Static helper only; it is never instantiated.
     */
    private CallSetupRemoteViewConfigurator() {
        // do nothing
    }

    /**
     * Sets data to call setup view
     *
     * @param remoteViews  remoteViews containing call setup view
     * @param uspCallSetup call setup message which is processed by this view
     * @param resources    resources
     * @param ongoing      true if call setup is ongoing call, false otherwise
     * @param factory      factory to create pending intents
     */
    public static void configure(RemoteViews remoteViews,
                                 UspCallSetup uspCallSetup, Resources resources, boolean ongoing,
                                 CallSetupPendingIntentFactory factory) {
        // Any null here logs and returns with remoteViews untouched. The factory must be non-null,
        // since every path below calls it.
        if (uspCallSetup == null || remoteViews == null || resources == null) {
            Trace.error("Method was called with illegal arguments");
            return;
        }

        // The holder is shown whenever the arguments are valid, whatever the call setup state.
        remoteViews.setViewVisibility(R.id.view_call_setup_holder,
                View.VISIBLE);

        remoteViews.setViewVisibility(R.id.button_a, View.VISIBLE);
        remoteViews.setTextColor(R.id.a_text_view,
                resources.getColor(R.color.text_gray));

        // Button B starts hidden and is shown only in the non-ongoing branch. Both labels get the
        // same gray in every state.
        remoteViews.setViewVisibility(R.id.button_b, View.GONE);
        remoteViews.setTextColor(R.id.b_text_view,
                resources.getColor(R.color.text_gray));

        // An ongoing call gets only button A. Every button A intent is created as positive and
        // every button B intent as negative.
        if (ongoing) {
            // can show message only
            remoteViews.setTextViewText(R.id.a_text_view,
                    resources.getText(R.string.button_ongoing));
            remoteViews.setOnClickPendingIntent(
                    R.id.button_a,
                    factory.createPendingIntentFromCallSetup(uspCallSetup,
                            R.string.button_ongoing, true,
                            getIntentUniqueId(uspCallSetup, R.string.button_ongoing))
            );
        } else {
            // we can rejoin, accept or join and close
            // depending on fields in uspCallSetup
            remoteViews.setViewVisibility(R.id.button_b, View.VISIBLE);

            // Read takes priority over a requested response, so a read message gets rejoin/close
            // even when a response is requested.
            if (uspCallSetup.isRead()) {
                remoteViews.setTextViewText(R.id.a_text_view,
                        resources.getText(R.string.button_rejoin));
                remoteViews.setOnClickPendingIntent(
                        R.id.button_a,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_rejoin, true,
                                getIntentUniqueId(uspCallSetup, R.string.button_rejoin))
                );

                remoteViews.setTextViewText(R.id.b_text_view,
                        resources.getText(R.string.button_close));
                remoteViews.setOnClickPendingIntent(
                        R.id.button_b,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_close, false,
                                getIntentUniqueId(uspCallSetup, R.string.button_close))
                );
            } else if (uspCallSetup.isCallResponseRequested()) {
                remoteViews.setTextViewText(R.id.a_text_view,
                        resources.getText(R.string.button_accept));
                remoteViews.setOnClickPendingIntent(
                        R.id.button_a,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_accept, true,
                                getIntentUniqueId(uspCallSetup, R.string.button_accept))
                );

                // Accept and reject also show icons next to their labels.
                remoteViews.setViewVisibility(R.id.a_accept_image_view,
                        View.VISIBLE);

                remoteViews.setTextViewText(R.id.b_text_view,
                        resources.getText(R.string.button_reject));
                remoteViews.setViewVisibility(R.id.b_reject_image_view,
                        View.VISIBLE);
                remoteViews.setOnClickPendingIntent(
                        R.id.button_b,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_reject, false,
                                getIntentUniqueId(uspCallSetup, R.string.button_reject))
                );
            } else {
                remoteViews.setTextViewText(R.id.a_text_view,
                        resources.getText(R.string.button_join));
                remoteViews.setOnClickPendingIntent(
                        R.id.button_a,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_join, true,
                                getIntentUniqueId(uspCallSetup, R.string.button_join))
                );

                remoteViews.setTextViewText(R.id.b_text_view,
                        resources.getText(R.string.button_close));
                remoteViews.setOnClickPendingIntent(
                        R.id.button_b,
                        factory.createPendingIntentFromCallSetup(uspCallSetup,
                                R.string.button_close, false,
                                getIntentUniqueId(uspCallSetup, R.string.button_close))
                );
            }
        }
    }

    /**
     * Builds one id per message and button, e.g. unique id 42 with resource id 7 gives "42_7", so
     * each button of each message passes a different string to the factory. Digits follow the
     * default locale.
     */
    static String getIntentUniqueId(UspCallSetup uspCallSetup, int buttonResource) {
        return String.format(Locale.getDefault(), "%d_%d", uspCallSetup.getUniqueId(), buttonResource);
    }

    /**
     * Should be implemented by factory which is responsible for creating of
     * intents for buttons of Call Setup View.
     */
    public interface CallSetupPendingIntentFactory {

        /**
         * Default request code for creating pending intents
         */
        int DEFAULT_REQUEST_CODE = 0;

        /***
         * Creates button click event
         *
         * @param uspCallSetup Call setup object
         * @param buttonId     Id of the button
         * @param positive     A or B button is pressed
         * @param uniqueId     Id of intent
         * @return pending intent
         */
        PendingIntent createPendingIntentFromCallSetup(
                UspCallSetup uspCallSetup, int buttonId, boolean positive, String uniqueId);
    }
}
