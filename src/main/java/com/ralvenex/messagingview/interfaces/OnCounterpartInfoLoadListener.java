/*
 * Callbacks for loading counterpart info: one call per loaded Counterpart, plus completion or
 * cancellation.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.messagingview.Counterpart;

public interface OnCounterpartInfoLoadListener {
    void onCounterpartInfoLoadCancelled();

    void onCounterpartInfoLoadCompleted();

    void onCounterpartLoaded(Counterpart counterpart);
}
