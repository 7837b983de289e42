package com.ralvenex.messagingview.views;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.Locale;

/**
 * Configures {@link RemoteViews} for pagings.
 */
public final class PagingRemoteViewConfigurator {

    private PagingRemoteViewConfigurator() {
    }

    /**
     * Interface for a {@link PendingIntent} factory to create a {@link PendingIntent} from a given
     * {@link UspPaging} object and a corresponding action identifier.
     */
    public interface PagingPendingIntentFactory {
        /**
         * The default request code.
         */
        public static final int DEFAULT_REQUEST_CODE = 0;

        /**
         * The action string distinguishes what the intent is for. configure builds it per paging.
         */
        public PendingIntent createPendingIntentFromUspPaging(final UspPaging uspPaging, final String action);
    }

    /**
     * Configures a {@link RemoteViews} for a given {@link UspPaging}
     * The required {@link PendingIntent} is created by the {@link PagingPendingIntentFactory}.
     *
     * @param remoteViews       the RemoteViews on which the paging RemoteView is based on
     * @param paging          the paging to base the remote view on
     * @param pendingIntentFactory the factory to produce the required PendingIntent
     */
    public static void configure(final RemoteViews remoteViews, final UspPaging paging,
            final PagingPendingIntentFactory pendingIntentFactory) {
        // Configure read button
        remoteViews.setViewVisibility(R.id.read_button, View.VISIBLE);
        // The paging id makes the action distinct per paging; uniqueId 42 gives "42_was_read".
        String action = String.format(Locale.getDefault(), "%d_%s", paging.getUniqueId(), "was_read");
        PendingIntent pendingIntent = pendingIntentFactory.createPendingIntentFromUspPaging(paging, action);
        remoteViews.setOnClickPendingIntent(R.id.read_button, pendingIntent);
    }
}
