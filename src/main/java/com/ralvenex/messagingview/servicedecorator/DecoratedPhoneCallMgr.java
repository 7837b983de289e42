/*
 * Extends the phone-call manager interface with four methods declared without @Override, for the
 * ongoing call, active and ringing checks, and the setup id. The methods that are declared again
 * carry no throws clause, so implementations may not throw checked exceptions from them.
 */
package com.ralvenex.messagingview.servicedecorator;

import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCall;

import java.util.List;

public interface DecoratedPhoneCallMgr extends IPhoneCallMgr
{
   public PhoneCall getOngoingCall();

   public boolean hasActiveCall();
   
   public boolean hasRingingCall();

   public long getOngoingCallSetupUniqueId();

   @Override
   public List<PhoneCall> getCurrentCalls();

   @Override
   public boolean sendDtmf(int index, String keyValue);

   @Override
   public boolean showCallActivity(int index);

   @Override
   public boolean answerCall(int index);

   @Override
   public boolean endCall(int index);

   @Override
   public int getCallState(int index);

   @Override
   public void registerListener(IPhoneCallListener listener);

   @Override
   public void unregisterListener(IPhoneCallListener listener);
}
