package com.zenvovo.imda.sdk.aidl;

import android.os.Bundle;
import com.zenvovo.imda.sdk.aidl.IMdaEventCallback;

interface IMdaIdentityService {
    long getServerApiVersion();
    void subscribeForMdaEvents(IMdaEventCallback callback);
    void unsubscribeFromMdaEvents(IMdaEventCallback callback);
    long getMdaState();
    Map getUserIdentity();
    long getUserCredentials(in List<String> fields, inout Map credentials);
    long getUserCredentialsBundle(in List<String> fields, out Bundle result);
    long checkCanSetUserCredentials();
    long setUserCredentials(in Map credentials);
    long openCriticalAlarmSession(out Bundle result);
    long activateCriticalAlarmSession(String sessionUuid);
    long closeCriticalAlarmSession(String sessionUuid);
    void log(int severityId, String message);
    long handleExternalEvent(long eventId);
}
