/*
 * Exposes a bound phone-call manager service through a local object with the same operations that
 * never throws RemoteException. Each operation fetches the current inner service from the base
 * class and returns a fallback of null, 0 or false when that service is missing or the remote call
 * fails, logging either case. On bind, one listener stub is registered with the remote service.
 * That stub fans each callback out to the locally registered listeners, and it is unregistered
 * from the service on unbind. The decorated object and the stub are built once per decorator, so
 * local registrations are not cleared by unbinding.
 */
package com.ralvenex.messagingview.servicedecorator;

import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapper;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class PhoneCallMgrDecorator extends ServiceDecorator<IPhoneCallMgr, DecoratedPhoneCallMgr>
{
    /**
     * The single decorated instance: it is handed out by getDecoratedService and it also owns the
     * listener stub. Register and unregister on the remote side therefore always pass the same
     * object.
     */
    private final DecoratedService mDecoratedService;

    public PhoneCallMgrDecorator(final BindingWrapper<IPhoneCallMgr> aBindingWrapper)
    {
        super(aBindingWrapper);
        // handleServiceBound and handleServiceUnbind dereference this field, so it has to be
        // assigned before any bound callback reaches this decorator.
        mDecoratedService = new DecoratedService(this);
    }

    @Override
    protected void handleServiceBound(final IPhoneCallMgr aService)
    {
        // super runs first: it stores the inner service and tells the decorated-service listener.
        // By the time the remote listener is registered, the decorated methods already reach the
        // service.
        super.handleServiceBound(aService);
        if (aService != null) {
            try {
                aService.registerListener(mDecoratedService.getPhoneCallListener());
            }
            catch (final RemoteException e) {
                // A failed registration is only logged. The binding stays up, so calls still work,
                // but local listeners receive no callbacks.
                Trace.exception(e, "Failed to register PhoneCallMgr listener");
            }
        }
    }

    @Override
    protected void handleServiceUnbind(final IPhoneCallMgr aService)
    {
        // The base class keeps the inner service until handleServiceUnbound, so the decorated
        // service is still usable while its listener handles onUnbind.
        super.handleServiceUnbind(aService);
        if (aService != null) {
            try {
                aService.unregisterListener(mDecoratedService.getPhoneCallListener());
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to unregister PhoneCallMgr listener");
            }
        }
    }

    @Override
    public DecoratedPhoneCallMgr getDecoratedService()
    {
        return mDecoratedService;
    }


    private static final class DecoratedService implements DecoratedPhoneCallMgr
    {
        private final PhoneCallListenerWrapper mPhoneCallListenerWrapper;

        private final PhoneCallMgrDecorator mDecorator;

        DecoratedService(final PhoneCallMgrDecorator aDecorator)
        {
            mDecorator = aDecorator;
            mPhoneCallListenerWrapper = new PhoneCallListenerWrapper();
        }

        @Override
        public IBinder asBinder()
        {
            // No binder backs this object; it is only meant to be called within the same process.
            return null;
        }

        @Override
        public void registerListener(final IPhoneCallListener aListener)
        {
            // The listener joins the local fan-out set, not the remote service. It hears events
            // only while the stub is registered with a bound service.
            mPhoneCallListenerWrapper.addWrappedPhoneCallListener(aListener);
        }

        @Override
        public void unregisterListener(final IPhoneCallListener aListener)
        {
            mPhoneCallListenerWrapper.removeWrappedPhoneCallListener(aListener);
        }

        @Override
        public List<PhoneCall> getCurrentCalls()
        {
            final List<PhoneCall> aCurrentCalls;
            // The remote list is returned unchanged. Null means unbound or a RemoteException,
            // which a caller cannot tell apart from a null list sent by the service.
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed to get current calls using PhoneCallMgr. PhoneCallMgr service was"
                        + " null.");
                return null;
            }
            try {
                aCurrentCalls = pIPhoneCallMgr.getCurrentCalls();
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to get current calls using PhoneCallMgr.");
                return null;
            }
            return aCurrentCalls;
        }

        @Override
        public int getCallState(final int aCallId)
        {
            final int aCallState;
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed to get call state using PhoneCallMgr. PhoneCallMgr service was"
                        + " null.");
                // 0 is the fallback when unbound or on failure, and it is also the state that
                // getOngoingCall skips.
                return 0;
            }
            try {
                aCallState = pIPhoneCallMgr.getCallState(aCallId);
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to get call state using PhoneCallMgr.");
                return 0;
            }
            return aCallState;
        }

        @Override
        public boolean answerCall(final int aCallId)
        {
            final boolean isCallAnswered;
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed to answer phone call using PhoneCallMgr. PhoneCallMgr service was"
                        + " null.");
                // false here looks the same to the caller as the service refusing to answer.
                return false;
            }
            try {
                isCallAnswered = pIPhoneCallMgr.answerCall(aCallId);
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to answer phone call using PhoneCallMgr.");
                return false;
            }
            return isCallAnswered;
        }

        @Override
        public boolean endCall(final int aCallId)
        {
            final boolean isCallEnded;
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed ending call using PhoneCallMgr. PhoneCallMgr service was null.");
                return false;
            }
            try {
                isCallEnded = pIPhoneCallMgr.endCall(aCallId);
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed ending call using PhoneCallMgr.");
                return false;
            }
            return isCallEnded;
        }

        @Override
        public boolean sendDtmf(final int aCallId, final String aDtmf)
        {
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed to send dtmf using PhoneCallMgr. PhoneCallMgr service was null.");
                return false;
            }
            try {
                // This returns straight from inside the try block, with the same false fallback as
                // the other actions.
                return pIPhoneCallMgr.sendDtmf(aCallId, aDtmf);
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to send dtmf using PhoneCallMgr.");
                return false;
            }
        }

        @Override
        public boolean showCallActivity(final int aCallId)
        {
            final boolean isCallActivityShown;
            final IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed to show call activity using PhoneCallMgr. PhoneCallMgr service"
                        + " was null.");
                return false;
            }
            try {
                isCallActivityShown = pIPhoneCallMgr.showCallActivity(aCallId);
            }
            catch (final RemoteException e) {
                Trace.exception(e, "Failed to show call activity using PhoneCallMgr.");
                return false;
            }
            return isCallActivityShown;
        }

        @Override
        public long getOngoingCallSetupUniqueId()
        {
            // The result stays 0 when there is no ongoing call or when that call carries no USP
            // call setup.
            long resultId = 0;
            PhoneCall activeCall = getOngoingCall();
            if (activeCall != null) {
                if (activeCall.hasUspCallSetup()) {
                    resultId = activeCall.getUspCallSetup().getUniqueId();
                }
            }
            return resultId;
        }

        @Override
        public PhoneCall getOngoingCall()
        {
            // Example: states [3, 4, 1] return the state-1 call; [4, 3, 5] return the state-3
            // call; [4, 5] return the state-4 call; [0] and an empty list return null.
            PhoneCall activeCall = null;
            IPhoneCallMgr pIPhoneCallMgr = mDecorator.getInnerService();
            if (pIPhoneCallMgr == null) {
                Trace.warning("Failed getting calls from PhoneCallMgr. PhoneCallMgr service was null.");
                return null;
            }
            try {
                List<PhoneCall> currentCalls = pIPhoneCallMgr.getCurrentCalls();
                if (currentCalls == null) {
                    return null;
                }
                for (PhoneCall call : currentCalls) {
                    int callState = call.getState();
                    // Calls in state 0 are ignored
                    if (callState == 0) {
                        continue;
                    }
                    // A call in state 1 or 2 is returned right away
                    if (callState == 1 || callState == 2) {
                        return call;
                    }
                    // Otherwise the first call is kept, unless a call in state 3 follows
                    if (activeCall == null) {
                        activeCall = call;
                    }
                    if (callState == 3) {
                        activeCall = call;
                    }
                }
            }
            catch (RemoteException e) {
                // After a failure the method falls through and returns whatever had been chosen,
                // which is null if the list was never fetched.
                Trace.exception(e, "Failed getting calls from PhoneCallMgr.");
            }
            return activeCall;
        }

        @Override
        public boolean hasActiveCall()
        {
            // Only state 3 counts, so a call in state 1 or 2 makes this false even though
            // getOngoingCall would return that call.
            return hasCallInState(3);
        }

        @Override
        public boolean hasRingingCall()
        {
            return hasCallInState(1);
        }

        private boolean hasCallInState(final int aCallState)
        {
            // This goes through getCurrentCalls, so an unbound service or a failed call reads as
            // "no call in that state".
            List<PhoneCall> currentCalls = getCurrentCalls();
            if (currentCalls == null) {
                return false;
            }
            for (PhoneCall call : currentCalls) {
                if (aCallState == call.getState()) {
                    return true;
                }
            }
            return false;
        }

        IPhoneCallListener getPhoneCallListener()
        {
            // The decorator uses this stub to register and unregister with the remote service.
            return mPhoneCallListenerWrapper;
        }
    }


    /**
     * The binder stub given to the remote service, which relays each callback to every listener in
     * its local set.
     */
    private static final class PhoneCallListenerWrapper extends IPhoneCallListener.Stub
    {
        private Set<IPhoneCallListener> mWrappedPhoneCallListenerRefs;

        PhoneCallListenerWrapper()
        {
            // The weak keys mean the set does not keep listeners alive, so a listener that is
            // garbage-collected drops out without being unregistered. Adding the same listener
            // twice keeps one entry.
            mWrappedPhoneCallListenerRefs = Collections.synchronizedSet(Collections.newSetFromMap(
                    new WeakHashMap<IPhoneCallListener, Boolean>()));
        }

        @Override
        public void onIncomingCall(final PhoneCall aCall) throws RemoteException
        {
            // The loop runs over a copy, so a listener may register or unregister during a
            // callback. A RemoteException from one listener skips the ones after it and reaches
            // the remote caller.
            for (final IPhoneCallListener pIPhoneCallListener : getListenersSnapshot()) {
                pIPhoneCallListener.onIncomingCall(aCall);
            }
        }

        @Override
        public void onOutgoingCall(final PhoneCall aCall) throws RemoteException
        {
            for (final IPhoneCallListener pIPhoneCallListener : getListenersSnapshot()) {
                pIPhoneCallListener.onOutgoingCall(aCall);
            }
        }

        @Override
        public void onStateChanged(final int aCallId, final int aCallState) throws RemoteException
        {
            for (final IPhoneCallListener pIPhoneCallListener : getListenersSnapshot()) {
                pIPhoneCallListener.onStateChanged(aCallId, aCallState);
            }
        }

        @Override
        public void onEnded(final int aCallId, final int aCallEndReason) throws RemoteException
        {
            for (final IPhoneCallListener pIPhoneCallListener : getListenersSnapshot()) {
                pIPhoneCallListener.onEnded(aCallId, aCallEndReason);
            }
        }

        @Override
        public void onCallerInfo(final int aCallId, final String aCallerInfo) throws RemoteException
        {
            for (final IPhoneCallListener pIPhoneCallListener : getListenersSnapshot()) {
                pIPhoneCallListener.onCallerInfo(aCallId, aCallerInfo);
            }
        }

        void addWrappedPhoneCallListener(final IPhoneCallListener aListener)
        {
            mWrappedPhoneCallListenerRefs.add(aListener);
        }

        void removeWrappedPhoneCallListener(final IPhoneCallListener aListener)
        {
            mWrappedPhoneCallListenerRefs.remove(aListener);
        }

        private List<IPhoneCallListener> getListenersSnapshot()
        {
            // Copying walks the synchronized set, which must be done while holding the set's own
            // lock.
            synchronized (mWrappedPhoneCallListenerRefs) {
                return new ArrayList<IPhoneCallListener>(mWrappedPhoneCallListenerRefs);
            }
        }
    }
}
