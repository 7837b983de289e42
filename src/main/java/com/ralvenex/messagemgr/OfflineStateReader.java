package com.ralvenex.messagemgr;

/**
 * This interface is provided by applications and serves to allow the MessageMgr to evaluate the
 * offline state of the device.
 */
interface OfflineStateReader {

    /**
     * Whether the device shall be considered offline.
     * @return True if offline else False
     */
    boolean isDeviceOffline();

}
