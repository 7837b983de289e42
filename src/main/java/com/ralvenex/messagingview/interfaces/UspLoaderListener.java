/*
 * Receives the resulting list of UspPagingEntry items along with the android.content Loader that
 * produced it.
 */
package com.ralvenex.messagingview.interfaces;

import android.content.Loader;

import com.ralvenex.messagingview.utils.UspPagingEntry;

import java.util.List;

public interface UspLoaderListener {
    public void onLoadedAlerts(Loader<List<UspPagingEntry>> listLoader, List<UspPagingEntry> uspPagingEntries);
}
