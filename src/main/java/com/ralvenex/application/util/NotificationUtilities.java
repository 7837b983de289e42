package com.ralvenex.application.util;

import android.app.Notification;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Bundles up functionality for Notification related utility functions.
 */
public final class NotificationUtilities {

    private NotificationUtilities() {
        // Prevent instances of this class
    }

    /**
     * Annotates <code>builder</code> such that its notifications will be identified as notifications of category
     * <code>type</code>.
     *
     * @param builder the {@link Notification.Builder} to annotate.
     * @param type    the type with which notifications should be labelled.
     */
    public static void setNotificationTypeIn(final Notification.Builder builder, final String type) {
        Bundle bundle = new Bundle();
        bundle.putString(NotificationKeys.NOTIFICATION_TYPE, type);
        // addExtras merges into the builder's existing extras, so the type and the heads-up flag
        // can both be set on one builder without overwriting each other.
        builder.addExtras(bundle);
    }

    /**
     * Annotates <code>builder</code> such that its notifications will be identified heads up/not heads up specified by
     * <code>isHeadsUp</code>.
     *
     * @param builder  the {@link Notification.Builder} to annotate.
     * @param isHeadsUp true if the notifications is heads up, false otherwise
     */
    public static void setIsNotificationHeadsUpIn(final Notification.Builder builder, final boolean isHeadsUp) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(NotificationKeys.IS_HEADS_UP, isHeadsUp);
        builder.addExtras(bundle);
    }

    /**
     * Checks if the provided <code>notification</code> is of a particular category based on the provided <code>type</code>.
     *
     * @param notification the notification to test.
     * @param type         the type to match.
     * @return <code>true</code> if <code>notification</code> has been labelled with <code>type</code>, <code>false</code>
     * if not.
     */
    public static boolean isNotificationOfType(final Notification notification, final String type) {
        Bundle extras = notification.extras;
        if (extras != null) {
            // TextUtils.equals treats two nulls as equal, so a null type matches a notification
            // whose extras carry no type.
            return TextUtils.equals(type, extras.getString(NotificationKeys.NOTIFICATION_TYPE));
        }
        return false;
    }

    /**
     * Checks if the provided <code>notification</code> has been labelled as heads up.
     *
     * @param notification the notification to test.
     * @return <code>true</code> if <code>notification</code> has been labelled as heads up, <code>false</code>
     * if not.
     */
    public static boolean isHeadsupNotification(final Notification notification) {
        Bundle extras = notification.extras;
        if (extras != null) {
            // getBoolean returns false when the key is absent, so unlabelled notifications count
            // as not heads up.
            return (extras.getBoolean(NotificationKeys.IS_HEADS_UP));
        }
        return false;
    }

    /**
     * Bundles up keys to use for setting and testing of notification meta data.
     *
     * Keys are prefixed with 'com.ralvenex.myco.*'.
     */
    private static class NotificationKeys {
        /**
         * Namespaced so they do not collide with other extras on the same notification. Private,
         * so only this class writes and reads them.
         */
        private static final String NOTIFICATION_TYPE = "com.ralvenex.myco.notification.type";
        private static final String IS_HEADS_UP = "com.ralvenex.myco.notification.is_heads_up";
    }

    /**
     * Bundles up converstation notification types.
     *
     * Supported conversation types are:<br>
     * • alarm<br>
     * • conversation<br>
     */
    public static class NotificationType {
        public static final String ALARM = "alarm";
        public static final String CONVERSATION = "conversation";
    }
}
