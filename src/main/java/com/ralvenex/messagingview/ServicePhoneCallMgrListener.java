package com.ralvenex.messagingview;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.PhoneCall;

/**
 * Handles events from phone call service for notification bar.
 */
public class ServicePhoneCallMgrListener implements IPhoneCallListener
{
    /**
     * Message codes for ListenerHandler. Any other code is ignored.
     */
    static final int MESSAGE_INCOMING_CALL = 100;
    static final int MESSAGE_CALL_STATE_CHANGED_OR_ENDED = 101;

    private Handler mHandler;

    private static class ListenerHandler extends Handler
    {
        private static final String LOG_TAG = ServicePhoneCallMgrListener.class.getSimpleName() + "$"
                                              + ListenerHandler.class.getSimpleName();
        private NotificationBar mNotificationBar;
        private DecoratedPhoneCallMgr mDecoratedPhoneCallMgr;

        /**
         * All messages to this handler will be posted on the main thread.
         */
        ListenerHandler(NotificationBar notificationBar, DecoratedPhoneCallMgr decoratedPhoneMgr)
        {
            super(Looper.getMainLooper());
            mNotificationBar = notificationBar;
            mDecoratedPhoneCallMgr = decoratedPhoneMgr;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Any exception is logged and swallowed so it cannot propagate out of the main looper.
            try {
                onHandleMessage(msg);
            } catch (Exception e) {
                Trace.exception(e, "%s - Uncaught exception in handler", LOG_TAG);
            }
        }

        private void onHandleMessage(Message msg)
        {
            // Get all presence states except those for calls (2 and 4).
            int newState = mNotificationBar.getState() & 0xf9;

            // The state is rebuilt from the current one on each message, so call bits come only
            // from this message. The 0xf9 mask also clears every bit above 0x80.
            switch (msg.what) {
                // An incoming call adds 2 without asking the call manager.
                case MESSAGE_INCOMING_CALL:
                    // Update phone presence state of notification bar.
                    newState = NotificationBar.State.add(newState, 2);
                    mNotificationBar.updateState(newState);
                    break;
                // An active call wins over ringing: active adds 2 and 4, ringing adds only 2, and
                // no call leaves both cleared.
                case MESSAGE_CALL_STATE_CHANGED_OR_ENDED:
                    // Update phone presence state of notification bar.
                    if (mDecoratedPhoneCallMgr.hasActiveCall()) {
                        newState = NotificationBar.State
                                           .add(newState, 2, 4);
                        mNotificationBar.updateState(newState);
                    }
                    else if (mDecoratedPhoneCallMgr.hasRingingCall()) {
                        newState = NotificationBar.State.add(newState, 2);
                        mNotificationBar.updateState(newState);
                    }
                    else {
                        mNotificationBar.updateState(newState);
                        if (mNotificationBar.isOverLockScreen()) {
                            // No call left - dismiss if over lock screen.
                            mNotificationBar.dismissNotification();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Constructs a new IPhoneCall Listener
     * @param notificationBar Notification bar representing state of UNITE Mobile.
     * @param phoneCallMgr Phone call manager to receive call information from.
     */
    public ServicePhoneCallMgrListener(NotificationBar notificationBar, DecoratedPhoneCallMgr phoneCallMgr)
    {
        // Callbacks may arrive on binder threads. Forwarding them as messages makes all state
        // updates run in order on the main thread.
        mHandler = new ListenerHandler(notificationBar, phoneCallMgr);
    }

    @Override
    public IBinder asBinder()
    {
        return null;
    }

    @Override
    public void onIncomingCall(final PhoneCall phoneCall) throws RemoteException
    {
        mHandler.sendEmptyMessage(MESSAGE_INCOMING_CALL);
    }

    @Override
    public void onOutgoingCall(final PhoneCall phoneCall) throws RemoteException
    {
        // Notification view is not updated for outgoing calls.
    }

    @Override
    public void onCallerInfo(int callId, String number) throws RemoteException
    {
        // Notification view is not updated for caller info state.
    }

    @Override
    public void onStateChanged(final int callId, final int state) throws RemoteException
    {
        // State changes and call end share one message. The handler then asks the call manager for
        // the current state.
        mHandler.sendEmptyMessage(MESSAGE_CALL_STATE_CHANGED_OR_ENDED);
    }

    @Override
    public void onEnded(final int callId, final int state) throws RemoteException
    {
        mHandler.sendEmptyMessage(MESSAGE_CALL_STATE_CHANGED_OR_ENDED);
    }
}
