package com.zenvovo.imda.sdk.notifications;

/**
 * An activated critical alarm session of the MDA service.
 */
public interface IMdaCriticalAlarmSession {
    /**
     * Closes the session on the MDA service.
     */
    void close();
}
