package com.zenvovo.imda.sdk.notifications;

import android.content.Context;
import android.content.Intent;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.util.UUID;

/**
 * Ties the critical alarm session opened for an activity's start (its id is the
 * {@link MdaSdk#EXTRA_CRITICAL_ALARM_SESSION_ID} extra) to the activity: activated when the
 * activity starts, closed when it finishes or is destroyed. Does nothing without a session id.
 */
public class MdaCriticalAlarmActivityDelegate {

    private final Context mContext;
    private IMdaCriticalAlarmSession mSession;

    public MdaCriticalAlarmActivityDelegate(final Context context) {
        mContext = context;
    }

    public void onStart(final Intent intent) {
        final UUID sessionUuid = (UUID) intent.getSerializableExtra(MdaSdk.EXTRA_CRITICAL_ALARM_SESSION_ID);
        if (sessionUuid == null || mSession != null) {
            return;
        }
        MdaClientManager.getInstance(mContext)
                .call(client -> mSession = client.activateCriticalAlarmSession(sessionUuid))
                .onFailure(result -> MdaSdkLogger.e("Failed to activate Critical Alarm session. Error: " + result.name()))
                .run();
    }

    public void onFinish() {
        close();
    }

    public void onDestroy() {
        close();
    }

    private void close() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }
}
