package com.ralvenex.messagemgr;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.application.Trace;

/**
 * Static helpers and the action and extra names used to talk to the MessageMgr service; the class
 * cannot be instantiated.
 */
public final class MessageMgrIntents {

    /** The key used for the unique id of a paging message. Provided via intents */
    static final String EXTRA_UNIQUE_ID = "com.ralvenex.messagemgr.UniqueId";

    /** The action used to send the "docked"-event to MessageMgr.
     * This action is used as an implementation detail of {@link #sendDeviceDocked(Context, ComponentResolver)}.
     */
    static final String ACTION_DOCKED = "com.ralvenex.messagemgr.action.DOCKED";

    /**
     * The action to mark a message as read in the message store.
     */
    static final String ACTION_MARK_MESSAGE_READ =
            "com.ralvenex.messagemgr.action.MARK_MESSAGE_READ";

    /**
     * This action is broadcasted when a message was deleted remotely.
     */
    public static final String ACTION_MESSAGE_REMOTELY_DELETED =
        "com.ralvenex.messagemgr.action.MESSAGE_REMOTELY_DELETED";

    /** TTL timer alarm intent */
    static final String ACTION_TTL_TIMER_ALARM = "com.ralvenex.messagemgr.action.TTL_TIMER_ALARM";


    private MessageMgrIntents() {}

    /**
     * Send docked event to MessageMgr.
     * @param context context
     * @param resolver Message mgr component
     */
    static void sendDeviceDocked(Context context, ComponentResolver resolver) {

        // A null context or resolver drops the event with only a log entry; nothing is thrown.
        if (context == null) {
            Trace.error("Context missing in intent API call.");
            return;
        }

        if (resolver == null) {
            Trace.warning("Can't send device docked. No ComponentResolver supplied.");
            return;
        }

        Intent intent = new Intent(ACTION_DOCKED);
        // The explicit class name from the resolver makes startService target exactly that
        // component.
        intent.setClassName(resolver.getComponentPackage(), resolver.getComponentClassName());
        context.startService(intent);
    }

    /**
     * Notify MessageMgr to mark a message as read.
     * @param context Context
     * @param resolver the component
     * @param uniqueId Unique id of the message that was displayed
     */
    public static void markMessageIsRead(Context context, ComponentResolver resolver, long uniqueId) {

        if (context == null) {
            Trace.error("Context missing in intent API call.");
            return;
        }
        if (resolver == null) {
            Trace.warning("Can't mark message as read. No ComponentResolver supplied.");
            return;
        }

        Intent intent = new Intent(ACTION_MARK_MESSAGE_READ);
        intent.setClassName(resolver.getComponentPackage(), resolver.getComponentClassName());
        // Stored as a long under EXTRA_UNIQUE_ID, the same key getUniqueIdFrom reads.
        intent.putExtra(EXTRA_UNIQUE_ID, uniqueId);
        context.startService(intent);
    }

    /**
     * Given the intent, this method returns the unique id of a paging that is related to the call.
     * @param intent intent containing the id
     * @return the unique id of a paging, else zero.
     */
    public static long getUniqueIdFrom(Intent intent) {
        // A null intent and a missing extra both yield 0, so 0 means "no id".
        if (intent == null) {
            return 0;
        }
        return intent.getLongExtra(MessageMgrIntents.EXTRA_UNIQUE_ID, 0);
    }

    /**
     * Send message remotely deleted event as broadcast.
     * It is implementation detail that this methods uses a broadcast.
     * @param context context
     * @param uniqueId unique id of deleted message.
     */
    static void broadcastMessageRemotelyDeleted(Context context, long uniqueId) {
        // Unlike the other helpers, this has no null check; context must be non-null. No component
        // is set, so every receiver registered for the action gets it.
        Intent intent = new Intent(ACTION_MESSAGE_REMOTELY_DELETED);
        intent.putExtra(EXTRA_UNIQUE_ID, uniqueId);
        context.sendBroadcast(intent);
    }
}
