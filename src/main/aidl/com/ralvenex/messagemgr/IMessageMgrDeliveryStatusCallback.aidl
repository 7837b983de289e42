package com.ralvenex.messagemgr;

oneway interface IMessageMgrDeliveryStatusCallback {
    void onDeliveryStatus(int status, int uspId);
    void onUniqueIdAssigned(long uniqueId);
}
