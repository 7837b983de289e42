/*
 * Reports a changed count of unhandled events.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnUnhandledEventsListener {
    void onChange(int numOfUnhandledEvents);
}
