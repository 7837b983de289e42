package com.ralvenex.phonecallmgr;

import com.ralvenex.phonecallmgr.IPhoneCallActionListener;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.PhoneCall;

interface IPhoneCallController {
    void registerListener(IPhoneCallListener listener);
    void unregisterListener(IPhoneCallListener listener);
    void registerActionListener(IPhoneCallActionListener listener);
    void unregisterActionListener(IPhoneCallActionListener listener);
    List<PhoneCall> getCurrentCalls();
    List<PhoneCall> getEndedCalls();
    int getCallState(int callId);
    boolean answerCall(int callId);
    boolean endCall(int callId);
    boolean sendDtmf(int callId, String dialString);
    boolean showCallActivity(int callId);
    boolean holdCall(int callId);
    boolean retrieveCall(int callId);
    boolean startConference(int firstCallId, int secondCallId);
    boolean transferTo(int callId, String phoneNumber);
    boolean transfer(int heldCallId, int activeCallId);
    boolean sendWaitingDialString(int callId);
}
