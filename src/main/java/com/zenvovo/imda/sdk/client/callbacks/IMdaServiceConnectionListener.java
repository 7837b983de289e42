package com.zenvovo.imda.sdk.client.callbacks;

import com.zenvovo.imda.sdk.common.MdaSdkResult;

/**
 * Connection state of an MDA client; called on the main thread.
 */
public interface IMdaServiceConnectionListener {
    void onConnected();

    void onConnectionFailed(MdaSdkResult mdaSdkResult);

    void onDisconnected();
}
