/*
 * Builds the handle for an activated critical alarm session, whose close asks the MDA service to
 * end that same session.
 */
package com.zenvovo.imda.sdk.notifications;

import android.content.Context;

import com.zenvovo.imda.sdk.client.MdaClientManager;

import java.util.UUID;

/**
 * Makes the session object for an activated critical alarm session.
 */
public final class MdaCriticalAlarmSessionFactory {

    private MdaCriticalAlarmSessionFactory() {
    }

    public static IMdaCriticalAlarmSession create(final UUID sessionUuid, final Context context) {
        // The lambda is close(): each invocation gets the client manager for the context and runs
        // a new closeCriticalAlarmSession call for sessionUuid.
        return () -> MdaClientManager.getInstance(context)
                .call(client -> client.closeCriticalAlarmSession(sessionUuid))
                .run();
    }
}
