package com.ralvenex.messagemgr;

/**
 * By extending this interface the implementer can be notified of events that shall be reported/saved for
 * later report or to be sent to a server.
 */
public interface PersistentStatistics {

    /** A send conversation message was successfully delivered.*/
    String SEND_CONVERSATION_ACK_COUNT = "send.conv.ack";

    /** A send conversation message could not be delivered.*/
    String SEND_CONVERSATION_FAILURE_COUNT = "send.conv.failure";

    /**
     * Method used by internal components to signal measurable events.
     * The implementor may decide to persist this counter or just read it e.g. by debugging.
     * It's up to the implementor.
     *
     * @param counterName Identifies the counter that will be updated. aka the interesting event
     *                    that has been observed by this code.
     */
    void incrementCounter(String counterName);
}
