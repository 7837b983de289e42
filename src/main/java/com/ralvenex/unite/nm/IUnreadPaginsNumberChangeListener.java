/*
 * Callback that receives new counts of unread alerts and conversations.
 */
package com.ralvenex.unite.nm;

public interface IUnreadPaginsNumberChangeListener {
    public void onPagingsNumberChanged(int numberOfUnreadAlerts, int numberOfConversations);

}
