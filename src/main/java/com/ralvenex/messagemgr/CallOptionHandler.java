/*
 * Carries out the call part of a selected Im option: starting a call to given digits, waiting for
 * digits to arrive in an Im update, sending DTMF into the running call, and ending that call while
 * sending configured response data. Binder, broadcast and telephony callbacks and the queue
 * methods post messages to a Handler on its own thread, and onHandleMessage passes each one to an
 * onHandle method that reads and writes mState, mSelectedCallOptions and mImCall. start must run
 * before events are queued, because every queue method drops its event while mHandler is null.
 * dispose stops that thread and releases the service binding and the listeners. Call progress
 * comes from the bound phone call manager, with TelephonyManager call states as a second source.
 */
package com.ralvenex.messagemgr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ralvenex.application.Trace;
import com.ralvenex.myco.ptt.PttCall;
import com.ralvenex.myco.telephony.Dtmf;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCall;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImOptionCall;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Runs Im call options as a state machine on a dedicated "ImOptionCall" thread. Binder and
 * receiver callbacks post messages to that thread, and every onHandle method runs there.
 */
public class CallOptionHandler implements Handler.Callback, ServiceConnection, OutgoingCallEventReceiver.Delegate,
        CallOptionPhoneCaller {
    /**
     * Bound to the ImOptionCall thread's looper. It is null before start and after dispose, and
     * every queue method checks that to drop events.
     */
    private Handler mHandler;
    /**
     * Used on API 31 and later, while the field below is used on older versions; only one of the
     * two is set by registerTelephonyStateListener, and both null means no listener is registered.
     */
    private CallOptionHandlerCallStateListener callOptionTelephonyCallback;
    private CallOptionHandlerPhoneCallStateListener callOptionHandlerPhoneCallStateListener;
    /**
     * The option being carried out, or null when none. Its mUniqueImId decides whether a new
     * selection comes from the same Im or from another one.
     */
    private ImOptionCallData mSelectedCallOptions;
    /**
     * Set only on the handler thread by onHandlePhoneCallMgrConnected. It is null before
     * connection, after a lost connection, or when registering the listener failed.
     */
    private IPhoneCallMgr mPhoneCallMgr;
    /**
     * Holds one of the State values and starts at IDLE (0). It is written on the handler thread,
     * except by start, dispose and setState.
     */
    private int mState;
    /**
     * Matched by id against ended and state-changed events. It is set from the call manager's
     * outgoing call, or built with a random id on an off-hook report.
     */
    private PhoneCall mImCall;      // Im option call
    private final Context mContext;
    /**
     * Cleared by dispose, and start does not set it again, so no response data is sent after
     * dispose.
     */
    private CallOptionResponseSender mResponseSender;
    /**
     * Obtained in registerTelephonyStateListener. endCurrentCall also uses it on the path for
     * versions before API 28.
     */
    private TelephonyManager telephonyManager;

    /**
     * Writes the selection directly from the caller's thread, without going through the handler.
     */
    public void setSelectedCallOptions(ImOptionCallData selectedCallOptions) {
        mSelectedCallOptions = selectedCallOptions;
    }

    public ImOptionCallData getSelectedCallOptions() {
        return mSelectedCallOptions;
    }

    /**
     * Supplies the resolver for binding, the call intent action and the legacy pause flag;
     * setConfiguration can replace it.
     */
    private MessageMgrConfiguration mConfiguration;
    private final OutgoingCallEventReceiver mOutgoingCallEventReceiver;
    /**
     * Starts the calls in onHandleExecuteCallOptionInIdle. It is this instance by default and can
     * be replaced through setPhoneCaller.
     */
    private CallOptionPhoneCaller mCaller = this;

    // Call option states

    public static final class State
    {
        /**
         * Plain int constants rather than an enum; these numbers are what mState holds and what
         * toString turns into log text.
         */
        public static final int IDLE                            = 0;
        public static final int BINDING                         = 1;
        public static final int DISCONNECTING                   = 2;
        public static final int WAITING_FOR_DIGITS              = 3;
        public static final int WAITING_FOR_CALL_SETUP          = 4;
        public static final int IN_CALL                         = 5;
        public static final int WAITING_FOR_SELECT_PHONE_ACCOUNT= 6;


        /**
         * Unknown values fall back to the number itself, so 9 gives "9".
         */
        public static String toString(int state)
        {

            switch (state)
            {
                case IDLE:
                    return "Idle";

                case BINDING:
                    return "Binding";

                case DISCONNECTING:
                    return "Disconnecting";

                case WAITING_FOR_DIGITS:
                    return "Waiting for digits";

                case WAITING_FOR_CALL_SETUP:
                    return "Waiting for call setup";

                case IN_CALL:
                    return "In call";

                case WAITING_FOR_SELECT_PHONE_ACCOUNT:
                    return "Waiting for select phone account";

                default:
                    return Integer.toString(state);
            }
        }
    }

    /**
     * Only stores its arguments and creates the receiver. No thread, listener or service binding
     * exists until start runs.
     */
    public CallOptionHandler(Context context, MessageMgrConfiguration config, CallOptionResponseSender responseSender)
    {
        mContext = context;
        mResponseSender = responseSender;
        mConfiguration = config;
        mOutgoingCallEventReceiver = new OutgoingCallEventReceiver(context);
    }

    public void setConfiguration(MessageMgrConfiguration configuration)
    {
        mConfiguration = configuration;
    }

    /**
     * Synchronized with dispose. A second call returns at once while the handler exists, so
     * repeated starts create no second thread or binding.
     */
    public synchronized void start()
    {
        if (mHandler != null)
        {
            return;
        }

        HandlerThread thread = new HandlerThread("ImOptionCall", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        // The handler is created before the listener and the binding, so the callbacks they
        // trigger find mHandler set and are not dropped.
        mHandler = new Handler(thread.getLooper(), this);
        registerTelephonyStateListener();

        // The call manager reports calls and ends them; call options wait in BINDING until it is
        // connected.
        Intent intent = PhoneCallMgrIntents.createBindIntent(IPhoneCallMgr.class);
        // Without a resolver the bind intent keeps what createBindIntent put in it; with one, the
        // intent names an explicit package and class.
        PhoneCallMgrResolver resolver = mConfiguration.getPhoneCallMgrResolver();
        if (resolver != null)
        {
            intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
        }
        // When bindService returns false, mState keeps its value (IDLE at first). Options then run
        // without waiting for a connection, and no call manager is there to end active calls.
        if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE))
        {
            mState = State.BINDING;
        }
    }

    /**
     * The handler thread is stopped first, so no queued event runs while the manager, the binding
     * and the receivers are released.
     */
    public synchronized void dispose()
    {
        if (mHandler != null)
        {
            Looper l = mHandler.getLooper();

            try
            {
                // quit drops pending messages, including delayed timeouts and delayed call ends.
                // join waits for a message that is being handled to finish.
                l.quit();
                l.getThread().join();
            }
            catch (InterruptedException e)
            {
                // Ignore if interrupted
                mHandler = null;
            }

            mHandler = null;
        }

        if (mPhoneCallMgr != null)
        {
            try
            {
                // Failures while unregistering are treated as if the manager were already gone;
                // the reference is dropped either way.
                mPhoneCallMgr.unregisterListener(mPhoneCallListener);
                mPhoneCallMgr = null;
            }
            catch (RemoteException | IllegalArgumentException e)
            {
                mPhoneCallMgr = null;
            }
        }

        // unbindService throws IllegalArgumentException when no binding exists, for example when
        // bindService returned false in start.
        try
        {
            mContext.unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
            // Not bound
        }

        mOutgoingCallEventReceiver.unregister();
        // Reset so that a later start begins in IDLE with no selection.
        mSelectedCallOptions = null;
        mResponseSender = null;
        mState = State.IDLE;

        UniteAscomLogger.d("dispose CallOptionHandler");
        // Unregisters whichever listener type matches the API level, mirroring
        // registerTelephonyStateListener.
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callOptionTelephonyCallback != null) {
                    telephonyManager.unregisterTelephonyCallback(callOptionTelephonyCallback);
                }
            } else {
                telephonyManager.listen(callOptionHandlerPhoneCallStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * On API 31 and later, registration needs READ_PHONE_STATE. Without it both listener fields
     * stay null, so onHandlePhoneCallMgrConnected tries again when the call manager is lost.
     */
    private synchronized void registerTelephonyStateListener() {
        UniteAscomLogger.d("CallOptionHandler - registerTelephonyStateListener");
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    callOptionTelephonyCallback = new CallOptionHandlerCallStateListener();
                    // Callbacks run on the main executor and are passed on to the handler thread
                    // by handleCallState.
                    telephonyManager.registerTelephonyCallback(mContext.getMainExecutor(), callOptionTelephonyCallback);
                } else {
                    UniteAscomLogger.w("CallOptionHandler - Manifest.permission.READ_PHONE_STATE is not granted");
                }
            } else {
                callOptionHandlerPhoneCallStateListener = new CallOptionHandlerPhoneCallStateListener();
                telephonyManager.listen(callOptionHandlerPhoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.S)
    private class CallOptionHandlerCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            handleCallState(state);
        }
    }

    /**
     * Used before API 31; it receives only call state changes because it is registered with
     * LISTEN_CALL_STATE.
     */
    private class CallOptionHandlerPhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            handleCallState(state);
        }
    }

    /**
     * On API 31 and later this runs on the main executor; before that it runs on the listener's
     * looper. It queues the state to the handler thread, where mState and mImCall are written.
     */
    private void handleCallState(int state){
        // Copied to a local so the null check and the send use the same handler even if dispose
        // clears the field in between.
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(HANDLER_MESSAGE_TELEPHONY_CALL_STATE_CHANGED, state, 0).sendToTarget();
        }
    }

    /**
     * IDLE ends the tracked call using its own id, so onHandleCallEnded always matches it. Without
     * a tracked call IDLE changes nothing, so the report made on registration leaves BINDING
     * alone. RINGING is ignored.
     */
    private void onHandleTelephonyCallState(int state){
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (mImCall != null) {
                onHandleCallEnded(mImCall.getId());
            }
            UniteAscomLogger.d("CallOptionHandler", "callState == TelephonyManager.CALL_STATE_IDLE");
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Any off-hook report sets IN_CALL whatever the current state, and it replaces mImCall
            // with a new call whose id comes from Random, not from a call manager event. The
            // selected option is not run here.
            mState = State.IN_CALL;
            mImCall = new PhoneCall(new Random().nextInt(), 1, mState);
            UniteAscomLogger.d("CallOptionHandler", "callState == TelephonyManager.CALL_STATE_OFFHOOK");
        }
    }

    /**
     * Message what codes. Each maps to one onHandle method in onHandleMessage. Codes 6 to 8 are
     * delayed timeouts the handler sends to itself, and 11 comes from the telephony listeners.
     */
    private static final int HANDLER_MESSAGE_PHONE_CALL_MGR_CONNECTED  = 1;
    private static final int HANDLER_MESSAGE_IM_OPTION_SELECTED        = 2;
    private static final int HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED  = 3;
    private static final int HANDLER_MESSAGE_OUTGOING_PHONE_CALL       = 4;
    private static final int HANDLER_MESSAGE_PHONE_CALL_ENDED          = 5;
    private static final int HANDLER_MESSAGE_CALL_SETUP_TIMEOUT        = 6;
    private static final int HANDLER_MESSAGE_CALL_DISCONNECT_TIMEOUT   = 7;
    private static final int HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT   = 8;
    private static final int HANDLER_MESSAGE_IM_UPDATED                = 9;
    private static final int HANDLER_MESSAGE_NEW_OUTGOING_CALL     = 10;
    private static final int HANDLER_MESSAGE_TELEPHONY_CALL_STATE_CHANGED = 11;

    /**
     * Binder callbacks arrive on binder threads. Except for onIncomingCall they only queue events
     * for the handler thread, and onCallerInfo is ignored.
     */
    private final IPhoneCallListener mPhoneCallListener = new IPhoneCallListener.Stub() {

        @Override
        public void onCallerInfo(int callId, String number) throws RemoteException
        {
        }

        @Override
        public void onStateChanged(int callId, int state) throws RemoteException
        {
            queueEventCallStateChanged(callId, state);
        }

        @Override
        public void onOutgoingCall(PhoneCall call) throws RemoteException
        {
            queueEventOutgoingPhoneCall(call);
        }

        @Override
        public void onIncomingCall(PhoneCall call) throws RemoteException
        {
            // Decided on the binder thread from the current mState. While digits are awaited, each
            // incoming call is ended at once through the call manager; in any other state nothing
            // happens.
            if (State.WAITING_FOR_DIGITS == getState())
            {
                Trace.info("Waiting for CallConnDigitsReq - Incoming call will be rejected");
                IPhoneCallMgr phoneCallMgr = getPhoneCallMgr();
                if (phoneCallMgr != null)
                {
                    phoneCallMgr.endCall(call.getId());
                }
            }
        }

        @Override
        public void onEnded(int callId, int duration) throws RemoteException
        {
            queueEventCallEnded(callId);
        }
    };

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Trace.verbose("onServiceConnected: %s", name.toShortString());

        // When registering the listener fails, null is passed on, and
        // onHandlePhoneCallMgrConnected treats that like a lost connection and falls back to
        // TelephonyManager states.
        IPhoneCallMgr phoneCallMgr = IPhoneCallMgr.Stub.asInterface(service);

        try
        {
            phoneCallMgr.registerListener(mPhoneCallListener);
        }
        catch (RemoteException e)
        {
            Trace.exception(e, "Failed to register phone call listener");
            phoneCallMgr = null;
        }

        queueEventPhoneCallMgrConnected(phoneCallMgr);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Called when unexpectedly disconnected, never when unbindService is called

        Trace.verbose("onServiceDisconnected");
        // Null makes onHandlePhoneCallMgrConnected drop the manager and use TelephonyManager
        // instead, leaving mState as it is.
        queueEventPhoneCallMgrConnected(null);
    }

    /**
     * Ends the current call through TelecomManager on API 28 and later, given ANSWER_PHONE_CALLS;
     * on older versions it does nothing. Disconnect options use it when their Im started the last
     * option call.
     */
    private void rejectCall() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // Get an instance of the TelecomManager
                TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);

                if (telecomManager != null) {
                    if (mContext.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        Trace.warning("No ANSWER_PHONE_CALLS permission granted so we cannot end the call");
                        return;
                    }

                    // Use the TelecomManager to end the current call
                    telecomManager.endCall();
                }
                Trace.verbose("Call ended successfully.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.warning("End call exception message: " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean startCall(String numberForStartedCall, String prefix, String micMode) {
        if (TextUtils.isEmpty(numberForStartedCall))
        {
            return false;
        }

        final String networkType;

        // The prefix is added only on the GSM path. For digits 1234 with prefix 0, a registered
        // SIP stack dials 1234 and a device with telephony dials 01234. The network type is only
        // logged.
        if (sIsSipRegistered)
        {
            networkType = "SIP";
        }
        else if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            if (!TextUtils.isEmpty(prefix))
            {
                numberForStartedCall = prefix + numberForStartedCall;
            }

            networkType = "GSM";
        }
        else
        {
            networkType = "(no registration) SIP";
        }

        // Builds a tel: URI carrying the fragment "minimized"; only the intent in the non-PTT
        // branch uses it.
        Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, numberForStartedCall, "minimized");
        Trace.verbose("Calling %s - expecting a %s call.", numberForStartedCall, networkType);

        try
        {
            // Use PTT call if the Im call options mic mode is PTT. Else start the configured call action
            if (micMode != null && micMode.equalsIgnoreCase(PTT_MIC_MODE)) {
                PttCall pttCall = new PttCall(numberForStartedCall, 0, numberForStartedCall);
                pttCall.start(mContext);
            } else {
                Intent call = new Intent(mConfiguration.getCallAction(), uri);
                call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                call.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                mContext.startActivity(call);
            }

            // The exact string dialled, prefix included, is kept so onHandleNewOutgoingCall can
            // compare it with the outgoing call broadcast. mSelectedCallOptions is non-null here
            // because onHandleExecuteCallOptionInIdle checks it before calling.
            mSelectedCallOptions.mNumberForStartedCall = numberForStartedCall;
            // Makes onNewOutgoingCall receive outgoing call broadcasts. cancelCallSetup,
            // onHandleOutgoingPhoneCall and dispose unregister the receiver again.
            mOutgoingCallEventReceiver.register(this);
            return true;
        }
        catch (SecurityException e)
        {
            Trace.exception(e, "Failed to start call");
            return false;
        }
    }

    static final String PTT_MIC_MODE = "PTT";

    /**
     * Static, so it is shared by all instances and set through setSipRegistrationState from any
     * thread. startCall reads it to choose between SIP and GSM dialling.
     */
    private static boolean sIsSipRegistered;

    public static void setSipRegistrationState(boolean isRegistered) {
        Trace.verbose("SIP Registered: %b", isRegistered);
        sIsSipRegistered = isRegistered;
    }

    private static final Pattern LEGACY_DIAL_PAUSE_PATTERN = Pattern.compile("[pP]");

    /**
     * With legacy pause support, each p or P becomes the PhoneNumberUtils pause character, so
     * "123p4" is dialled as "123,4". Null or empty input is returned as it is.
     */
    private String toDialString(String call)
    {
        if (TextUtils.isEmpty(call))
        {
            return call;
        }

        return mConfiguration.supportLegacyDialPauseCharacters()
                ? LEGACY_DIAL_PAUSE_PATTERN.matcher(call).replaceAll(Character.toString(PhoneNumberUtils.PAUSE))
                : call;
    }

    /**
     * Timing estimates for DTMF playback before a type 4 call is ended;
     * onHandleExecuteCallOptionInCall adds them up into the delay.
     */
    private static final long TWO_SECONDS = 2000;
    private static final long DTMF_750_MILLISECONDS = 750;
    private static final long DTMF_2500_MILLISECONDS_FOR_PAUSE = 2500;

    /**
     * Setup waits 4000 ms after a call is started, disconnect waits 5000 ms after endCall
     * succeeded, and digit requests wait 15000 ms.
     */
    static final int CALL_SETUP_TIMEOUT_MS      = 1000 * 4;
    static final int CALL_DISCONNECT_TIMEOUT_MS = 1000 * 5;
    static final int WAIT_FOR_DIGITS_TIMEOUT_MS = 1000 * 15;

    /**
     * Built by queueActionImOptionSelected and then used only on the handler thread; the same
     * instance becomes mSelectedCallOptions.
     */
    static final class ImOptionCallData
    {
        long                mUniqueImId;            // Unique Im id
        long                mUniqueOptionId;        // Unique Im option id
        long                mSelectedOptionId;      // Id of the options in UspIm
        UspImOptionCall     mCallOptions;
        /**
         * Non-zero when response data is pending. It holds the unique id of the option that
         * carried the response data and is the flag checked before mResponseData is sent.
         */
        long                mResponseDataOptionId;
        String              mResponseData;
        String              mNumberForStartedCall;  // number dialled for the Im option call

        /**
         * Clears only the option part. The Im id, the selected option id and the response data
         * stay, so later updates and selections from the same Im are still matched to this
         * selection.
         */
        public void reset()
        {
            mUniqueOptionId = 0;
            mCallOptions = null;
        }
    }

    /**
     * Returns the machine to IDLE from any other state, dropping a pending digit timeout, the
     * option's call part and the expected number. The selection object stays, so its Im is still
     * recognised. A queued setup timeout is left in place, and onHandleCallSetupTimeout ignores it
     * outside WAITING_FOR_CALL_SETUP.
     */
    private void cancelCallSetup()
    {
        if (mState == State.IDLE)
        {
            return;
        }

        mHandler.removeMessages(HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT);

        if (mSelectedCallOptions != null)
        {
            mSelectedCallOptions.reset();
            mSelectedCallOptions.mNumberForStartedCall = null;
        }

        mOutgoingCallEventReceiver.unregister();
        mState = State.IDLE;
    }

    /**
     * Both states mean a call was started from an option and the call manager has not yet reported
     * it as an outgoing call.
     */
    private boolean isWaitingForOutgoingCall(){
        return State.WAITING_FOR_CALL_SETUP == mState || State.WAITING_FOR_SELECT_PHONE_ACCOUNT == mState;
    }
    private void onHandlePhoneCallMgrConnected(IPhoneCallMgr phoneCallMgr)
    {
        mPhoneCallMgr = phoneCallMgr;

        if (mPhoneCallMgr == null)
        {
            // Without the call manager, call state is followed through TelephonyManager instead.
            // A listener is registered only when none is registered yet.
            if (callOptionTelephonyCallback == null && callOptionHandlerPhoneCallStateListener == null)
            {
                registerTelephonyStateListener();
            }
            return;
        }

        // A newly connected manager always returns the machine to IDLE and runs any selection that
        // was queued while binding.
        mState = State.IDLE;

        if (mSelectedCallOptions != null)
        {
            onHandleExecuteCallOptionInIdle();
        }

    }

    /**
     * Only the first of the current calls is ended. The result is IDLE when there was nothing to
     * end or ending failed, and DISCONNECTING after a successful endCall. DISCONNECTING makes
     * callers return, and the option runs again from onHandleCallEnded or the disconnect timeout.
     */
    private int onHandleDisconnectActiveCall()
    {
        if (mState != State.IDLE)
        {
            return mState;
        }

        IPhoneCallMgr phoneCallMgr = mPhoneCallMgr;

        if (phoneCallMgr == null)
        {
            return mState;
        }

        try
        {
            List<PhoneCall> calls = phoneCallMgr.getCurrentCalls();
            if (calls != null && !calls.isEmpty() )
            {
                PhoneCall activeCall = calls.get(0);
                Trace.verbose("Call from Im option to be executed - disconnecting call with id=%d (%d active calls)", activeCall.getId(), calls.size());

                onHandleDisconnectCall(activeCall);
            }
        }
        catch (RemoteException e)
        {
            Trace.exception(e, "Failed to check for active calls");
        }

        return mState;
    }

    /**
     * Only a successful endCall starts the 5 s timeout and the DISCONNECTING state.
     * queueEventCallEnded removes that timeout when any call ends.
     */
    private boolean onHandleDisconnectCall(PhoneCall call)
    {
        boolean disconnectSucceeded = false;
        if (call != null)
        {
            IPhoneCallMgr phoneCallMgr = mPhoneCallMgr;

            if (phoneCallMgr != null)
            {
                Trace.verbose("DisconnectCall (id=%d)", call.getId());

                try
                {
                    disconnectSucceeded = phoneCallMgr.endCall(call.getId());
                }
                catch (RemoteException e)
                {
                    Trace.exception(e, "Failed to disconnect call with id=%d", call.getId());
                }

                if (disconnectSucceeded)
                {
                    mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CALL_DISCONNECT_TIMEOUT, CALL_DISCONNECT_TIMEOUT_MS);
                    mState = State.DISCONNECTING;
                }
            }
        }

        return  disconnectSucceeded;
    }

    @SuppressLint("MissingPermission")
    void onHandleExecuteCallOptionInIdle()
    {
        if (mState != State.IDLE || mSelectedCallOptions == null)
        {
            return;
        }

        UspImOptionCall callOptions = mSelectedCallOptions.mCallOptions;
        if (callOptions == null)
        {
            return;
        }

        UniteAscomLogger.d("ExecuteCallOptionInIdle");

        if (callOptions.hasDisconnect())
        {
            Trace.info("Im option call disconnect ignored - no active call");

            mSelectedCallOptions.reset();
        }
        else if (callOptions.hasConnectDigits())
        {
            int connectType = callOptions.getConnectType();
            UniteAscomLogger.d("ExecuteCallOptionInIdle hasConnectDigits - connectType = " + connectType);

            // Connect types 1 and 2 start a call from idle; other types only act in a running call
            // and are ignored here. Unlike the digits-to-use branch, the option is not reset, so
            // its call part is still there once IN_CALL is reached.
            if (connectType == 1 || connectType == 2)
            {
                if (onHandleDisconnectActiveCall() != State.IDLE)
                {
                    return;
                }

                // When startCall returns false the state stays IDLE, the option stays selected and
                // nothing is retried.
                if (mCaller.startCall(toDialString(callOptions.getConnectDigits()), callOptions.getConnectPrefix(), callOptions.getMicMode()))
                {
                    mState = State.WAITING_FOR_CALL_SETUP;
                    mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CALL_SETUP_TIMEOUT, CALL_SETUP_TIMEOUT_MS);
                }
            }
            else
            {
                Trace.extreme("Im option call digits (type %d) ignored - no active call", connectType);
            }

        }
        else if (callOptions.hasConnectDigitsToUse())
        {
            if (onHandleDisconnectActiveCall() != State.IDLE)
            {
                return;
            }

            if (mCaller.startCall(toDialString(callOptions.getConnectDigitsToUse()), callOptions.getConnectPrefix
                    (), callOptions.getMicMode()))
            {
                mState = State.WAITING_FOR_CALL_SETUP;
                mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CALL_SETUP_TIMEOUT, CALL_SETUP_TIMEOUT_MS);
            }

            // Reset whether or not the call started, so in IN_CALL onHandleExecuteCallOptionInCall
            // finds no call part and returns.
            mSelectedCallOptions.reset();
        }
        else if (callOptions.hasConnectDigitsRequest())
        {
            Trace.verbose("CallConnDigitsReq selected - waiting for digits to use...");

            // The digits are expected in a later Im update, which onHandleImUpdated routes to
            // onHandleExecuteCallOptionInWaitingForDigits. Meanwhile mPhoneCallListener ends
            // incoming calls.
            mState = State.WAITING_FOR_DIGITS;
            mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT, WAIT_FOR_DIGITS_TIMEOUT_MS);
        }
        else if (callOptions.isConnectCanceled())
        {
            Trace.verbose("Canceled Im option call ignored - no active call");

            mSelectedCallOptions.reset();
        }
        else
        {
            Trace.verbose("Reset selected call option because there is nothing to preserve");

            mSelectedCallOptions.reset();
        }
    }

    /**
     * Acts on the running call for the current option. Disconnect or cancel ends the call, connect
     * type 3 sends the digits as DTMF, type 4 sends them and then ends the call, and type 2 ends
     * it. Other types and digit requests are only logged as ignored.
     */
    void onHandleExecuteCallOptionInCall(){
        Trace.extreme("ExecuteCallOptionInCall");

        if(State.IN_CALL != mState || mSelectedCallOptions == null) {
            Trace.warning("ExecuteCallOptionInCall return because state is not in call or no selected call options");
            return;
        }

        UspImOptionCall callOptions  = mSelectedCallOptions.mCallOptions;

        if (callOptions == null){
            return;
        }

        TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        boolean isInCall = false;

        // Without READ_PHONE_STATE, isInCall stays false, so DTMF and the type 2 disconnect are
        // skipped, while disconnect and cancel options still end the call.
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Trace.warning("No READ_PHONE_STATE permission granted so we cannot check if there is an active call");
        } else{
            isInCall = telecomManager.isInCall();
            Trace.extreme("onHandleExecuteCallOptionInCall - is there an active call = " + isInCall);
        }

        boolean disconnect = false;
        boolean ignored    = false;

        if (callOptions.hasDisconnect())
        {
            Trace.extreme("Executing Im option: disconnect call");

            disconnect = true;
        }
        else if (callOptions.isConnectCanceled())
        {
            Trace.extreme("Im option call was canceled");

            disconnect = true;
        }
        else if (callOptions.hasConnectDigits())
        {

            Trace.extreme("ExecuteCallOptionInCall hasConnectDigist - connectType = " + callOptions.getConnectType());

            switch (callOptions.getConnectType())
            {
                case 4:
                    // Send the digits, then disconnect the call
                    disconnect = true;
                // Type 4 reaches this case with disconnect already set, so it ends the call even
                // when no call is reported and no DTMF was sent.
                case 3:
                    if (isInCall)
                    {
                        if (mContext.checkSelfPermission(SEND_DTMF_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                            Trace.warning("No SEND_DTMF_PERMISSION permission granted so we cannot send DTMF in the call");
                            String text = "Permission for sending DTMF tones in call is not granted.";
                            int duration = Toast.LENGTH_LONG;

                            Toast toast = Toast.makeText(mContext, text, duration);
                            toast.show();
                        } else {
                            Trace.extreme("Sending DTMF to Im option call.");
                            sendDtmf(callOptions);
                        }
                    }
                    else
                    {
                        Trace.extreme("DTMF to Im option call not sent because there is no active call");
                    }
                    break;

                case 2:
                    if (isInCall)
                    {
                        Trace.extreme("Disconnecting Im option call (connect type \"once\")");

                        disconnect = true;
                    }
                    break;

                default:
                    ignored = true;
                    break;
            }
        }
        else if (callOptions.hasConnectDigitsRequest())
        {
            ignored = true;
        }

        if (disconnect)
        {
            // The delay is 2000 ms plus 2500 ms per pause and 750 ms per other digit. For example,
            // "12p3" becomes "12,3", giving 2000 + 750 + 750 + 2500 + 750 = 6750 ms.
            if (callOptions.getConnectType() == 4 && callOptions.getConnectDigits().length() > 0) {
                String connectDigits = replacePWithComma(callOptions.getConnectDigits());
                long delay = TWO_SECONDS;
                for (int i = 0; i < connectDigits.length(); i++) {
                    if (connectDigits.charAt(i) == ',') {
                        delay += DTMF_2500_MILLISECONDS_FOR_PAUSE;
                    } else {
                        delay += DTMF_750_MILLISECONDS;
                    }
                }
                Trace.extreme("Will disconnect the call in " + delay + " milliseconds");
                // new Handler() takes the calling thread's looper, which is the ImOptionCall
                // thread when called from an onHandle method. When dispose quits that looper, the
                // delayed end is dropped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endCallAndSendResponseData();
                    }
                }, delay);
            } else {
                endCallAndSendResponseData();
            }
        }

        if (ignored)
        {
            Trace.info("Ignored selected call option (id=%d) in Im (id=%d). A call from a different option in that Im is still active.", mSelectedCallOptions.mUniqueOptionId, mSelectedCallOptions.mUniqueImId);
        }
    }

    private static final String SEND_DTMF_PERMISSION = "com.ralvenex.myco.permission.SEND_DTMF";

    /**
     * The caller has already checked the DTMF permission and an active call. p and P are sent as
     * commas, so "5p6" becomes "5,6".
     */
    void sendDtmf(UspImOptionCall callOptions) {
        String connectDigits = replacePWithComma(callOptions.getConnectDigits());
        Dtmf.sendDtmf(mContext, connectDigits);
    }

    /**
     * Null stays null; every p or P becomes a comma, and other characters are unchanged.
     */
    String replacePWithComma (String connectDigits) {
        if (connectDigits == null) {
            return null;
        }
        return connectDigits.replaceAll("[Pp]", ",");
    }

    void endCallAndSendResponseData() {
        // Read before ending the call. Nothing is done when the selection is already cleared;
        // otherwise it is cleared afterwards, so the Im option is finished even when no response
        // data is sent.
        if (mSelectedCallOptions == null) {
            return;
        }
        boolean sendData = 0 != mSelectedCallOptions.mResponseDataOptionId;
        // Ends whatever call is current according to endCurrentCall, not specifically mImCall.
        endCurrentCall();

        if (sendData) {
            Trace.extreme("SendResponseData should be executed");
            onHandleSendCallDataResponse();
        }

        // Clearing the selection also means onHandleCallEnded finds no pending response when the
        // call manager later reports the end, so the same response is not sent twice.
        mSelectedCallOptions = null;
    }

    /**
     * Only a cancellation or arriving digits-to-use change anything. Any other update keeps
     * waiting until the 15 s timeout.
     */
    private void onHandleExecuteCallOptionInWaitingForDigits()
    {
        if (State.WAITING_FOR_DIGITS != mState || mSelectedCallOptions == null)
        {
            return;
        }

        UspImOptionCall callOptions = mSelectedCallOptions.mCallOptions;
        if (callOptions == null)
        {
            return;
        }

        Trace.verbose("ExecuteCallOptionInWaitingForDigits");

        if (callOptions.isConnectCanceled())
        {
            Trace.info("Im option call setup has been canceled");

            cancelCallSetup();
        }
        else if (callOptions.hasConnectDigitsToUse())
        {
            Trace.verbose("Digits to use have been reported.");

            mHandler.removeMessages(HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT);

            // Going back through IDLE reuses the digits-to-use branch of
            // onHandleExecuteCallOptionInIdle, which ends an active call first and then dials.
            mState = State.IDLE;
            onHandleExecuteCallOptionInIdle();
        }
    }

    /**
     * Re-run after each event that may change what the current option should do. States other than
     * IDLE, WAITING_FOR_DIGITS and IN_CALL wait for a later event.
     */
    void onHandleExecuteCallOptionFromState(){
        UniteAscomLogger.d("onHandleExecuteCallOptionFromState state = " + mState);
        if (mSelectedCallOptions == null)
        {
            return;
        }

        switch (mState)
        {
            case State.IDLE:
                onHandleExecuteCallOptionInIdle();
                break;

            case State.WAITING_FOR_DIGITS:
                onHandleExecuteCallOptionInWaitingForDigits();
                break;

            case State.IN_CALL:
                onHandleExecuteCallOptionInCall();
                break;

            default:
                // Ignore until some response is returned, call started, etc
                Trace.verbose("ExecuteCallOptionFromState: Waiting... (state: %s)", State.toString(mState));
                break;
        }
    }

    /**
     * Handles a selection from a different Im than the current one; a null selection or the same
     * Im returns at once.
     */
    private void onHandleOptionFromAnotherImSelected(ImOptionCallData data)
    {
        if (mSelectedCallOptions == null
                || mSelectedCallOptions.mUniqueImId == data.mUniqueImId)
        {
            return;
        }

        switch (mState)
        {
            case State.BINDING:
            case State.IDLE:
            case State.DISCONNECTING:
                // In BINDING and DISCONNECTING the new selection only waits. The connection, the
                // end of the call or the disconnect timeout later runs it through
                // onHandleExecuteCallOptionInIdle.
                mSelectedCallOptions = data;
                onHandleExecuteCallOptionFromState();
                break;

            case State.WAITING_FOR_DIGITS:
                mHandler.removeMessages(HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT);

                mState = State.IDLE;
                mSelectedCallOptions = data;
                onHandleExecuteCallOptionFromState();
                break;

            case State.WAITING_FOR_CALL_SETUP:
            case State.IN_CALL:
                // The running setup or call keeps its selection, and the new option is dropped,
                // not queued.
                Trace.extreme("Ignored selected call option (id=%d) in Im (id=%d). Call from Im (id=%d) is still active.",
                        data.mUniqueOptionId, data.mUniqueImId, mSelectedCallOptions.mUniqueImId);
                break;

            // WAITING_FOR_SELECT_PHONE_ACCOUNT lands here only when this method is called
            // directly, because onHandleImOptionSelected cancels that state to IDLE before calling
            // it.
            default:
                Trace.warning("Unexpected call option state: %s", State.toString(mState));
                break;
        }
    }

    private void onHandleAnotherOptionFromSameImSelected(ImOptionCallData data)
    {
        if (mSelectedCallOptions == null || mSelectedCallOptions.mUniqueImId != data.mUniqueImId)
        {
            return;
        }

        UspImOptionCall callOptions = data.mCallOptions;

        // Response data is merged into the current selection even when the rest of the option is
        // ignored, so it goes out when the current call ends.
        if (0 != data.mResponseDataOptionId) {
            mSelectedCallOptions.mResponseDataOptionId = data.mResponseDataOptionId;
            mSelectedCallOptions.mResponseData = data.mResponseData;
        }

        if (callOptions.hasDisconnect()) {
            Trace.verbose("call option has disconnect so if previous id for call started " + uniqueIdForImOptionCallStarted + " matches this one" + data.mUniqueImId + " will end the call");

            // Ends the current call directly when the Im that started the last option call sends a
            // disconnect, whatever mState is.
            if (uniqueIdForImOptionCallStarted == data.mUniqueImId) {
                rejectCall();
            }
            // While digits are awaited the setup is cancelled. A starting or running call takes
            // the disconnect option and runs it, which in IN_CALL ends the call through
            // onHandleExecuteCallOptionInCall. In other states the selection is dropped.
            switch (mState) {
                case State.WAITING_FOR_DIGITS:
                    cancelCallSetup();
                    break;

                case State.WAITING_FOR_CALL_SETUP:
                case State.IN_CALL:
                    mSelectedCallOptions.mUniqueOptionId = data.mUniqueOptionId;
                    mSelectedCallOptions.mCallOptions = callOptions;
                    onHandleExecuteCallOptionFromState();
                    break;

                default:
                    mSelectedCallOptions = null;
                    break;
            }
        } else if (callOptions.hasConnectDigits() || callOptions.hasConnectDigitsRequest()) {
            // A new connect option is refused while this Im's call is still being set up or digits
            // are awaited. Otherwise it replaces the option part and runs from the current state:
            // IDLE dials, and IN_CALL sends DTMF or disconnects.
            switch (mState) {
                case State.WAITING_FOR_CALL_SETUP:
                case State.WAITING_FOR_DIGITS:
                    Trace.info("Ignored selected call option (id=%d) in Im (id=%d). Call from option (id=%d) is still connecting.",
                            data.mUniqueOptionId, data.mUniqueImId, mSelectedCallOptions.mUniqueOptionId);
                    break;

                default:
                    mSelectedCallOptions.mUniqueOptionId = data.mUniqueOptionId;
                    mSelectedCallOptions.mCallOptions = callOptions;
                    onHandleExecuteCallOptionFromState();
                    break;
            }
        }
    }


    /**
     * Im id of the last option that started call setup from an empty selection. It is kept after
     * the selection is cleared, so a later disconnect option from that Im can still end the call
     * through rejectCall.
     */
    private long uniqueIdForImOptionCallStarted = 0;

    /**
     * Receives every queued selection. An empty selection takes the option directly; otherwise the
     * option is routed by comparing Im ids and then unique option ids.
     */
    private void onHandleImOptionSelected(ImOptionCallData data)
    {
        Trace.extreme("ImOptionSelected: Im id=%d, option id=%d", data.mUniqueImId, data.mUniqueOptionId);

        // A setup still waiting for phone account selection is abandoned first. cancelCallSetup
        // keeps the selection object, so the new option is then compared with it as usual.
        if (State.WAITING_FOR_SELECT_PHONE_ACCOUNT == mState) {
            Trace.verbose("Im option selected when still waiting for a previous Im option call to be set up - cancel the Im call.");
            cancelCallSetup();
        }

        if (mSelectedCallOptions == null) {
            UspImOptionCall callOptions = data.mCallOptions;
            if (callOptions.hasConnectDigits() || callOptions.hasConnectDigitsRequest()) {
                mSelectedCallOptions = data;
                onHandleExecuteCallOptionFromState();
                // Recorded after execution has begun, even when startCall returned false.
                uniqueIdForImOptionCallStarted = data.mUniqueImId;

            } else {
                // An option that only carries response data is stored without running anything and
                // without changing state, so the response goes out when the call ends.
                if (0 != data.mResponseDataOptionId) {
                    mSelectedCallOptions = data;
                } else if(callOptions.hasDisconnect()) {
                    Trace.verbose("call option has disconnect so if previous id for call started " + uniqueIdForImOptionCallStarted + " matches this one" + data.mUniqueImId + " will end the call");

                    if (uniqueIdForImOptionCallStarted == data.mUniqueImId) {
                        rejectCall();
                    }
                }else{
                    Trace.verbose("Ignore selected call option. Not a call setup.");
                }
            }
        } else if (mSelectedCallOptions.mUniqueImId != data.mUniqueImId) {
            onHandleOptionFromAnotherImSelected(data);
        } else if (mSelectedCallOptions.mUniqueOptionId != data.mUniqueOptionId) {
            onHandleAnotherOptionFromSameImSelected(data);
        } else {
            Trace.extreme("Re-selection of active call option ignored.");
        }
    }

    /**
     * Sends mResponseData with the selection's current Im and option unique ids. Nothing is sent
     * without pending response data or after dispose cleared the sender. The selection is not
     * cleared here.
     */
    private void onHandleSendCallDataResponse()
    {
        if (mSelectedCallOptions == null)
        {
            return;
        }

        if (0 == mSelectedCallOptions.mResponseDataOptionId)
        {
            return;
        }

        CallOptionResponseSender sender = mResponseSender;
        if (sender != null)
        {
            sender.sendCallOptionResponseData(mSelectedCallOptions.mUniqueImId, mSelectedCallOptions.mUniqueOptionId,
                    mSelectedCallOptions.mResponseData);
        }
    }

    /**
     * Fires 4 s after a call was started, unless an outgoing call broadcast or a call manager
     * report removed the message first.
     */
    private void onHandleCallSetupTimeout()
    {
        if (State.WAITING_FOR_CALL_SETUP != mState)
        {
            return;
        }

        Trace.warning("Im option call setup timed out. Failed to connect");

        cancelCallSetup();
    }

    /**
     * When no ended event arrives within 5 s, the old call is forgotten and the pending option
     * runs as if the call had ended.
     */
    private void onHandleCallDisconnectTimeout()
    {
        if (State.DISCONNECTING != mState)
        {
            return;
        }

        Trace.verbose("Call disconnect timed out.");

        mImCall = null;
        mState = State.IDLE;

        onHandleExecuteCallOptionInIdle();
    }

    /**
     * Gives up a digit request after 15 s without digits to use; cancelCallSetup keeps the
     * selection so its Im is still known.
     */
    private void onHandleWaitForDigitsTimeout()
    {
        if (State.WAITING_FOR_DIGITS != mState)
        {
            return;
        }

        Trace.info("Timed out waiting for call connect digits to use.");

        cancelCallSetup();
    }

    /**
     * Events for calls other than the tracked one are ignored. A change re-runs the option from
     * the current state, which in IN_CALL goes to onHandleExecuteCallOptionInCall.
     */
    private void onHandleCallStateChanged(int callId, int newState)
    {
        if (mImCall != null && mImCall.getId() == callId)
        {
            Trace.extreme("Im option call changed state to %d.", newState);
            mImCall.setState(newState);
            onHandleExecuteCallOptionFromState();
        }
    }

    /**
     * Takes the first outgoing call reported while waiting as the option call. Its number is not
     * compared here; only onHandleNewOutgoingCall compares numbers.
     */
    private void onHandleOutgoingPhoneCall(PhoneCall call)
    {

        if (isWaitingForOutgoingCall() && mSelectedCallOptions != null)
        {
            Trace.extreme("New outgoing phone call (id=%d).", call.getId());

            mImCall = call;
            mState = State.IN_CALL;
            mOutgoingCallEventReceiver.unregister();
            mSelectedCallOptions.mNumberForStartedCall = null;
            onHandleExecuteCallOptionFromState();
        }
    }

    /**
     * The end of the tracked option call settles response data and returns to IDLE. The end of any
     * other call while DISCONNECTING lets the waiting option run.
     */
    private void onHandleCallEnded(int callId)
    {
        if (mImCall != null && mImCall.getId() == callId)
        {
            if (mImCall.getId() == callId){

                Trace.verbose("Im option call (id=%d) ended", callId);

                // Outside IN_CALL the selection is left untouched. Inside IN_CALL the selection is
                // dropped when no response is pending, and kept after the response is sent.
                if (State.IN_CALL == mState)
                {
                    if (mSelectedCallOptions != null && 0 != mSelectedCallOptions.mResponseDataOptionId)
                    {
                        // State 2 is the case the trace below reports as not connected; the option
                        // part is then reset and nothing is sent.
                        if (2 != mImCall.getState())
                        {
                            onHandleSendCallDataResponse();
                        }
                        else
                        {
                            Trace.verbose("Im option call was not connected - don't send response data");
                            mSelectedCallOptions.reset();
                        }
                    }
                    else
                    {
                        mSelectedCallOptions = null;
                    }
                }

                mImCall = null;
                mState = State.IDLE;
            }
        }
        else if (State.DISCONNECTING == mState)
        {
            Trace.verbose("Call (id=%d) ended", callId);

            mState = State.IDLE;
            onHandleExecuteCallOptionInIdle();
        }
    }

    /**
     * Updates for other Ims are ignored. For the current Im, the matching option's fresh call
     * options replace the stored ones.
     */
    private void onHandleImUpdated(UspIm updatedIm)
    {
        if (mSelectedCallOptions == null)
        {
            return;
        }

        long imId = updatedIm.getUniqueId();
        if (mSelectedCallOptions.mUniqueImId != imId)
        {
            Trace.verbose("Update of Im (id=%d) ignored - active call option originates from Im (id=%d)", imId, mSelectedCallOptions.mUniqueImId);
            return;
        }

        if (!updatedIm.hasOptions())
        {
            // It should always have options if we got a call option
            if (0 != mSelectedCallOptions.mUniqueOptionId)
            {
                // Warns only while an option id is tracked; after reset that id is 0 and missing
                // options are not logged.
                Trace.warning("Updated Im (id=%d) has no options", imId);
            }
            return;
        }

        Trace.verbose("ImUpdated (id=%d)", imId);

        UspImOption option = null;

        // A canceled call option wins over the one originally selected, and the first canceled one
        // found is taken. The tracked option id then takes that option's unique id.
        for (UspImOption opt : updatedIm.getOptionIterable())
        {
            if (opt.hasCallOptions())
            {
                if (opt.getCallOptions().isConnectCanceled())
                {
                    // If call connect is canceled handle the option immediately
                    mSelectedCallOptions.mUniqueOptionId    = opt.getUniqueId();
                    option = opt;
                    break;
                }
                else if (opt.getOptionId() == mSelectedCallOptions.mSelectedOptionId)
                {
                    option = opt;
                    break;
                }
            }
        }

        if (option != null)
        {
            // The fresh call options, for example now carrying digits to use or a cancel flag, are
            // run from the current state.
            mSelectedCallOptions.mCallOptions = option.getCallOptions();

            Trace.verbose("Im was updated - check the status of the currently handled option (id=%d).",
                    mSelectedCallOptions.mUniqueOptionId);

            onHandleExecuteCallOptionFromState();
        }
    }

    /**
     * Compares the broadcast number with the exact string stored by startCall. For example,
     * dialling "01234" and receiving "01234" moves to WAITING_FOR_SELECT_PHONE_ACCOUNT, while
     * receiving "5555" cancels the setup.
     */
    private void onHandleNewOutgoingCall(String number) {

        if(isWaitingForOutgoingCall() && mSelectedCallOptions != null){
            Trace.verbose("New outgoing call to %s", number);

            if (mSelectedCallOptions.mNumberForStartedCall == null)
            {
                Trace.warning("Waiting for call from Im option to be set up, but no number to call is set");
                cancelCallSetup();
            }
            else if (mSelectedCallOptions.mNumberForStartedCall.equals(number))
            {
                // No timeout runs in this state. It ends when the call manager reports the
                // outgoing call or when another option is selected.
                mState = State.WAITING_FOR_SELECT_PHONE_ACCOUNT;
            }
            else
            {
                Trace.info("Cancel call from Im option. Next outgoing call is for %s (expected %s)", number, mSelectedCallOptions.mNumberForStartedCall);
                cancelCallSetup();
            }

        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        boolean result = false;
        try
        {
            result = onHandleMessage(message);
        }
        catch (Exception e)
        {
            Trace.exception(e, "Uncaught exception in handler");
        }

        return result;
    }

    /**
     * Maps each what code to its handler: arg1 and arg2 carry a call id and a state, and obj
     * carries the payload. Unknown codes return false.
     */
    private boolean onHandleMessage(Message message)
    {
        boolean result = true;
        switch (message.what)
        {
            case HANDLER_MESSAGE_PHONE_CALL_MGR_CONNECTED:
            {
                onHandlePhoneCallMgrConnected((IPhoneCallMgr) message.obj);
                break;
            }
            case HANDLER_MESSAGE_IM_OPTION_SELECTED:
            {
                onHandleImOptionSelected((ImOptionCallData) message.obj);
                break;
            }
            case HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED:
            {
                onHandleCallStateChanged(message.arg1, message.arg2);
                break;
            }
            case HANDLER_MESSAGE_OUTGOING_PHONE_CALL:
            {
                onHandleOutgoingPhoneCall((PhoneCall) message.obj);
                break;
            }
            case HANDLER_MESSAGE_PHONE_CALL_ENDED:
            {
                onHandleCallEnded(message.arg1);
                break;
            }
            case HANDLER_MESSAGE_CALL_SETUP_TIMEOUT:
            {
                onHandleCallSetupTimeout();
                break;
            }
            case HANDLER_MESSAGE_CALL_DISCONNECT_TIMEOUT:
            {
                onHandleCallDisconnectTimeout();
                break;
            }
            case HANDLER_MESSAGE_WAIT_FOR_DIGITS_TIMEOUT:
            {
                onHandleWaitForDigitsTimeout();
                break;
            }
            case HANDLER_MESSAGE_IM_UPDATED:
            {
                onHandleImUpdated((UspIm) message.obj);
                break;
            }
            case HANDLER_MESSAGE_NEW_OUTGOING_CALL:
            {
                onHandleNewOutgoingCall((String) message.obj);
                break;
            }
            case HANDLER_MESSAGE_TELEPHONY_CALL_STATE_CHANGED:
            {
                onHandleTelephonyCallState(message.arg1);
                break;
            }
            default:
                result = false;
        }

        return result;
    }

    // Event queue methods

    void queueEventPhoneCallMgrConnected(IPhoneCallMgr phoneCallMgr)
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            // Sent to the front of the queue, so the connection is handled before events already
            // queued, such as a selection posted while binding.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(HANDLER_MESSAGE_PHONE_CALL_MGR_CONNECTED, phoneCallMgr));
        }
    }

    /**
     * Callable from any thread. Options without call options are dropped before anything is
     * queued, and the ImOptionCallData built here is what the handler thread works on.
     */
    public void queueActionImOptionSelected(UspIm im, UspImOption option)
    {
        UspImOptionCall callOptions = option.getCallOptions();
        if (callOptions == null)
        {
            return;
        }

        Handler handler = mHandler;
        if (handler == null)
        {
            Trace.error("Im Option Selected: No call handler");
            return;
        }

        ImOptionCallData data = new ImOptionCallData();
        data.mUniqueImId                = im.getUniqueId();
        data.mUniqueOptionId            = option.getUniqueId();
        data.mSelectedOptionId          = option.getOptionId();
        data.mCallOptions               = callOptions;

        // Response data is tied to this option's unique id. Options without response data keep id
        // 0, which means nothing to send.
        if (callOptions.hasOnDisconnectResponseData()) {
            data.mResponseData              = callOptions.getOnDisconnectResponseData();
            data.mResponseDataOptionId      = data.mUniqueOptionId;
        }

        handler.obtainMessage(HANDLER_MESSAGE_IM_OPTION_SELECTED, data).sendToTarget();
    }

    void queueEventCallStateChanged(int callId, int state)
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            handler.obtainMessage(HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED, callId, state).sendToTarget();
        }
    }

    void queueEventOutgoingPhoneCall(PhoneCall call)
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            // Removed before the event is queued, so a setup timeout falling due before the
            // outgoing call is handled cannot cancel the setup.
            handler.removeMessages(HANDLER_MESSAGE_CALL_SETUP_TIMEOUT);
            handler.obtainMessage(HANDLER_MESSAGE_OUTGOING_PHONE_CALL, call).sendToTarget();
        }
    }

    void queueEventCallEnded(int callId)
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            // Removed for any ended call, matching onHandleCallEnded, which lets the waiting
            // option run when any call ends during DISCONNECTING.
            handler.removeMessages(HANDLER_MESSAGE_CALL_DISCONNECT_TIMEOUT);
            handler.obtainMessage(HANDLER_MESSAGE_PHONE_CALL_ENDED, callId, 0).sendToTarget();
        }
    }

    void queueEventImUpdated(UspIm im)
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            handler.obtainMessage(HANDLER_MESSAGE_IM_UPDATED, im).sendToTarget();
        }
    }

    @Override
    public void onNewOutgoingCall(String number) {
        Handler handler = mHandler;
        if (handler != null)
        {
            handler.removeMessages(HANDLER_MESSAGE_CALL_SETUP_TIMEOUT);
            handler.obtainMessage(HANDLER_MESSAGE_NEW_OUTGOING_CALL, number).sendToTarget();
        }
    }

    /**
     * Read without the handler; mPhoneCallListener calls it on binder threads.
     */
    public int getState() {
        return mState;
    }

    /**
     * Writes mState directly from the caller's thread, bypassing the handler.
     */
    public void setState(int mState) {
        this.mState = mState;
    }

    IPhoneCallMgr getPhoneCallMgr()
    {
        return mPhoneCallMgr;
    }

    /**
     * Replaces the caller used by onHandleExecuteCallOptionInIdle; a null argument keeps the
     * current one.
     */
    public void setPhoneCaller(CallOptionPhoneCaller phoneCaller)
    {
        if (phoneCaller != null)
        {
            mCaller = phoneCaller;
        }
    }
    /**
     * Ends the current call without checking mImCall. A missing permission and every exception are
     * only logged, and the caller continues either way.
     */
    void endCurrentCall() {
        UniteAscomLogger.d("CallOptionHandler - end current call.");
        try {
            // Get an instance of the TelecomManager
            TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                if (telecomManager != null) {
                    if (mContext.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        Trace.warning("No ANSWER_PHONE_CALLS permission granted so we cannot end the call");
                        return;
                    }

                    // Use the TelecomManager to end the current call
                    telecomManager.endCall();
                }
                Trace.verbose("Call ended successfully for device with API >= 28.");
            } else {
                // Before API 28 end the call through the internal ITelephony object
                Class<?> c = Class.forName(telephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod(GET_TELEPHONY_METHOD_NAME);
                m.setAccessible(true);
                Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
                m = telephonyService.getClass().getDeclaredMethod(END_CALL_METHOD_NAME);
                m.invoke(telephonyService); // invoke endCall()
                Trace.verbose("Call ended successfully for device with API < 28.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.warning("End call exception message: " + e.getLocalizedMessage());
        }
    }
    /**
     * Method names looked up by reflection in endCurrentCall for versions before API 28.
     */
    private static final String GET_TELEPHONY_METHOD_NAME = "getITelephony";
    private static final String END_CALL_METHOD_NAME = "endCall";
}
