package com.ralvenex.messagemgr;

oneway interface IMessageMgrChangeReadStatusCallback {
    void onChangeReadStatus();
}
