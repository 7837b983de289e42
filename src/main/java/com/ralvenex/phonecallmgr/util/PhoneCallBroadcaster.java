/*
 * Pushes call events to every remote listener held in an Android RemoteCallbackList, with one
 * static method per event kind. Five methods notify IPhoneCallListener (outgoing call, incoming
 * call, state change, end, caller info) and five notify IPhoneCallActionListener (audio, DTMF,
 * capabilities, hold failure, transfer failure). Every method follows the same steps: lock the
 * list, call beginBroadcast, call each item from the highest index down, then call
 * finishBroadcast. Only the two new-call reports send the whole PhoneCall; the others send the
 * call id plus one value taken from the call.
 */
package com.ralvenex.phonecallmgr.util;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ralvenex.phonecallmgr.IPhoneCallActionListener;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.PhoneCall;

//==================================================================================================

public final class PhoneCallBroadcaster {

    //- Constructor ---------------------------------------------------------------------------------

    private PhoneCallBroadcaster() {
    }

    //- Methods -------------------------------------------------------------------------------------

    public static void reportOutgoingCall(final RemoteCallbackList<IPhoneCallListener> listeners,
                                          final PhoneCall call) {
        // Locking on the list keeps broadcasts from different threads apart. RemoteCallbackList
        // allows only one beginBroadcast/finishBroadcast pair to be open at a time, and a second
        // beginBroadcast before finishBroadcast throws IllegalStateException.
        synchronized (listeners) {
            // beginBroadcast takes a snapshot of the registered callbacks and returns how many
            // there are. Items are then fetched by index from that snapshot, so registrations made
            // during the loop do not affect it.
            int n = listeners.beginBroadcast();
            // Counts down so each index from n-1 to 0 is visited once. With three listeners the
            // order is 2, 1, 0. An empty list returns 0, and the loop body never runs.
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallListener l = listeners.getBroadcastItem(n);
                    // Listeners get the full PhoneCall here, so they receive every field of the
                    // new call at once.
                    l.onOutgoingCall(call);
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            // Must run after every beginBroadcast to release the snapshot. It sits inside the
            // synchronized block so that the next broadcast on this list cannot start before it.
            listeners.finishBroadcast();
        }
    }

    /**
     * Same steps as reportOutgoingCall, but invokes onIncomingCall with the full PhoneCall.
     */
    public static void reportIncomingCall(final RemoteCallbackList<IPhoneCallListener> listeners,
                                          final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallListener l = listeners.getBroadcastItem(n);
                    l.onIncomingCall(call);
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Sends only the call id and the value of getState(), not the PhoneCall object.
     */
    public static void reportCallStateChanged(final RemoteCallbackList<IPhoneCallListener> listeners,
                                              final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallListener l = listeners.getBroadcastItem(n);
                    l.onStateChanged(call.getId(), call.getState());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Delivers the call id together with getDisconnectCause(), read from the same PhoneCall for
     * each listener.
     */
    public static void reportCallEnded(final RemoteCallbackList<IPhoneCallListener> listeners,
                                       final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallListener l = listeners.getBroadcastItem(n);
                    l.onEnded(call.getId(), call.getDisconnectCause());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Sends the call id with getCallerInfo(), which listeners receive as a single string.
     */
    public static void reportCallerInfo(final RemoteCallbackList<IPhoneCallListener> listeners,
                                        final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallListener l = listeners.getBroadcastItem(n);
                    l.onCallerInfo(call.getId(), call.getCallerInfo());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Action-listener reports work on a separate RemoteCallbackList of IPhoneCallActionListener.
     * The lock taken here is therefore independent of the one used for call listeners.
     */
    public static void reportAudioStateChanged(final RemoteCallbackList<IPhoneCallActionListener> listeners,
                                               final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallActionListener l = listeners.getBroadcastItem(n);
                    l.onAudioStateChanged(call.getId());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * dtmfState comes from the caller, not from the PhoneCall. The waiting dial string is read
     * from the call each time a listener is notified.
     */
    public static void reportDtmfStateChanged(final RemoteCallbackList<IPhoneCallActionListener> listeners,
                                              final PhoneCall call,
                                              final int dtmfState) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallActionListener l = listeners.getBroadcastItem(n);
                    l.onDtmfStateChanged(call.getId(), dtmfState, call.getWaitingDialString());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Passes the capabilities value from getCapabilities() together with the call id.
     */
    public static void reportCallCapabilitiesChanged(final RemoteCallbackList<IPhoneCallActionListener> listeners,
                                                     final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallActionListener l = listeners.getBroadcastItem(n);
                    l.onCallCapabilitiesChanged(call.getId(), call.getCapabilities());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Only the call id is delivered; the failure itself is signalled by which callback is invoked.
     */
    public static void reportHoldFailed(final RemoteCallbackList<IPhoneCallActionListener> listeners,
                                        final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallActionListener l = listeners.getBroadcastItem(n);
                    l.onHoldCallFailed(call.getId());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Like reportHoldFailed, this sends only the id and relies on the callback name to signal the
     * transfer failure.
     */
    public static void reportTransferFailed(final RemoteCallbackList<IPhoneCallActionListener> listeners,
                                            final PhoneCall call) {
        synchronized (listeners) {
            int n = listeners.beginBroadcast();
            while (n > 0) {
                n--;
                try {
                    final IPhoneCallActionListener l = listeners.getBroadcastItem(n);
                    l.onTransferCallFailed(call.getId());
                } catch (RemoteException e) {
                    //- The RemoteCallbackList take care of removing the dead object
                }
            }
            listeners.finishBroadcast();
        }
    }
}
