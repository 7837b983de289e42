package com.zenvovo.imda.sdk.client.callbacks;

import com.zenvovo.imda.sdk.common.MdaEvent;

/**
 * Receives MDA events on the main thread.
 */
public interface IMdaEventsListener {
    void onEvent(MdaEvent event);
}
