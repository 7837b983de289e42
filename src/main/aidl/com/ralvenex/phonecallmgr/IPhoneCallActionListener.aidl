package com.ralvenex.phonecallmgr;

oneway interface IPhoneCallActionListener {
    void onAudioStateChanged(int callId);
    void onDtmfStateChanged(int callId, int dtmfState, String waitingDialString);
    void onCallCapabilitiesChanged(int callId, int capabilities);
    void onHoldCallFailed(int callId);
    void onTransferCallFailed(int callId);
}
