package com.zenvovo.imda.sdk.aidl;

interface IMdaEventCallback {
    void onEvent(int id);
}
