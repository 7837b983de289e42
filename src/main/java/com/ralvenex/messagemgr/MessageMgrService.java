/*
 * Runs an Android service that stores incoming USP messages (pagings, IMs, call setups and
 * deletions) in the message database, sends outgoing pagings and responses through a bound
 * IUniteService, and tracks their delivery status. Binder calls, intents, service-connection
 * events and status callbacks are each turned into a Handler message and processed one at a time
 * on a single background HandlerThread. The send list, response list, TTL alarm time and database
 * helper are used by handler methods that all run on that thread. Outgoing items wait in
 * mSendMessageList or mResponseList until a status arrives, and are sent again whenever the
 * service connection is established. Time-to-live expiry is driven by one exact AlarmManager alarm
 * set to the earliest end time, and database changes are announced through ContentResolver
 * notifications and the IPagingsChangesListener.
 */
package com.ralvenex.messagemgr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspCallSetupAccessor;
import com.ralvenex.unite.library.mm.contentprovider.UspConfirmationAccessor;
import com.ralvenex.unite.library.mm.contentprovider.UspImAccessor;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbException;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllAlerts;
import com.ralvenex.unite.library.mm.query.QueryAllConversationsWith;
import com.ralvenex.unite.library.mm.query.QueryAllPagingsWithTimeToLive;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usd.UsdStatusType;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspCallSetupResponse;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspConfirmationResponse;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImOptionCall;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspMessageDeletion;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.IUniteService;
import com.ralvenex.unitecommon.service.UniteServiceIntents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Message Manager Service for handling of incoming and outgoing paging and Im.
 */
public abstract class MessageMgrService extends Service implements
        Handler.Callback,
        ServiceConnection,
        CallOptionResponseSender {

    /**
     * Shared-preferences file name read by shallClearMessagesWhenDocked together with
     * PARAMETER_ENABLE_CLEAR_MSGS; the flag defaults to false, so docking clears nothing unless
     * the key has been stored as true.
     */
    static final String NAMESPACE_MESSAGE_MGR = "default"; //$NON-NLS-1$
    static final String PARAMETER_ENABLE_CLEAR_MSGS = "clear_msgs_enabled"; //$NON-NLS-1$
    /**
     * Converts TTL seconds to milliseconds in the end-time arithmetic of onHandleCheckTimesToLive
     * and updateTimeToLiveAlarmFrom.
     */
    static final int MILLIS_PER_SECOND = 1000;

    /**
     * Number of rows from QueryAllAlerts that onHandleCleanupAlerts keeps; anything above it is
     * deleted after an alert-type insert, e.g. 103 alerts leave 100 after 3 deletions.
     */
    static final int ALERT_CLEANUP_LIMIT = 100;

    /**
     * First of the two package names probed by isAscomLoginAppInstalled; finding either one
     * installed makes that method return true.
     */
    private static final String ASCOM_LOGIN_PACKAGE_NAME = "com.ralvenex.unitecommonservicesapp"; //$NON-NLS-1$

    private static final String ASCOM_LOGIN_PRIVATE_PACKAGE_NAME = "com.ralvenex.unitecommonservicesapp.private"; //$NON-NLS-1$

    /**
     * Sentinel used only by queueUsdStatus to mean that no message is posted; onHandleMessage has
     * no case for it.
     */
    private static final int HANDLER_MESSAGE_NULL = 0;
    /**
     * Message codes dispatched by onHandleMessage; each queue* method posts one of them, so the
     * related work runs in posting order on the handler thread.
     */
    private static final int HANDLER_MESSAGE_INTENT = 1;
    private static final int HANDLER_MESSAGE_UNITE_SERVICE_CONNECTED = 2;
    private static final int HANDLER_MESSAGE_SEND_MESSAGE = 3;
    private static final int HANDLER_MESSAGE_SEND_TIMER_TICK = 4;
    private static final int HANDLER_MESSAGE_ACCEPTANCE_STATUS = 5;
    private static final int HANDLER_MESSAGE_COMPLETION_STATUS = 6;
    private static final int HANDLER_MESSAGE_UPDATE_MESSAGE_STATE = 7;
    private static final int HANDLER_MESSAGE_UPDATE_MESSAGES_STATE = 8;
    private static final int HANDLER_MESSAGE_DELETE_MESSAGES = 9;
    private static final int HANDLER_MESSAGE_DELETE_ONE_MESSAGE = 10;
    private static final int HANDLER_MESSAGE_DELETE_CONVERSATIONS = 11;
    private static final int HANDLER_MESSAGE_SEND_CONFIRMATION_RESPONSE = 12;
    private static final int HANDLER_MESSAGE_IM_OPTION_SELECTED = 13;
    private static final int HANDLER_MESSAGE_RESPONSE_DELIVER_STATUS = 14;
    private static final int HANDLER_MESSAGE_IM_OPTION_SEND_CALL_DISCONNECT_RESPONSE = 15;

    private static final int HANDLER_MESSAGE_REPORT_USD_COMPLETION = 16;

    private static final int HANDLER_MESSAGE_CALL_SETUP_STATUS = 17;

    /**
     * Passed to initRetryCount on every send attempt; the send timer tick decrements it and status
     * 100 is reported once decreaseRetryCount returns true.
     */
    private static final int RETRYING_TICK_COUNT = 3; // Send timer ticks before reporting retrying

    /**
     * Delay between send timer ticks; queueSendTimerTick keeps at most one tick pending at any
     * time.
     */
    private static final int SEND_TIMER_TICK_TIME_MS = 5000;

    private static final int MIN_WAIT_RESEND_TIME_MS = 15000;

    /**
     * Counters raised on the handler thread and read or reset directly from binder threads through
     * getStatistics and resetStatistics.
     */
    private final MessageMgrStatistics mStatistics = new MessageMgrStatistics();

    /**
     * Returned from onBind only for the IMessageMgr action; its methods forward to the queue*
     * methods of this service.
     */
    private final MessageMgrBinder mMessageMgrBinder = new MessageMgrBinder();
    protected MessageMgrConfiguration mConfiguration;
    /**
     * Acquired in queueActionHandleIntent for each queued incoming-USP intent and released in the
     * finally block of onHandleIntent, so the device stays awake from arrival until the USP is
     * stored and its status reported.
     */
    private PowerManager.WakeLock mIncomingUspWakeLock;
    /**
     * Bound to the background HandlerThread created in onCreate, with this service as callback, so
     * handleMessage is the single entry point for queued work.
     */
    Handler mHandler;

    /**
     * null until onHandleUniteServiceConnected stores the bound interface, and set back to null on
     * disconnect; send paths call connectUniteService when it is null and rely on the pending
     * lists being flushed once the connection arrives.
     */
    protected IUniteService mUniteService;
    protected UspMessageDbHelper mDatabaseHelper;
    /**
     * Outgoing pagings awaiting acceptance or completion status; entries are added in
     * onHandleSendMessage, removed on send failure, on completion or on an acceptance code of 400
     * or more, and all resent when the service connects.
     */
    private List<SendUspMessageData> mSendMessageList;
    /**
     * Responses sent or waiting to be sent; entries are removed in onHandleResponseDeliverStatus
     * and scanned by isInResponseList so a second identical confirmation is not sent while one
     * still awaits its status.
     */
    protected List<SendUspResponseData> mResponseList;
    protected IPagingsChangesListener mPagingsChangesListener;
    protected ContentResolver mContentResolver;
    /**
     * End time in epoch milliseconds of the TTL alarm currently set, with 0 meaning none; cleared
     * when the alarm intent is handled so the following scan can schedule any end time, including
     * a later one.
     */
    protected long mNextTtlEndTimeMs;

    /**
     * Created lazily in onHandleConcludeImOptionSelected the first time a selected option carries
     * call options, and disposed and cleared in onDestroy.
     */
    protected CallOptionHandler mCallOptionHandler;

    /**
     * Binds with BIND_AUTO_CREATE; the result arrives later through onServiceConnected, which only
     * queues it, so callers never find mUniteService set when this returns. Called from every send
     * path and from onStartCommand while no service is connected.
     */
    protected void connectUniteService() {
        ComponentResolver uniteServiceResolver = mConfiguration.getUniteServiceResolver();
        Intent intent = UniteServiceIntents.createUniteServiceBindingIntent();
        // The configured resolver, when present, decides which component is bound. Otherwise the
        // intent names the Unite service of UniteServiceIntents.
        if (uniteServiceResolver != null) {
            intent.setClassName(uniteServiceResolver.getComponentPackage(),
                    uniteServiceResolver.getComponentClassName());
        }
        // A false return is only logged; pending items stay in their lists and go out after a
        // later successful bind.
        if (!bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            Trace.verbose("Failed to bind to Unite"); //$NON-NLS-1$
        }
    }

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        // Hands out the binder only when the intent action equals the fully qualified IMessageMgr
        // interface name; any other action, including none, gets null, so clients must bind with
        // exactly that action.
        Trace.verbose("onBind: %s", intent.getAction()); //$NON-NLS-1$
        if (IMessageMgr.class.getName().equals(intent.getAction())) {
            return mMessageMgrBinder;
        } else {
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        // The order matters: the configuration is loaded first because its listener is read right
        // after, then the wake lock and handler thread are built, then the lists and database
        // helper, and last the TTL alarm intent is queued so the handler scans for expired
        // messages and arms the next TTL alarm at startup.
        Trace.verbose("onCreate"); //$NON-NLS-1$
        mConfiguration = getConfiguration();
        if (null == mConfiguration) {
            Trace.fatal("Null configuration in MessageMgrService!");
        }
        mPagingsChangesListener = mConfiguration.getPagingsChangesListener();

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        mIncomingUspWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "axess:MessageMgrWakeLock"); //$NON-NLS-1$

        // The thread runs at background priority; its looper is quit and the thread joined in
        // onDestroy.
        HandlerThread handlerThread = new HandlerThread("axess:MessageMgrWakeLock", //$NON-NLS-1$
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), this);

        mSendMessageList = new ArrayList<SendUspMessageData>();
        mResponseList = new LinkedList<SendUspResponseData>();
        mDatabaseHelper = new UspMessageDbHelper(this);
        queueActionHandleIntent(new Intent("com.ralvenex.messagemgr.action.TTL_TIMER_ALARM")); //$NON-NLS-1$
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request retries the bind while no service is connected and queues the
        // intent; START_STICKY lets the system restart the service with a null intent, which is
        // why null is skipped instead of queued.
        Trace.verbose("onStartCommand: id=%d Intent:%s", startId, intent); //$NON-NLS-1$
        if (null == mUniteService) {
            connectUniteService();
        }

        if (intent != null) {
            queueActionHandleIntent(intent);
        }
        return START_STICKY;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Unbinds first, then quits the handler looper and joins its thread before closing the
        // database helper and disposing the call option handler, so no handler work can run
        // against closed resources. Messages still queued when quit is called are dropped without
        // being handled.
        Trace.verbose("onDestroy"); //$NON-NLS-1$
        if (mUniteService != null) {
            try {
                unbindService(MessageMgrService.this);
            } catch (IllegalArgumentException e) {
                // There was no instance, just null object
                mUniteService = null;
            }
        }
        Looper looper = mHandler.getLooper();
        try {
            looper.quit();
            looper.getThread().join();
        } catch (InterruptedException e) {
            if (null != e.getMessage()) {
                Log.e("MessageMgrService", e.getMessage()); //$NON-NLS-1$
            }
        }
        mUniteService = null;

        if (null != mDatabaseHelper) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }

        if (null != mCallOptionHandler) {
            mCallOptionHandler.dispose();
            mCallOptionHandler = null;
        }

        mContentResolver = null;

        // The lock is acquired once per incoming USP intent, and an intent dropped by the quit
        // never reaches its release, so the lock is released repeatedly until no hold remains.
        while (mIncomingUspWakeLock.isHeld()) {
            mIncomingUspWakeLock.release();
        }
    }

    // Implements ServiceConnection
    /** {@inheritDoc} */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Converts the binder with Stub.asInterface and posts it to the front of the handler queue
        // so the connection is applied before already queued work.
        Trace.verbose("onServiceConnected"); //$NON-NLS-1$
        queueEventUniteServiceConnected(IUniteService.Stub.asInterface(service));
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        Trace.verbose("onServiceDisconnected"); //$NON-NLS-1$
        // A null service is posted the same way, marking the connection as lost so later sends
        // call connectUniteService again.
        queueEventUniteServiceConnected(null);
    }

    /**
     * Check if the paging is silent and has neither subject nor body.
     * 
     * @param paging Paging to check
     * @return true if paging is silent and empty
     */
    private static boolean isSilentAndEmpty(UspPaging paging) {
        // Example: a silent paging with neither subject nor body returns true, a silent paging
        // with a subject returns false, and null returns false.
        if (paging == null)
            return false;

        return paging.isSilent() && !paging.hasSubject() && !paging.hasBody();
    }

    // /////////////////////////////////////
    // Runs in background thread
    // /////////////////////////////////////

    void onHandleIntent(Intent intent) {
        // Dispatches by intent action on the handler thread. For HANDLE_USP the wake lock taken in
        // queueActionHandleIntent is released in finally even when the USP extra is missing or
        // handling throws, keeping every acquire paired with one release.
        String intentAction = intent.getAction();
        Trace.verbose("onHandleIntent: %s", intentAction); //$NON-NLS-1$
        if ("com.ralvenex.uniteservice.action.HANDLE_USP".equals(intentAction)) { //$NON-NLS-1$
            UsdRequest usdRequest = intent.getParcelableExtra("com.ralvenex.uniteservice.UsdRequest"); //$NON-NLS-1$
            UspMessage usp = intent.getParcelableExtra("com.ralvenex.uniteservice.Usp"); //$NON-NLS-1$
            try {
                if (usp != null) {
                    onHandleUsp(usdRequest, usp);
                }
            } finally {
                mIncomingUspWakeLock.release();
            }
        } else if ("com.ralvenex.messagemgr.action.DOCKED".equals(intentAction)) { //$NON-NLS-1$
            onHandleDocked();
        } else if ("com.ralvenex.phonecallmgr.action.REGISTRATION_STATE_CHANGED" //$NON-NLS-1$
                .equals(intentAction)) {
            // Only phone type 3 updates the static SIP registration state of CallOptionHandler;
            // other types, and a missing extra read as 0, are ignored.
            int phoneType = intent.getIntExtra(
                    "com.ralvenex.phonecallmgr.PhoneType", //$NON-NLS-1$
                    0);
            if (3 == phoneType) {
                CallOptionHandler
                        .setSipRegistrationState(intent
                                .getBooleanExtra(
                                        "com.ralvenex.phonecallmgr.Registered", //$NON-NLS-1$
                                        false));
            }
        } else if ("com.ralvenex.messagemgr.action.TTL_TIMER_ALARM".equals(intentAction)) { //$NON-NLS-1$
            // Clearing the stored alarm time first lets the scan re-arm the alarm with whatever
            // end time it finds, because setCheckTimeToLiveAlarm only replaces a nonzero stored
            // time with an earlier one.
            mNextTtlEndTimeMs = 0;
            onHandleCheckTimesToLive();
        } else if ("com.ralvenex.messagemgr.action.MARK_MESSAGE_READ".equals(intentAction)) { //$NON-NLS-1$
            // Queued as a separate handler message rather than handled inline; a missing extra
            // yields unique id 0.
            queueActionMarkMessageAsRead(intent.getLongExtra(
                    "com.ralvenex.messagemgr.UniqueId", //$NON-NLS-1$
                    0L));
        } else {
            // Actions not matched above go to the subclass hook, whose default does nothing.
            handleUnrecognizedIntent(intent);
        }
    }

    /**
     * Handle an intent not recognized by the base class.
     * 
     * @param intent Unrecognized intent
     */
    protected void handleUnrecognizedIntent(Intent intent) {
        // default does nothing
    }


    /**
     * When a subclass returns false, incoming pagings whose original sender has a user name are
     * rejected with code 414 before anything is stored.
     */
    protected boolean isUniteConversationsEnabled() {
        // default value is true
        return true;
    }

    protected CallOptionHandler getCallOptionHandler() {
        return mCallOptionHandler;
    }

    protected UspMessageDbHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    /**
     * Stores the new service or null. On a real connection, every pending outgoing message and
     * then every pending response is sent again, raising the sent counters for each message; a
     * RemoteException stops both loops, leaving the remaining items for the next connection.
     */
    private void onHandleUniteServiceConnected(IUniteService uniteService) {
        mUniteService = uniteService;

        if (uniteService == null)
            return;

        try {
            if (!mSendMessageList.isEmpty()) {
                for (SendUspMessageData messageData : mSendMessageList) {
                    messageData.send(mUniteService);
                    mStatistics.increaseSentPagingCount();
                    if (messageData.getOutgoingMessage().hasCounterpart()) {
                        mStatistics.increaseSentConversationCount();
                    }
                }
            }
            if (!mResponseList.isEmpty()) {
                for (SendUspResponseData responseData : mResponseList) {
                    responseData.send(mUniteService);
                }
            }
        } catch (RemoteException e) {
            Trace.exception(e, "USP send failed"); //$NON-NLS-1$
        }
    }

    /**
     * Routes by message class name. The exact "paging+Im" test runs before the
     * startsWith("paging") branch, so IMs are not handled as plain pagings; an unknown class
     * yields code 410. The resulting code is reported only when the request supports delivery
     * status type 4, otherwise a non-200 code is just logged.
     */
    private void onHandleUsp(UsdRequest usdRequest, UspMessage usp) {
        String className = usp.getMessageClassName();
        Trace.verbose("onHandleUsp: class=%s", className); //$NON-NLS-1$
        int usdCode;
        if ("paging+Im".equals(className)) { //$NON-NLS-1$
            usdCode = onHandleIncomingIm(usdRequest, (UspIm) usp);
        } else if ("messageDeletion".equals(className)) { //$NON-NLS-1$
            usdCode = onHandleMessageDeletion(usdRequest, Objects.requireNonNull(
                    (UspMessageDeletion) usp));
        } else if ("callSetup".equals(className)) { //$NON-NLS-1$
            usdCode = onHandleIncomingCallSetup(usdRequest, (UspCallSetup) usp);
        } else if (className.startsWith("paging")) { //$NON-NLS-1$
            usdCode = onHandleIncomingPaging(usdRequest, Objects.requireNonNull(
                    (UspPaging) usp));
        } else {
            Trace.warning("Unknown USP class=%s", className); //$NON-NLS-1$
            usdCode = 410;
        }

        if (usdRequest.hasDeliveryStatusSupport(4)) {
            onHandleReportUsdCompletion(usdRequest, usdCode);
        } else if (200 != usdCode) {
            Trace.info("USP failed with USD code %d, but completion has not been requested.",
                    usdCode);
        }
    }

    /**
     * Code 200 is sent through reportUsdCompletion, any other code through reportUsdFailure
     * wrapped in a type-4 UsdStatusCode. A missing connection, format errors and remote errors are
     * only logged.
     */
    private void onHandleReportUsdCompletion(UsdRequest usdRequest, int usdStatusCode) {
        if (!usdRequest.hasDeliveryStatusSupport(4)) {
            return;
        }

        // Wait for a pending service connection before reporting
        if (mUniteService == null && mHandler.hasMessages(HANDLER_MESSAGE_UNITE_SERVICE_CONNECTED)) {
            // The report is re-posted at the back of the queue while the connection message sits
            // at the front, so the connection is applied first and the re-posted report then finds
            // the service.
            queueActionReportUsdCompletion(usdRequest, usdStatusCode);
            return;
        }

        String message = null;
        try {
            if (null == mUniteService) {
                message = "No unite service connection"; //$NON-NLS-1$
            } else {
                if (200 == usdStatusCode) {
                    mUniteService.reportUsdCompletion(usdRequest);
                } else {
                    mUniteService.reportUsdFailure(usdRequest,
                            new UsdStatusCode(4, usdStatusCode));
                }
            }
        } catch (UniteFormatException e) {
            message = e.getMessage();
        } catch (RemoteException e) {
            message = e.getMessage();
        }
        if (message != null) {
            Trace.error("Failed to report USD completion code %d: %s", usdStatusCode, message); //$NON-NLS-1$
        }
    }

    /**
     * Builds a lookup paging from the request's original sender address and the deletion's USP id,
     * loads the stored row when a USP id is present, deletes it and broadcasts the remote
     * deletion. A missing row is only logged, and code 200 is returned in every case.
     */
    private int onHandleMessageDeletion(UsdRequest usdRequest, UspMessageDeletion message) {
        Trace.info("Incoming %s with priority %d and class specification %s", //$NON-NLS-1$
                message.getMessageClassName(),
                Integer.valueOf(message.getPriority()),
                message.getClassSpec());

        // Delete paging from UspMessageDb
        UniteAddress addr = usdRequest.getOrigSender().getAddress();

        UspPaging paging = new UspPaging();
        paging.setOrigSender(addr);
        paging.setUspId(message.getUspId());

        // Look up the stored message when a USP id is present
        if (paging.hasUspId()) {
            paging = readFromDatabase(paging);
        }
        if (paging == null) {
            Trace.info("Message does not exist in database and could therefore not be deleted."); //$NON-NLS-1$
        } else {
            if (mDatabaseHelper.delete(paging)) {
                MessageMgrIntents.broadcastMessageRemotelyDeleted(this, paging.getUniqueId());
            }
            // The row notification is sent even when delete returned false.
            notifyDatabaseRowChanged(paging.getUniqueId());
        }
        return 200;
    }

    /**
     * Handles a plain paging in order: count it, discard with 426 when configured to drop offline
     * messages and the device is offline, optionally reset time stamp and read flag, map sender to
     * counterpart, skip silent empty pagings with 200 without storing, then replace or add by USP
     * id and arm the TTL alarm. Format errors give 410 and database errors give 400.
     */
    private int onHandleIncomingPaging(UsdRequest usdRequest,
            UspPaging uspPaging) {
        Trace.info("Incoming %s: [%s] %s",
                uspPaging.getMessageClassName(),
                uspPaging.getSubject(),
                mConfiguration.isDebugBuild() ?
                        uspPaging.getBody() : Integer.toHexString(uspPaging.getUspId()));

        mStatistics.increaseReceivedPagingCount();

        if (mConfiguration.shallMessagesBeDiscardedWhenOffline() &&
                mConfiguration.getOfflineStateReader().isDeviceOffline()) {
            // Wanted to discard when offline and currently in offline mode.
            Trace.verbose("Discard incoming %s - device is offline", //$NON-NLS-1$
                    uspPaging.getMessageClassName());
            return 426;
        }

        if (mConfiguration.isPagingResetOnInsertNeeded()) {
            uspPaging.setTimeStamp(System.currentTimeMillis());
            uspPaging.setIsRead(false);
        }

        int usdStatusCode;
        UsdRequestAddress origSender = usdRequest.getOrigSender();
        UniteAddress uniteAddress = origSender.getAddress();
        // A sender with a user name makes this a conversation message: its counterpart is the call
        // id when present, otherwise the user name; a sender without a user name leaves the
        // counterpart unset.
        if (origSender.hasUserName()) {
            if (!isUniteConversationsEnabled()) {
                return 414;
            }
            if (origSender.hasCallId()) {
                uspPaging.setCounterpart(origSender.getCallId());
            } else {
                uspPaging.setCounterpart(origSender.getUserName());
            }
        }
        uspPaging.setOrigSender(uniteAddress);

        if (isSilentAndEmpty(uspPaging)) {
            Trace.verbose("Don't store silent and empty %s in the database (supervision message)", //$NON-NLS-1$
                    uspPaging.getMessageClassName());
            return 200;
        }

        // Look up a previously stored paging with the same USP id
        UspPaging previousUspPaging = null;
        // A paging without a USP id is never matched to a stored row and is always inserted as a
        // new one.
        if (uspPaging.hasUspId()) {
            previousUspPaging = readFromDatabase(uspPaging);
        }

        try {
            boolean addTimeToLiveAlarm = uspPaging.hasTimeToLive();

            // TTL is extended rather than replaced: with stored time stamp T and 300 extra
            // seconds, the new paging takes T as its time stamp and setTimeToLiveRelative derives
            // its TTL from the current time and the 300 seconds; updateTimeToLiveAlarmFrom then
            // uses T plus that TTL times 1000 as the alarm end.
            if (previousUspPaging != null) {
                // TTL is additive!
                if (addTimeToLiveAlarm) {
                    int additionalTTL = uspPaging.getTimeToLive();
                    // Keep the time stamp of the stored paging
                    uspPaging.setTimeStamp(previousUspPaging.getTimeStamp());
                    uspPaging.setTimeToLiveRelative(System.currentTimeMillis(), additionalTTL);
                    Trace.verbose("Added %d seconds of TTL to %s (id=%d). Updated TTL=%d", //$NON-NLS-1$
                            Integer.valueOf(additionalTTL),
                            previousUspPaging.getMessageClassName(),
                            previousUspPaging.getUniqueId(),
                            Integer.valueOf(uspPaging.getTimeToLive()));
                }
                onHandleReplaceMessageContent(previousUspPaging, uspPaging);
            } else {
                mDatabaseHelper.add(uspPaging);

                // In this method, only pagings without a counterpart trigger alert cleanup, so
                // storing a conversation message does not trim alerts.
                if (uspPaging.hasCounterpart()) {
                    mStatistics.increaseReceivedConversationCount();
                } else {
                    onHandleCleanupAlerts();
                }

                notifyDatabaseRowChanged(uspPaging.getUniqueId());
            }

            if (addTimeToLiveAlarm) {
                updateTimeToLiveAlarmFrom(uspPaging);
            }

            usdStatusCode = 200;
        } catch (UniteFormatException e) {
            Trace.exception(e, "Incoming paging contains invalid data"); //$NON-NLS-1$
            usdStatusCode = 410;
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to store incoming paging"); //$NON-NLS-1$
            usdStatusCode = 400;
        }

        return usdStatusCode;
    }

    /**
     * Keeps the stored row identity: the new paging takes the old unique id and its content
     * overwrites that row, then the old paging's state is reset and written back. Without
     * reset-on-insert, the delivery status is cleared and the new modification hash carried over.
     * A failed content replace is only logged; the state write and notification still happen.
     */
    private void onHandleReplaceMessageContent(UspPaging previousUspPaging, UspPaging uspPaging)
            throws UspMessageDbException {
        long uniqueId = previousUspPaging.getUniqueId();

        Trace.verbose("Replacing the content of the existing %s (id=%d) with new data.", //$NON-NLS-1$
                previousUspPaging.getMessageClassName(), Long.valueOf(uniqueId));
        uspPaging.setUniqueId(uniqueId);
        if (!mDatabaseHelper.replaceMessageContent(uspPaging)) {
            Trace.warning("Failed to replace content for message (id=%d).", //$NON-NLS-1$
                    Long.valueOf(uniqueId));
        }

        // Reset the state of the previous paging
        previousUspPaging.resetState();
        if (!mConfiguration.isPagingResetOnInsertNeeded()) {
            previousUspPaging.clearDeliveryStatus();
            previousUspPaging.setModificationHash(uspPaging.getModificationHash());
        }
        mDatabaseHelper.updateMessageState(previousUspPaging);

        notifyDatabaseRowChanged(uniqueId);
    }

    /**
     * Follows the same front steps as plain pagings, but the reset-on-insert also clears the
     * indicated flag. A stored row with the same USP id counts as the previous IM only when its
     * class starts with "paging+Im"; otherwise the mismatch is logged and the IM is handled as if
     * no previous one existed.
     */
    private int onHandleIncomingIm(UsdRequest usdRequest, UspIm uspIm) {

        Trace.info("Incoming IM: %s", mConfiguration.isDebugBuild() ? //$NON-NLS-1$
                uspIm.getBody() : Integer.toHexString(uspIm.getUspId()));

        mStatistics.increaseReceivedPagingCount();

        if (mConfiguration.shallMessagesBeDiscardedWhenOffline() &&
                mConfiguration.getOfflineStateReader().isDeviceOffline()) {
            // Wanted to discard when offline and currently in offline mode.
            Trace.verbose("Discard incoming IM - device is offline"); //$NON-NLS-1$
            return 426;
        }

        if (mConfiguration.isPagingResetOnInsertNeeded()) {
            uspIm.setTimeStamp(System.currentTimeMillis());
            uspIm.setIsRead(false);
            uspIm.setIsIndicated(false);
        }
        uspIm.setOrigSender(usdRequest.getOrigSender().getAddress());
        int usdStatusCode;

        // Look up a previously stored IM with the same USP id
        UspIm previousIm = null;
        if (uspIm.hasUspId()) {
            UspPaging uspPaging = readFromDatabase(uspIm);
            if (uspPaging != null) {
                // We have a previous paging and it may in fact not be an IM!
                String previousClass = uspPaging.getMessageClassName();
                if (previousClass.startsWith("paging+Im")) { //$NON-NLS-1$
                    previousIm = (UspIm) uspPaging;
                } else {
                    Trace.error("Can't change message class from '%s' to '%s', for message (USP id=0x%x) from %s", //$NON-NLS-1$
                            previousClass,
                            uspIm.getMessageClassName(),
                            Integer.valueOf(uspIm.getUspId()),
                            uspIm.getOrigSender());
                }
            }
        }

        // Update type 0 is treated as 1. Outcomes below: 1 replaces an existing IM's content, 3
        // only updates an existing IM, 2 is dropped when the IM exists, and every other case,
        // including 1 or 2 without a previous IM and any other type value, adds a new row.
        int updateType = uspIm.getUpdateType();
        if (updateType == 0) {
            updateType = 1;
        }

        try {
            boolean addTimeToLiveAlarm = uspIm.hasTimeToLive();

            // The extra TTL is applied before choosing a branch, so the replace and update paths
            // both see the prolonged TTL.
            if (addTimeToLiveAlarm && previousIm != null) {
                // The TTL shall always be additive!
                int additionalTTL = uspIm.getTimeToLive();
                uspIm.setTimeStamp(previousIm.getTimeStamp());
                uspIm.setTimeToLiveRelative(System.currentTimeMillis(), additionalTTL);
                Trace.verbose("Added %d seconds of TTL to IM (id=%d). Updated TTL=%d", //$NON-NLS-1$
                        Integer.valueOf(additionalTTL),
                        previousIm.getUniqueId(),
                        Integer.valueOf(uspIm.getTimeToLive()));
            }

            if (1 == updateType && previousIm != null) {
                onHandleReplaceMessageContent(previousIm, uspIm);
            } else if (3 == updateType) {
                // Only update an existing IM
                if (previousIm != null) {
                    if (!mConfiguration.isPagingResetOnInsertNeeded()) {
                        previousIm.clearDeliveryStatus();
                        previousIm.setModificationHash(uspIm.getModificationHash());
                    }
                    // updateMessage runs only when updateFrom reports a change; an unchanged IM
                    // ends in the warning branch and no notification is sent.
                    if (previousIm.updateFrom(uspIm) && mDatabaseHelper.updateMessage(previousIm)) {
                        Trace.verbose("Updated IM with id=%d", //$NON-NLS-1$
                                Long.valueOf(previousIm.getUniqueId()));
                        if (null != mCallOptionHandler) {
                            mCallOptionHandler.queueEventImUpdated(previousIm);
                        }

                        notifyDatabaseRowChanged(previousIm.getUniqueId());
                    } else {
                        Trace.warning("Failed to update IM (id=%d, USP id=0x%x)", //$NON-NLS-1$
                                Long.valueOf(previousIm.getUniqueId()),
                                Integer.valueOf(previousIm.getUspId()));
                    }
                } else {
                    Trace.verbose("IM (USP id=0x%x) does not exist - discard update", //$NON-NLS-1$
                            Integer.valueOf(uspIm.getUspId()));
                    // We do not want to add the IM to database in this case!
                    addTimeToLiveAlarm = false;
                }
            } else if (2 == updateType && previousIm != null) {
                Trace.verbose("IM (USP id=0x%x) exist - discard 'OnlyIfNoExist' update.", //$NON-NLS-1$
                        Integer.valueOf(uspIm.getUspId()));
                // We do not want to add the IM to database in this case!
                addTimeToLiveAlarm = false;
            } else {
                // add assigns the unique id used for the row notification; alert cleanup follows
                // every new IM row.
                mDatabaseHelper.add(uspIm);
                notifyDatabaseRowChanged(uspIm.getUniqueId());
                onHandleCleanupAlerts();
            }

            if (addTimeToLiveAlarm) {
                updateTimeToLiveAlarmFrom(uspIm);
            }

            usdStatusCode = 200;
        } catch (UniteFormatException e) {
            Trace.exception(e, "Incoming IM contains invalid data"); //$NON-NLS-1$
            usdStatusCode = 410;
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to store incoming IM"); //$NON-NLS-1$
            usdStatusCode = 400;
        }

        return usdStatusCode;
    }

    /**
     * Does no USP-id lookup, so each call setup is inserted as a new row. The logged text is the
     * display text only in debug builds, otherwise the hex USP id, and empty when neither applies.
     */
    private int onHandleIncomingCallSetup(UsdRequest usdRequest,
            UspCallSetup uspCallSetup) {
        String uspCallSetupInfo = "";
        if (mConfiguration.isDebugBuild() && uspCallSetup.hasDisplayText()) {
            uspCallSetupInfo = uspCallSetup.getDisplayText();
        } else if (uspCallSetup.hasUspId()) {
            uspCallSetupInfo = Integer.toHexString(uspCallSetup.getUspId());
        }

        Trace.info("Incoming %s: %s", //$NON-NLS-1$
                uspCallSetup.getMessageClassName(),
                uspCallSetupInfo);

        mStatistics.increaseReceivedPagingCount();

        if (mConfiguration.shallMessagesBeDiscardedWhenOffline() &&
                mConfiguration.getOfflineStateReader().isDeviceOffline()) {
            // Wanted to discard when offline and currently in offline mode.
            Trace.verbose("Discard incoming %s - device is offline", //$NON-NLS-1$
                    uspCallSetup.getMessageClassName());
            return 426;
        }

        if (mConfiguration.isPagingResetOnInsertNeeded()) {
            uspCallSetup.setTimeStamp(System.currentTimeMillis());
            uspCallSetup.setIsRead(false);
        }

        int usdStatusCode;
        uspCallSetup.setOrigSender(usdRequest.getOrigSender()
                .getAddress());

        try {
            // Every call setup is stored as a new message
            mDatabaseHelper.add(uspCallSetup);

            onHandleCleanupAlerts();

            notifyDatabaseRowChanged(uspCallSetup.getUniqueId());

            if (uspCallSetup.hasTimeToLive()) {
                updateTimeToLiveAlarmFrom(uspCallSetup);
            }

            usdStatusCode = 200;
        } catch (UniteFormatException e) {
            Trace.exception(e, "Incoming call setup contains invalid data"); //$NON-NLS-1$
            usdStatusCode = 410;
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to store incoming call setup"); //$NON-NLS-1$
            usdStatusCode = 400;
        }

        return usdStatusCode;
    }

    /**
     * Keeps the data in mSendMessageList without duplicating a resend, marks the paging outgoing
     * with delivery status 0 and a fresh time stamp, then updates the existing row for a resend or
     * inserts it and reports the new unique id. A database error still lets the send go ahead;
     * only a format error marks the message invalid.
     */
    private void onHandleSendMessage(SendUspMessageData messageData) {
        Trace.verbose("onHandleSendMessage: client id=%d",messageData.getClientId()); //$NON-NLS-1$
        if (!mSendMessageList.contains(messageData)) {
            mSendMessageList.add(messageData);
        }

        boolean isValidMessage = true;
        boolean sendFailed = true;

        UspPaging outgoingPaging = messageData.getOutgoingMessage();
        outgoingPaging.setIsOutgoing(true);
        outgoingPaging.setDeliveryStatus(0);
        outgoingPaging.setTimeStamp(System.currentTimeMillis());
        try {
            if (outgoingPaging.hasUniqueId()) {
                // Resend, set new time stamp
                if (!mDatabaseHelper.updateMessage(outgoingPaging)) {
                    Trace.warning("Failed to update database for resent message"); //$NON-NLS-1$
                }
            } else {
                mDatabaseHelper.add(outgoingPaging);
                messageData.reportUniqueId(outgoingPaging.getUniqueId());
            }

            mPagingsChangesListener.onSendPagingRequested(outgoingPaging);
        } catch (UniteFormatException e) {
            Trace.exception(e, "Message to send contains invalid data"); //$NON-NLS-1$
            isValidMessage = false;
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to store message to send in database"); //$NON-NLS-1$
        }

        // Without a connection, connectUniteService is called and the message waits in the list
        // until onHandleUniteServiceConnected sends it; the timer tick is started in both cases.
        if (isValidMessage) {
            messageData.initRetryCount(RETRYING_TICK_COUNT);
            try {
                if (null == mUniteService) {
                    connectUniteService();
                } else {
                    messageData.send(mUniteService);
                    mStatistics.increaseSentPagingCount();
                    if (outgoingPaging.hasCounterpart()) {
                        mStatistics.increaseSentConversationCount();
                    }
                }
                queueSendTimerTick();
                sendFailed = false;
            } catch (RemoteException e) {
                Trace.exception(e, "USP send failed"); //$NON-NLS-1$
            }
        }

        // Reached for invalid data or a RemoteException: the caller gets status 400 and the data
        // is recycled, so nothing may use it afterwards.
        if (sendFailed) {
            // Remove message to prevent timer from resending it!
            mSendMessageList.remove(messageData);
            messageData.reportStatus(400);
            messageData.recycle();
        }
    }

    /**
     * The tick re-posts itself while any message is pending and stops once the list is empty. Each
     * tick decrements every pending message's retry count; when decreaseRetryCount returns true
     * the caller gets status 100 and stopRetrying is called, so that report is made once per send
     * attempt.
     */
    private void onHandleSendTimerTick() {
        if (mSendMessageList.isEmpty()) {
            // No more waiting messages. Stop timer.
            return;
        } else {
            queueSendTimerTick();
        }
        Trace.extreme("onHandleSendTimerTick"); //$NON-NLS-1$

        for (SendUspMessageData messageData : mSendMessageList) {
            if (messageData.decreaseRetryCount()) {
                Trace.verbose("Report retrying"); //$NON-NLS-1$
                messageData.reportStatus(100);
                messageData.stopRetrying();
            }
        }
    }

    /**
     * Code 200 keeps the entry for the later completion status; codes of 400 and above end it,
     * store the code as delivery status, report it and recycle the data. Codes from 201 to 399
     * cause no action.
     */
    private void onHandleAcceptanceStatus(SendUspMessageData messageData, int usdCode) {
        Trace.verbose("onHandleAcceptanceStatus: %d", Integer.valueOf(usdCode)); //$NON-NLS-1$
        if (200 == usdCode) {
            // Unite Service has accepted the sending of the paging.
            // Keep the send message data for the completion status
            messageData.stopRetrying();
        } else if (usdCode > 399) {
            // Failed to send - no more waiting for completion
            mSendMessageList.remove(messageData);
            UspPaging outgoingPaging = messageData.getOutgoingMessage();
            outgoingPaging.setDeliveryStatus(usdCode);
            if (!mDatabaseHelper.updateMessageState(outgoingPaging)) {
                Trace.warning("Failed to set sent message delivery status %d.", //$NON-NLS-1$
                        Integer.valueOf(usdCode));
            }

            messageData.reportStatus(usdCode);
            Trace.verbose("Message (id %d) not accepted - removed from send list.", Long.valueOf(outgoingPaging.getUniqueId())); //$NON-NLS-1$
            messageData.recycle();
        }
    }

    /**
     * Removes the entry in every case; when the paging is present, stores the final code with a
     * new time stamp, notifies its row on success, reports the code to the caller and recycles the
     * data.
     */
    private void onHandleCompletionStatus(SendUspMessageData messageData, int usdCode) {
        Trace.verbose("onHandleCompletionStatus: %d", Integer.valueOf(usdCode)); //$NON-NLS-1$
        // Done processing this paging, no more waiting for status.
        mSendMessageList.remove(messageData);

        UspPaging outgoingPaging = messageData.getOutgoingMessage();
        if (outgoingPaging == null) {
            Trace.error("Completion status %d reported for a non-existing message", usdCode); //$NON-NLS-1$
        } else {
            outgoingPaging.setDeliveryStatus(usdCode);
            outgoingPaging.setTimeStamp(System.currentTimeMillis());
            if (mDatabaseHelper.updateMessageState(outgoingPaging)) {
                notifyDatabaseRowChanged(outgoingPaging.getUniqueId());
            } else {
                Trace.warning("Failed to update sent message state."); //$NON-NLS-1$
            }
    
            messageData.reportStatus(usdCode);
            messageData.recycle();
        }
    }

    /**
     * The axess ids are loaded before deleting because they can no longer be read once the rows
     * are gone; observers and the listener are told only if at least one row was deleted.
     */
    private void onHandleDeleteMessages(long[] uniqueIdsForDeletion) {
        Trace.verbose("onHandleDeleteMessages: count=%d", Integer.valueOf(uniqueIdsForDeletion.length)); //$NON-NLS-1$
        long[] axessIds = mDatabaseHelper.loadAxessIdsByUniqueIds(uniqueIdsForDeletion);
        int numberOfDeletedMessages = mDatabaseHelper.delete(uniqueIdsForDeletion);
        if (numberOfDeletedMessages >0) {
            notifyDatabaseRowsChanged(uniqueIdsForDeletion);
            mPagingsChangesListener.onPagingsDeleted(axessIds);
        }
    }

    /**
     * The given paging may be a partial object holding only a unique id and some state fields, as
     * built by the queue methods, so the full row is read again for the listener after the state
     * write.
     */
    private void onHandleUpdateMessageState(UspPaging paging) {
        long uniqueId = paging.getUniqueId();
        Trace.verbose("onHandleUpdateMessageState: id=%d", Long.valueOf(uniqueId)); //$NON-NLS-1$
        if (mDatabaseHelper.updateMessageState(paging)) {
            notifyDatabaseRowChanged(uniqueId);
            mPagingsChangesListener.onPagingUpdated(readFromDatabase(paging), true);
        } else {
            Trace.verbose("No state to update for message with id=%d", Long.valueOf(uniqueId)); //$NON-NLS-1$
        }
    }

    /**
     * Each paging is updated in turn, then the callback is told once and the data recycled; it
     * must not be touched after recycle.
     */
    private void onHandleUpdateMessagesState(UpdateUspMessageStatusData updateData) {
        if (null == updateData) {
            return;
        }

        for (UspPaging paging : updateData.getUspPagings()) {
            onHandleUpdateMessageState(paging);
        }

        updateData.reportReadStatusChanged();
        updateData.recycle();
    }

    /**
     * Remove the alerts exceeding ALERT_CLEANUP_LIMIT, starting from the last
     * alert of the query result, and notify the changed rows.
     */
    private void onHandleCleanupAlerts() {
        Cursor cursor = null;
        boolean beganTransaction = false;
        try {
            UspPagingAccessor pagingAccessor = new UspPagingAccessor(mContentResolver);
            cursor = pagingAccessor.read(QueryAllAlerts.getInstance());
            long[] deletedIds = null;
            int cursorSize = 0;
            // The cursor starts at its last row and the loop walks backwards; e.g. 104 alerts with
            // limit 100 give amountToDelete 4, so the last four rows in query order are deleted.
            if (cursor != null && cursor.moveToLast()) {
                cursorSize = cursor.getCount();
            }
            int amountToDelete = cursorSize - ALERT_CLEANUP_LIMIT;
            int alertsCleanedUp = 0;
            if (amountToDelete > 0) {
                Trace.verbose("onHandleCleanupReadAlerts: Database contain %d alerts - will try to delete %d of them.", //$NON-NLS-1$
                        Integer.valueOf(cursor.getCount()),
                        Integer.valueOf(amountToDelete));
                deletedIds = new long[amountToDelete];
                do {
                    UspPaging uspPaging = pagingAccessor.createFromCursor(cursor);
                    Trace.verbose("   Clean up alert (id=%d) received %tF %tR", //$NON-NLS-1$
                            uspPaging.getUniqueId(),
                            Long.valueOf(uspPaging.getTimeStamp()),
                            Long.valueOf(uspPaging.getTimeStamp()));

                    // The batch starts lazily before the first delete; if no delete succeeds,
                    // endBatchUpdate is skipped and the finally block cancels the batch.
                    if (!beganTransaction) {
                        mDatabaseHelper.startBatchUpdate();
                        beganTransaction = true;
                    }
                    if (mDatabaseHelper.delete(uspPaging)) {
                        deletedIds[alertsCleanedUp] = uspPaging.getUniqueId();
                        alertsCleanedUp++;
                    } else {
                        Trace.warning("Failed to clean up alert (id=%d)", uspPaging.getUniqueId()); //$NON-NLS-1$
                    }

                } while (alertsCleanedUp < amountToDelete && cursor.moveToPrevious());
            }

            boolean rowsChanged = false;
            if (alertsCleanedUp > 0) {
                mDatabaseHelper.endBatchUpdate();
                beganTransaction = false;
                rowsChanged = true;
            }

            if (rowsChanged) {
                // When some deletes failed, the id array is trimmed to the successful count, e.g.
                // 4 wanted and 3 deleted gives length 3, so no unfilled zero entries are notified.
                if (alertsCleanedUp != amountToDelete) {
                    deletedIds = Arrays.copyOf(deletedIds, alertsCleanedUp);
                }
                notifyDatabaseRowsChanged(deletedIds);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read alert from the database"); //$NON-NLS-1$
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to clean up alert from database"); //$NON-NLS-1$
        } finally {
            if (beganTransaction) {
                mDatabaseHelper.cancelBatchUpdate();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the axess id before deleting, as the bulk delete does; the paging carries only the
     * unique id and counterpart set by queueActionDeleteOneMessage.
     */
    private void onHandleDeleteOneMessage(UspPaging paging) {
        Trace.verbose("onHandleDeleteOneMessage: id=%d", Long.valueOf(paging.getUniqueId())); //$NON-NLS-1$
        long[] uniqueIds = new long[1];
        uniqueIds[0] = paging.getUniqueId();
        long[] axessIds = mDatabaseHelper.loadAxessIdsByUniqueIds(uniqueIds);
        if (mDatabaseHelper.delete(paging)) {
            notifyDatabaseRowChanged(paging.getUniqueId());
            mPagingsChangesListener.onPagingsDeleted(axessIds);
        } else {
            Trace.warning("Failed to delete message with id %d", Long.valueOf(paging.getUniqueId())); //$NON-NLS-1$
        }
    }

    /**
     * Deletes all messages of each counterpart; results are OR-ed, so one whole-table notification
     * and one listener call follow if any counterpart had rows.
     */
    private void onHandleDeleteConversations(List<String> counterpartAddresses) {
        Trace.verbose("onHandleDeleteConversations: count=%d", Integer.valueOf(counterpartAddresses.size())); //$NON-NLS-1$
        boolean deleted = false;
        for (String counterpart : counterpartAddresses) {
            deleted |= mDatabaseHelper.deleteAll(new QueryAllConversationsWith(counterpart));
        }
        if (deleted) {
            notifyDatabaseChanged();
            mPagingsChangesListener.onConversationsThreadsDeleted(counterpartAddresses);
        }
    }

    /**
     * Decides whether to answer: a confirmation with a confirmed time is final and ignored; an
     * unconfirmed one gets a response; an already confirmed one is answered again only with the
     * same status and while no response for it is pending; a different status is refused.
     */
    private void onHandleSendConfirmationResponse(long respondedMessageUniqueId, int confirmationStatus) {
        Trace.verbose("onHandleSendConfirmationResponse: id=%d status=%d", //$NON-NLS-1$
                Long.valueOf(respondedMessageUniqueId), Integer.valueOf(confirmationStatus));

        UspConfirmation confirmation = readConfirmationFromDatabase(respondedMessageUniqueId);
        if (confirmation == null) {
            Trace.warning("Trying to confirm a non-existing message: id=%d", //$NON-NLS-1$
                    Long.valueOf(respondedMessageUniqueId));
            return;
        }

        try {
            UspConfirmationResponse confirmationResponse = null;
            if (confirmation.hasConfirmedTime()) {
                Trace.verbose("Second confirm ignored"); //$NON-NLS-1$
            } else {
                if (!confirmation.isConfirmed()) {
                    confirmationResponse = new UspConfirmationResponse(confirmation, confirmationStatus);
                } else if (confirmationStatus == confirmation.getConfirmedStatus()) {
                    if (!isInResponseList(confirmation)) {
                        confirmationResponse = new UspConfirmationResponse(confirmation, confirmationStatus);
                    } else {
                        Trace.verbose("Second confirm ignored - waiting for ack"); //$NON-NLS-1$
                    }
                } else {
                    Trace.warning("Change confirm from %d to %d is not allowed (id=%d)", //$NON-NLS-1$
                            Integer.valueOf(confirmation.getConfirmedStatus()),
                            Integer.valueOf(confirmationStatus),
                            Long.valueOf(respondedMessageUniqueId));
                }
            }

            // The confirmed status is stored before sending so onHandleResponseDeliverStatus can
            // check that it is still confirmed when the delivery status comes back.
            if (confirmationResponse != null) {
                SendUspResponseData responseData = new SendUspResponseData(this, confirmation, confirmationResponse);
                mResponseList.add(responseData);
                confirmation.setConfirmedStatus(confirmationStatus);
                if (mDatabaseHelper.updateMessageState(confirmation)) {
                    notifyDatabaseRowChanged(respondedMessageUniqueId);
                }
                if (null == mUniteService) {
                    connectUniteService();
                } else {
                    responseData.send(mUniteService);
                }

                // Forward the response to the listener
                mPagingsChangesListener.onResponseData(confirmation, confirmationResponse);
            }

        } catch (UniteFormatException e) {
            Trace.error("Failed to create confirmation response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (InvalidResponseDataException e) {
            Trace.error("Failed to send confirmation response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (RemoteException e) {
            Trace.exception(e, "Failed to send confirmation response"); //$NON-NLS-1$
        }
    }

    /**
     * A response is sent only when the option has a data response, or prompts for input and input
     * was given. Priority, TTL and modal mode taken from the option mark the IM content as
     * changed, while read and closed flags are written at once. Without a response the selection
     * is concluded immediately; with one, concluding waits for delivery status 200.
     */
    protected void onHandleImOptionSelected(long imUniqueId,
            long imOptionUniqueId,
            String promptedData) {
        Trace.verbose("onHandleImOptionSelected: Im id=%d, option id=%d",//$NON-NLS-1$
                Long.valueOf(imUniqueId), Long.valueOf(imOptionUniqueId));

        if (promptedData != null) {
            Trace.verbose("              User input: %s", promptedData); //$NON-NLS-1$
        }

        UspIm im = readImFromDatabase(imUniqueId);
        if (im == null) {
            Trace.warning("Trying to select an option from a non-existing Im (id=%d)", //$NON-NLS-1$
                    Long.valueOf(imUniqueId));
            return;
        }

        UspImOption imOption = findImOption(im, imOptionUniqueId);
        if (imOption == null) {
            Trace.warning("Selected option (id=%d) does not exist in Im with id=%d", //$NON-NLS-1$
                    Long.valueOf(imOptionUniqueId),
                    Long.valueOf(imUniqueId));
            return;
        }

        try {
            UspImResponse imResponse = null;
            final boolean hasPromptedData = promptedData != null
                    && imOption.hasPromptForUserInput();
            boolean imResponseChanged = false;

            if (hasPromptedData || imOption.hasDataResponse()) {
                imResponse = new UspImResponse(im);
                if (hasPromptedData) {
                    imResponse.setPromptData(promptedData);
                }
                if (imOption.hasDataResponse()) {
                    imResponse.setResponseData(imOption.getDataResponse());
                }
            }

            if (imOption.hasNewPriority()) {
                im.setPriority(imOption.getNewPriority());
                imResponseChanged = true;
            }
            if (imOption.hasNewTimeToLive()) {
                int additionalTTL = imOption.getNewTimeToLive();
                im.setTimeToLiveRelative(System.currentTimeMillis(), additionalTTL);
                Trace.verbose("Selected Im option added %d seconds of TTL to Im (id=%d). Updated TTL=%d", //$NON-NLS-1$
                        Integer.valueOf(additionalTTL),
                        im.getUniqueId(), Integer.valueOf(im.getTimeToLive()));
                imResponseChanged = true;
            }
            if (imOption.hasModalDisplayMode()) {
                im.setModalDisplayMode(imOption.getModalDisplayMode());
                imResponseChanged = true;
            }

            // Handled status 3 is set on the in-memory IM and reaches the database only through
            // one of the state or content writes that follow.
            im.setHandledStatus(3);

            boolean imRowChanged = false;
            if (!im.isRead()) {
                im.setIsRead(true);
                if (mDatabaseHelper.updateMessageState(im)) {
                    imRowChanged = true;
                }
            }

            if (imOption.isCloseSession()) {
                im.setIsClosed(true);
                if (mDatabaseHelper.updateMessageState(im)) {
                    imRowChanged = true;
                }
            }

            // The pending-notification flag records whether a row notification is still owed; it
            // travels in the response data and is passed to onHandleConcludeImOptionSelected when
            // delivery succeeds.
            if (imResponse != null) {
                boolean pendingNotification;
                if (!imResponseChanged) {
                    pendingNotification = imRowChanged;
                } else if (mDatabaseHelper.updateMessageContent(im)) {
                    pendingNotification = true;
                } else {
                    Trace.warning("Failed to update Im (id=%d) when selecting option %d", //$NON-NLS-1$
                            Long.valueOf(imUniqueId),
                            Long.valueOf(imOptionUniqueId));
                    pendingNotification = imRowChanged;
                }
                SendUspResponseData responseData = new SendUspResponseData(this, im, imOption, imResponse);
                responseData.setPendingNotification(pendingNotification);
                mResponseList.add(responseData);
                if (null == mUniteService) {
                    connectUniteService();
                } else {
                    responseData.send(mUniteService);
                }

                // Forward the response to the listener
                mPagingsChangesListener.onResponseImOption(im, imOption, imResponse);
            } else {
                onHandleConcludeImOptionSelected(im, imOption, imResponseChanged, imRowChanged, true);
            }

        } catch (UniteFormatException e) {
            Trace.error("Failed to create Im response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (InvalidResponseDataException e) {
            Trace.error("Failed to send Im response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (RemoteException e) {
            Trace.exception(e, "Failed to send Im response"); //$NON-NLS-1$
        }
    }

    /**
     * Applies the option's after-effects: display layer, removal of the option itself by unique id
     * and of another option by option id (first match each), then either deletion of the whole IM
     * or one update with TTL re-arm, and finally call-option handling. Null arguments return at
     * once, which covers a failed re-read after delivery.
     */
    protected void onHandleConcludeImOptionSelected(UspIm im,
            UspImOption imOption,
            boolean imResponseChanged,
            boolean imRowChanged,
            boolean reportChangeToListener) {

        if (im == null || imOption == null) {
            return;
        }

        if (imOption.hasShowDisplayLayer()) {
            im.setDisplayLayer(imOption.getShowDisplayLayer());
            imResponseChanged = true;
        }

        if (imOption.isEraseOption()) {
            long uniqueId = imOption.getUniqueId();
            Iterator<UspImOption> iterator = im.getOptionIterable().iterator();
            while (iterator.hasNext()) {
                if (uniqueId == iterator.next().getUniqueId()) {
                    iterator.remove();
                    imResponseChanged = true;
                    break;
                }
            }
        }

        if (imOption.hasEraseOptionId()) {
            int optionId = imOption.getEraseOptionId();
            Iterator<UspImOption> iterator = im.getOptionIterable().iterator();
            while (iterator.hasNext()) {
                if (optionId == iterator.next().getOptionId()) {
                    iterator.remove();
                    imResponseChanged = true;
                    break;
                }
            }
        }

        if (imOption.isEraseSession()) {
            Trace.verbose("Erase session option selected - delete Im with id=%d", im.getUniqueId()); //$NON-NLS-1$
            if (mDatabaseHelper.delete(im)) {
                mPagingsChangesListener.onPagingsDeleted(new long[] {im.getAxessId()});
                notifyDatabaseRowChanged(im.getUniqueId());
            } else {
                Trace.warning("Failed to erase session for Im with id=%d", im.getUniqueId()); //$NON-NLS-1$
            }
        } else {
            if (imResponseChanged) {
                Trace.verbose("Update Im (id=%d) as a result of selecting option %d", //$NON-NLS-1$
                        Long.valueOf(im.getUniqueId()), Long.valueOf(imOption.getUniqueId()));
                if (mDatabaseHelper.updateMessage(im)) {
                    notifyDatabaseRowChanged(im.getUniqueId());
                    if (im.hasTimeToLive()) {
                        updateTimeToLiveAlarmFrom(im);
                    }
                } else {
                    Trace.warning("Failed to update Im (id=%d) when selecting option %d", //$NON-NLS-1$
                            Long.valueOf(im.getUniqueId()), Long.valueOf(imOption.getUniqueId()));
                }
            } else if (imRowChanged) {
                notifyDatabaseRowChanged(im.getUniqueId());
            }
        }

        // The call option handler is created and started on first need and reused for later
        // selections.
        if (imOption.hasCallOptions()) {
            if (null == mCallOptionHandler) {
                mCallOptionHandler = new CallOptionHandler(getApplicationContext(), mConfiguration, this);
                mCallOptionHandler.start();
            }
            mCallOptionHandler.queueActionImOptionSelected(im, imOption);
        }

        if (reportChangeToListener) {
            mPagingsChangesListener.onImPagingUpdated(im, imOption);
        }
    }

    /**
     * Statuses from 400 to 499 count as failure. For a confirmation still marked confirmed, 200
     * marks it read and sets the confirmed time, after which further confirms are ignored, while
     * failure resets its state; an IM response concludes the option selection only on 200.
     */
    private void onHandleResponseDeliverStatus(SendUspResponseData responseData,
            int status) {
        String responseMessageClassName = responseData.getResponseMessageClassName();
        Trace.verbose("onHandleResponseDeliverStatus: %s (%d)", //$NON-NLS-1$
                responseMessageClassName, Integer.valueOf(status));

        boolean statusFailed = status >= 400 && status <= 499;
        mResponseList.remove(responseData);
        long respondedMessageId = responseData.getRespondedMessageId();

        if (statusFailed) {
            Trace.warning("Failed to deliver %s (id=%d). Status code:%d", //$NON-NLS-1$
                    responseMessageClassName, Long.valueOf(respondedMessageId), Integer.valueOf(status));
        }

        if ("pagingConfirmationResponse".equals(responseMessageClassName)) { //$NON-NLS-1$
            // Update confirmation state
            UspConfirmation confirmation = readConfirmationFromDatabase(respondedMessageId);
            if (confirmation != null && confirmation.isConfirmed()) {
                confirmation.setDeliveryStatus(status);
                if (200 == status) {
                    confirmation.setIsRead(true);
                    confirmation.setConfirmedTime(System.currentTimeMillis());
                } else if (statusFailed) {
                    confirmation.resetState();
                }

                if (mDatabaseHelper.updateMessageState(confirmation)) {
                    notifyDatabaseRowChanged(respondedMessageId);
                } else {
                    Trace.warning("Failed to update confirmation status (id=%d)", //$NON-NLS-1$
                            Long.valueOf(respondedMessageId));
                }
            } else {
                Trace.verbose("The confirmed status of USP confirmation (%d) has been invalidated while waiting for the USD status of the sent confirmation response.", //$NON-NLS-1$
                        Long.valueOf(respondedMessageId));
            }
        } else if ("imResponse".equals(responseMessageClassName)) { //$NON-NLS-1$
            // Update Im state
            if (200 == status) {
                UspIm im = readImFromDatabase(respondedMessageId);
                UspImOption imOption = findImOption(im, responseData.getSelectedImOptionId());
                onHandleConcludeImOptionSelected(im, imOption, false, responseData.hasPendingNotification(), true);
            }
        } else {
            Trace.error("Response ACK unexpected for: %s", responseMessageClassName); //$NON-NLS-1$
        }
    }

    /**
     * Without a requested response, the status becomes the handled status and the listener is told
     * with false; otherwise a call-setup response is added to the pending list, sent or a
     * connection started, and the listener receives the response.
     */
    private void onHandleCallSetupStatusReport(long respondedMessageUniqueId, int status) {
        Trace.verbose("onHandleCallSetupStatusReport: id=%d, status =%s", //$NON-NLS-1$
                Long.valueOf(respondedMessageUniqueId), Integer.valueOf(status));

        UspCallSetup uspCallSetup = readUspCallSetupFromDatabase(respondedMessageUniqueId);
        if (uspCallSetup == null) {
            Trace.warning("Trying to set status a non-existing message: id=%d", //$NON-NLS-1$
                    Long.valueOf(respondedMessageUniqueId));
            return;
        }

        try {
            if (!uspCallSetup.isCallResponseRequested()) {
                // No response requested - update the call setup directly
                Trace.extreme("Call setup response is not required so we do not send data response to server. We directly update it."); //$NON-NLS-1$
                uspCallSetup.setHandledStatus(status);
                mPagingsChangesListener.onPagingUpdated(uspCallSetup, false);
            } else {
                UspCallSetupResponse callSetupResponse = new UspCallSetupResponse(uspCallSetup, status);
                SendUspResponseData responseData = new SendUspResponseData(this, uspCallSetup, callSetupResponse);

                mResponseList.add(responseData);
                if (null == mUniteService) {
                    connectUniteService();
                } else {
                    responseData.send(mUniteService);
                }

                // Forward the response to the listener
                mPagingsChangesListener.onResponseData(uspCallSetup, callSetupResponse);
            }

        } catch (UniteFormatException e) {
            Trace.error("Failed to create confirmation response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (InvalidResponseDataException e) {
            Trace.error("Failed to send confirmation response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (RemoteException e) {
            Trace.exception(e, "Failed to send confirmation response"); //$NON-NLS-1$
        }
    }

    /**
     * Explicit response data wins; when it is null, the option's on-disconnect data is used, and
     * with no data at all nothing is sent. The option may be null when data was passed in.
     * Delivery status reporting is turned off for this response.
     */
    private void onHandleImOptionSendCallDisconnectResponse(long imUniqueId, long imOptionUniqueId, String responseData) {
        Trace.verbose("onHandleImOptionSendCallDisconnectResponse: Im id=%d, option id=%d",//$NON-NLS-1$
                Long.valueOf(imUniqueId), Long.valueOf(imOptionUniqueId));

        UspIm im = readImFromDatabase(imUniqueId);
        if (im == null) {
            Trace.warning("Trying to send call disconnect response from a non-existing Im (id=%d)", //$NON-NLS-1$
                    Long.valueOf(imUniqueId));
            return;
        }

        UspImOption imOption = findImOption(im, imOptionUniqueId);
        String disconnectResponseData = responseData;
        if (disconnectResponseData == null) {
            if (imOption == null) {
                Trace.warning("Call response option (id=%d) does not exist in Im with id=%d", //$NON-NLS-1$
                        Long.valueOf(imOptionUniqueId),
                        Long.valueOf(imUniqueId));
            } else {
                UspImOptionCall imOptionCall = imOption.getCallOptions();
                if (imOptionCall != null) {
                    disconnectResponseData = imOptionCall.getOnDisconnectResponseData();
                }
            }
        }

        if (disconnectResponseData == null) {
            Trace.verbose("Ignore send call disconnect response - no data on option");//$NON-NLS-1$
            return;
        }

        try {
            UspImResponse imResponse = new UspImResponse(im);
            imResponse.setResponseData(disconnectResponseData);

            SendUspResponseData respData = new SendUspResponseData(this, im, imOption, imResponse);
            // No need to receive report about succeeded disconnect response
            respData.setReportDeliveryStatus(false);

            mResponseList.add(respData);
            if (null == mUniteService) {
                connectUniteService();
            } else {
                respData.send(mUniteService);
            }

            // Forward the response to the listener
            mPagingsChangesListener.onResponseImOption(im, imOption, imResponse);

        } catch (UniteFormatException e) {
            Trace.error("Failed to create Im response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (InvalidResponseDataException e) {
            Trace.error("Failed to send Im response: %s", e.getMessage()); //$NON-NLS-1$
        } catch (RemoteException e) {
            Trace.exception(e, "Failed to send Im response"); //$NON-NLS-1$
        }
    }

    /**
     * Alert ids are read before clearing so that each cleared alert row can be notified, followed
     * by a whole-table notification; a database error cancels the batch.
     */
    protected void onHandleDocked() {
        boolean clearMessagesWhenDocked = shallClearMessagesWhenDocked();
        Trace.verbose("Clear messages when docked: %b", Boolean.valueOf(clearMessagesWhenDocked)); //$NON-NLS-1$
        if (!clearMessagesWhenDocked) {
            return;
        }

        try {
            long[] alertIds = loadAlertUniqueIds(mContentResolver);

            mDatabaseHelper.startBatchUpdate();
            mDatabaseHelper.clearDb();
            mDatabaseHelper.endBatchUpdate();

            if (alertIds != null) {
                Trace.verbose("Notify that existing alerts were cleared"); //$NON-NLS-1$
                notifyDatabaseRowsChanged(alertIds);
            }

            notifyDatabaseChanged();
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to clear database"); //$NON-NLS-1$
            mDatabaseHelper.cancelBatchUpdate();
        }
    }

    /**
     * Returns true when either of the two package constants is installed; each missing package
     * prints its stack trace before the next check.
     */
    public static boolean isAscomLoginAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(ASCOM_LOGIN_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            packageManager.getPackageInfo(ASCOM_LOGIN_PRIVATE_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the _ID values of all rows from QueryAllAlerts in cursor order, or null when there
     * are none or reading fails, so callers must check for null.
     */
    long[] loadAlertUniqueIds(ContentResolver contentResolver) {
        long[] alertsUniqueIds = null;
        Cursor cursor = null;
        try {
            UspPagingAccessor pagingAccessor = new UspPagingAccessor(contentResolver);
            cursor = pagingAccessor.read(QueryAllAlerts.getInstance());

            int cursorSize = 0;
            if (cursor != null && cursor.moveToFirst()) {
                cursorSize = cursor.getCount();
            }

            if (cursorSize > 0) {
                Trace.verbose("Database contains %d alerts", Integer.valueOf(cursorSize)); //$NON-NLS-1$
                alertsUniqueIds = new long[cursorSize];
                int uniqueIdIndex = cursor.getColumnIndex(BaseColumns._ID);
                int index = 0;
                do {
                    alertsUniqueIds[index++] = cursor.getLong(uniqueIdIndex);
                } while (cursor.moveToNext());
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read alert from the database"); //$NON-NLS-1$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return alertsUniqueIds;
    }

    /**
     * Each row with a TTL ends at time stamp plus TTL times 1000; rows past that end are deleted
     * in one batch, the others offer their end to setCheckTimeToLiveAlarm, which keeps the
     * earliest. Example: stamp T and TTL 60 give end T+60000. The long cast avoids int overflow:
     * TTL 3000000 s is 3000000000 ms, beyond the int range.
     */
    protected void onHandleCheckTimesToLive() {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        long currentTimeMs = System.currentTimeMillis();
        List<UspPaging> expiredUspPagings = new ArrayList<UspPaging>();
        Cursor cursor = null;
        Trace.verbose("Check database messages for elapsed time to live"); //$NON-NLS-1$

        try {
            UspPagingAccessor pagingAccessor = new UspPagingAccessor(mContentResolver);
            cursor = pagingAccessor.read(QueryAllPagingsWithTimeToLive.getInstance());

            // Cursor refers to a UspPaging containing TTL attribute
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UspPaging uspPaging = pagingAccessor.createFromCursor(cursor);
                    // If uspPaging has time to live, check if it is time to delete the paging.

                    if (uspPaging.hasTimeToLive()) {
                        Trace.verbose(
                                "  Message (id=%d) lived for %d seconds (TTL=%d seconds)", //$NON-NLS-1$
                                Long.valueOf(uspPaging.getUniqueId()),
                                Long.valueOf((currentTimeMs - uspPaging.getTimeStamp()) /
                                        MILLIS_PER_SECOND),
                                Integer.valueOf(uspPaging.getTimeToLive()));

                        long keepTimeMs = ((long) uspPaging.getTimeToLive() * MILLIS_PER_SECOND);
                        long endTimeMs = uspPaging.getTimeStamp() + keepTimeMs;

                        if (currentTimeMs > endTimeMs) {
                            Trace.info(
                                    "Delete message (id=%d). Time to live (%d seconds) have elapsed.", //$NON-NLS-1$
                                    Long.valueOf(uspPaging.getUniqueId()),
                                    Integer.valueOf(uspPaging.getTimeToLive()));
                            // The batch is opened on the first expired row.
                            if (expiredUspPagings.size() == 0) {
                                mDatabaseHelper.startBatchUpdate();
                            }
                            if (mDatabaseHelper.delete(uspPaging)) {
                                // Collect the deleted pagings to report their axess ids
                                expiredUspPagings.add(uspPaging);
                            } else {
                                Trace.warning(
                                        "Failed to delete message with elapsed TTL (id=%d)", //$NON-NLS-1$
                                        Long.valueOf(uspPaging.getUniqueId()));
                            }
                        } else {
                            setCheckTimeToLiveAlarm(endTimeMs);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // After the batch commits, the listener receives the axess ids and observers the
            // unique ids of the deleted rows, built in the same order.
            if (expiredUspPagings.size() > 0) {
                mDatabaseHelper.endBatchUpdate();
                long[] axessIds = new long[expiredUspPagings.size()];
                long[] uniqueIds = new long[expiredUspPagings.size()];
                for (int i=0; i<expiredUspPagings.size(); i++) {
                    axessIds[i] = expiredUspPagings.get(i).getAxessId();
                    uniqueIds[i] = expiredUspPagings.get(i).getUniqueId();
                }
                mPagingsChangesListener.onPagingsDeleted(axessIds);
                notifyDatabaseRowsChanged(uniqueIds);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read message with expected TTL from the database"); //$NON-NLS-1$
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to delete message with elapsed TTL from database"); //$NON-NLS-1$
            mDatabaseHelper.cancelBatchUpdate();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only an earlier end time replaces the current alarm. Example: with the alarm at T+300000, an
     * offer of T+120000 moves it earlier and T+600000 is ignored. The same action, request code 0
     * and FLAG_UPDATE_CURRENT reuse one PendingIntent, so setExact replaces the previous alarm
     * rather than adding one. An end time of 0 is ignored.
     */
    protected void setCheckTimeToLiveAlarm(long endTimeMs) {
        if (0 == endTimeMs) {
            return;
        }
        if (0 != mNextTtlEndTimeMs && mNextTtlEndTimeMs <= endTimeMs) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmExpired = new Intent("com.ralvenex.messagemgr.action.TTL_TIMER_ALARM"); //$NON-NLS-1$
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmExpired,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, endTimeMs, pendingIntent);
        mNextTtlEndTimeMs = endTimeMs;
    }

    /**
     * Uses the same end-time formula as the TTL scan; a null paging or one without TTL arms
     * nothing.
     */
    protected void updateTimeToLiveAlarmFrom(UspPaging uspPaging) {
        if (uspPaging != null && uspPaging.hasTimeToLive()) {
            long keepTimeMs = ((long) uspPaging.getTimeToLive() * MILLIS_PER_SECOND);
            long endTimeMs = uspPaging.getTimeStamp() + keepTimeMs;
            setCheckTimeToLiveAlarm(endTimeMs);
        }
    }

    /**
     * Negative ids are skipped; a valid id is appended as a path segment to the messages content
     * URI.
     */
    protected void notifyDatabaseRowChanged(long rowId) {
        if (rowId < 0) {
            return;
        }
        Uri pagingUri = ContentUris.withAppendedId(UspMessageContract.UspMessages.CONTENT_URI, rowId);
        notifyUriContentChanged(pagingUri);
    }

    /**
     * Several ids become repeated _id query parameters, e.g. ids 4 and 7 give the content URI with
     * ?_id=4&_id=7; null or empty arrays notify nothing.
     */
    protected void notifyDatabaseRowsChanged(long[] rowIds) {
        if (rowIds == null || rowIds.length == 0) {
            return;
        }

        if (rowIds.length == 1) {
            // special case to get correct URI
            notifyDatabaseRowChanged(rowIds[0]);
        } else {
            Uri.Builder builder = UspMessageContract.UspMessages.CONTENT_URI.buildUpon();
            for (long id : rowIds) {
                builder.appendQueryParameter(BaseColumns._ID, Long.toString(id));
            }
            notifyUriContentChanged(builder.build());
        }
    }

    protected void notifyDatabaseChanged() {
        notifyUriContentChanged(UspMessageContract.UspMessages.CONTENT_URI);
    }

    /**
     * Fetches the content resolver lazily; without one the notification is skipped with a warning.
     * No observer is excluded from the notification.
     */
    private void notifyUriContentChanged(Uri changedUri) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
            if (mContentResolver == null) {
                Trace.warning("No Content Resolver - can't notify db update"); //$NON-NLS-1$
                return;
            }
        }
        mContentResolver.notifyChange(changedUri, null);
    }

    /**
     * Reads the private preferences named by NAMESPACE_MESSAGE_MGR; false when the key is absent.
     */
    protected boolean shallClearMessagesWhenDocked() {
        return getSharedPreferences(NAMESPACE_MESSAGE_MGR, MODE_PRIVATE)
                .getBoolean(PARAMETER_ENABLE_CLEAR_MSGS, false);
    }

    /**
     * Matches by responded message unique id against every pending response; null returns false.
     */
    private boolean isInResponseList(UspPaging confirmation) {
        if (confirmation == null) {
            return false;
        }
        long uniqueId = confirmation.getUniqueId();
        for (SendUspResponseData messageData : mResponseList) {
            if (uniqueId == messageData.getRespondedMessageId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first row matched by a QueryOnePaging built from the given paging, or null when
     * nothing matches or reading fails; the cursor is always closed.
     */
    private UspPaging readFromDatabase(UspPaging uspPaging) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        Cursor cursor = null;
        UspPaging paging = null;
        try {
            UspPagingAccessor pagingAccessor = new UspPagingAccessor(mContentResolver);
            cursor = pagingAccessor.read(new QueryOnePaging(uspPaging));
            if (cursor != null && cursor.moveToFirst()) {
                paging = pagingAccessor.createFromCursor(cursor);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read message from the database"); //$NON-NLS-1$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return paging;
    }

    /**
     * Reads one IM by unique id through UspImAccessor, returning null when absent or on a read
     * error.
     */
    protected UspIm readImFromDatabase(long uniqueId) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        Cursor cursor = null;
        UspIm uspIm = null;
        try {
            UspImAccessor uspImAccessor = new UspImAccessor(mContentResolver);
            cursor = uspImAccessor.read(new QueryOnePaging(uniqueId, 0L));
            if (cursor != null && cursor.moveToFirst()) {
                uspIm = uspImAccessor.createFromCursor(cursor);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read Im (id=%d)", Long.valueOf(uniqueId)); //$NON-NLS-1$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uspIm;
    }

    /**
     * Reads one call setup by unique id, returning null when absent or on a read error.
     */
    protected UspCallSetup readUspCallSetupFromDatabase(long uniqueId) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        Cursor cursor = null;
        UspCallSetup uspCallSetup = null;
        try {
            UspCallSetupAccessor uspCallSetupAccessor = new UspCallSetupAccessor(mContentResolver);
            cursor = uspCallSetupAccessor.read(new QueryOnePaging(uniqueId, 0L));
            if (cursor != null && cursor.moveToFirst()) {
                uspCallSetup = uspCallSetupAccessor.createFromCursor(cursor);
            }

        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read UspCallSetup (id=%d)", Long.valueOf(uniqueId)); //$NON-NLS-1$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uspCallSetup;
    }

    /**
     * Linear search by option unique id; returns null for a null IM, an IM without options or no
     * match.
     */
    protected static UspImOption findImOption(UspIm im, long imOptionUniqueId) {
        if (im == null) {
            return null;
        }

        UspImOption imOption = null;
        if (im.hasOptions()) {
            for (UspImOption option : im.getOptionIterable()) {
                if (imOptionUniqueId == option.getUniqueId()) {
                    imOption = option;
                    break;
                }
            }
        }
        return imOption;
    }

    /**
     * Reads one confirmation by unique id, returning null when absent or on a read error.
     */
    private UspConfirmation readConfirmationFromDatabase(long respondedMessageUniqueId) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        Cursor cursor = null;
        UspConfirmation confirmation = null;
        try {
            UspConfirmationAccessor pagingAccessor = new UspConfirmationAccessor(mContentResolver);
            cursor = pagingAccessor.read(new QueryOnePaging(respondedMessageUniqueId, 0L));
            if (cursor != null && cursor.moveToFirst()) {
                confirmation = pagingAccessor.createFromCursor(cursor);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read confirmation (id=%d)", Long.valueOf(respondedMessageUniqueId)); //$NON-NLS-1$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return confirmation;
    }

    // This method will handle the exception thrown from each message
    // so that other messages in the same thread can also be processed
    @Override
    public boolean handleMessage(Message message) {
        boolean ret;
        try {
            ret = onHandleMessage(message);
        } catch (Exception e) {
            // catch exceptions so that this message does not kill all the rest in the queue
            Trace.exception(e, "Uncaught exception in handler");
            // A failed message reports false and the handler goes on with the next queued message.
            ret = false;
        }

        return ret;
    }

    /**
     * Casts message.obj to the type each posting method put there; unknown codes return false.
     */
    private boolean onHandleMessage(Message message) {
        switch (message.what) {
        case HANDLER_MESSAGE_UNITE_SERVICE_CONNECTED:
            onHandleUniteServiceConnected((IUniteService) message.obj);
            break;
        case HANDLER_MESSAGE_INTENT:
            onHandleIntent((Intent) message.obj);
            break;
        case HANDLER_MESSAGE_SEND_MESSAGE:
            onHandleSendMessage((SendUspMessageData) message.obj);
            break;
        case HANDLER_MESSAGE_SEND_TIMER_TICK:
            onHandleSendTimerTick();
            break;
        case HANDLER_MESSAGE_ACCEPTANCE_STATUS:
            onHandleAcceptanceStatus((SendUspMessageData) message.obj, message.arg1);
            break;
        case HANDLER_MESSAGE_COMPLETION_STATUS:
            onHandleCompletionStatus((SendUspMessageData) message.obj, message.arg1);
            break;
        case HANDLER_MESSAGE_UPDATE_MESSAGE_STATE:
            onHandleUpdateMessageState((UspPaging) message.obj);
            break;
        case HANDLER_MESSAGE_UPDATE_MESSAGES_STATE:
            onHandleUpdateMessagesState((UpdateUspMessageStatusData) message.obj);
            break;
        case HANDLER_MESSAGE_DELETE_MESSAGES:
            onHandleDeleteMessages((long[]) message.obj);
            break;
        case HANDLER_MESSAGE_DELETE_ONE_MESSAGE:
            onHandleDeleteOneMessage((UspPaging) message.obj);
            break;
        case HANDLER_MESSAGE_DELETE_CONVERSATIONS:
            onHandleDeleteConversations((List<String>) message.obj);
            break;
        case HANDLER_MESSAGE_SEND_CONFIRMATION_RESPONSE:
            onHandleSendConfirmationResponse(((Long) message.obj).longValue(), message.arg1);
            break;
        case HANDLER_MESSAGE_IM_OPTION_SELECTED:
            HandlerImOptionSelectedData implData = (HandlerImOptionSelectedData) message.obj;
            onHandleImOptionSelected(implData.mUniqueImId,
                    implData.mUniqueOptionId,
                    implData.mUserInput);
            break;
        case HANDLER_MESSAGE_RESPONSE_DELIVER_STATUS:
            onHandleResponseDeliverStatus((SendUspResponseData) message.obj, message.arg1);
            break;

        case HANDLER_MESSAGE_IM_OPTION_SEND_CALL_DISCONNECT_RESPONSE:
            HandlerImOptionSelectedData sendResponseMessageData = (HandlerImOptionSelectedData) message.obj;
            onHandleImOptionSendCallDisconnectResponse(sendResponseMessageData.mUniqueImId,
                    sendResponseMessageData.mUniqueOptionId, sendResponseMessageData.mResponseData);
            break;
        case HANDLER_MESSAGE_REPORT_USD_COMPLETION:
            onHandleReportUsdCompletion(Objects.requireNonNull(
                    (UsdRequest) message.obj), message.arg1);
            break;
        case HANDLER_MESSAGE_CALL_SETUP_STATUS:
            onHandleCallSetupStatusReport(//
                    ((Long) message.obj).longValue(), (message.arg1));
            break;

        default:
            return false;
        }

        return true;
    }

    /**
     * The wake lock is taken before posting so the device stays awake until onHandleIntent
     * releases it for this intent.
     */
    void queueActionHandleIntent(Intent intent) {
        if ("com.ralvenex.uniteservice.action.HANDLE_USP".equals(intent.getAction())) { //$NON-NLS-1$
            mIncomingUspWakeLock.acquire();
        }
        mHandler.obtainMessage(HANDLER_MESSAGE_INTENT, intent).sendToTarget();
    }

    /**
     * Posted at the front of the queue so later work sees the new connection state.
     */
    void queueEventUniteServiceConnected(IUniteService uniteService) {
        Message message = mHandler.obtainMessage(HANDLER_MESSAGE_UNITE_SERVICE_CONNECTED,
                uniteService);
        mHandler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * Runs on the binder thread. The receiver is trimmed, e.g. " 1234 " becomes "1234", and a null
     * or blank receiver throws a RemoteException back to the caller before anything is queued.
     */
    void queueActionSendPaging(String receiver, UspPaging paging,
            IMessageMgrDeliveryStatusCallback deliveryStatusCallback) throws RemoteException {
        if (receiver != null) {
            receiver = receiver.trim();
        }

        if (TextUtils.isEmpty(receiver)) {
            // Can't accept a paging without a paging address
            throw new RemoteException("No receiver specified for outgoing paging");
        }

        // The trimmed receiver becomes the counterpart before the paging is queued.
        paging.setCounterpart(receiver);

        mHandler
                .obtainMessage(HANDLER_MESSAGE_SEND_MESSAGE,
                        SendUspMessageData.obtain(this, receiver, paging, deliveryStatusCallback))
                .sendToTarget();
    }

    /**
     * Skips posting when a tick is already pending, so only one tick chain runs however many
     * messages are sent.
     */
    void queueSendTimerTick() {
        if (mHandler.hasMessages(HANDLER_MESSAGE_SEND_TIMER_TICK)) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SEND_TIMER_TICK, SEND_TIMER_TICK_TIME_MS);
    }

    /**
     * Type 1 statuses go to the acceptance handler and type 4 statuses to the completion handler,
     * with the code in arg1; other types are logged and dropped.
     */
    void queueUsdStatus(SendUspMessageData messageData, UsdStatusCode usdStatusCode) {
        int what;
        switch (usdStatusCode.getType()) {
        case 1:
            what = HANDLER_MESSAGE_ACCEPTANCE_STATUS;
            break;
        case 4:
            what = HANDLER_MESSAGE_COMPLETION_STATUS;
            break;
        default:
            Trace.warning("Unexpected USD status %s", UsdStatusType //$NON-NLS-1$
                    .toString(usdStatusCode.getType()));
            what = HANDLER_MESSAGE_NULL;
            break;
        }
        if (what != HANDLER_MESSAGE_NULL) {
            mHandler.obtainMessage(what, usdStatusCode.getValue(), 0, messageData).sendToTarget();
        }
    }

    /**
     * Every status type is posted, with the code in arg1 and the response data in obj.
     */
    void queueResponseDeliverStatus(SendUspResponseData responseData, UsdStatusCode usdStatusCode) {
        mHandler.obtainMessage(HANDLER_MESSAGE_RESPONSE_DELIVER_STATUS, usdStatusCode.getValue(), 0, responseData)
                .sendToTarget();
    }

    /**
     * Builds a partial paging holding only the unique id, read flag and handled status 3;
     * onHandleUpdateMessageState writes these state fields.
     */
    void queueActionMarkMessageAsRead(long uniqueId) {
        UspPaging uspPaging = new UspPaging();
        uspPaging.setUniqueId(uniqueId);
        uspPaging.setIsRead(true);
        uspPaging.setHandledStatus(3);

        mHandler.obtainMessage(HANDLER_MESSAGE_UPDATE_MESSAGE_STATE, uspPaging).sendToTarget();
    }

    /**
     * Builds one partial paging per id, with the same fields as queueActionMarkMessageAsRead, and
     * posts them together with the callback.
     */
    void queueActionMarkMessagesAsRead(long[] uniqueIds, IMessageMgrChangeReadStatusCallback callback) {
        List<UspPaging> uspPagings = new ArrayList<UspPaging>();
        for (long uniqueId : uniqueIds) {
            UspPaging uspPaging = new UspPaging();
            uspPaging.setUniqueId(uniqueId);
            uspPaging.setIsRead(true);
            uspPaging.setHandledStatus(3);

            uspPagings.add(uspPaging);
        }

        UpdateUspMessageStatusData updateData = UpdateUspMessageStatusData.obtain(uspPagings, callback);
        mHandler.obtainMessage(HANDLER_MESSAGE_UPDATE_MESSAGES_STATE, updateData).sendToTarget();
    }

    /**
     * The caller's array is posted as is, without a copy.
     */
    void queueActionDeleteMessages(long[] uniqueIds) {
        mHandler.obtainMessage(HANDLER_MESSAGE_DELETE_MESSAGES, uniqueIds).sendToTarget();
    }

    void queueActionDeleteOneMessage(long uniqueId, String address) {
        UspPaging uspPaging = new UspPaging();
        uspPaging.setUniqueId(uniqueId);
        uspPaging.setCounterpart(address);
        mHandler.obtainMessage(HANDLER_MESSAGE_DELETE_ONE_MESSAGE, uspPaging).sendToTarget();
    }

    void queueActionDeleteConversations(
            List<String> counterpartAddresses) {
        mHandler.obtainMessage(HANDLER_MESSAGE_DELETE_CONVERSATIONS, counterpartAddresses).sendToTarget();
    }

    /**
     * Returns what mStatistics.clone() yields, or null if it throws CloneNotSupportedException.
     */
    MessageMgrStatistics getStatistics() {
        MessageMgrStatistics copy = null;
        try {
            copy = mStatistics.clone();
        } catch (CloneNotSupportedException e) {
            Trace.exception(e);
        }
        return copy;
    }

    /**
     * Runs on the calling binder thread rather than through the handler.
     */
    void resetStatistics() {
        mStatistics.reset();
    }

    /**
     * The status travels in arg1 and the boxed unique id in obj.
     */
    void queueActionConfirmationConfirmed(long confirmedUniqueId, int confirmationStatus) {
        mHandler.obtainMessage(HANDLER_MESSAGE_SEND_CONFIRMATION_RESPONSE, confirmationStatus, 0,
                Long.valueOf(confirmedUniqueId)).sendToTarget();
    }

    /**
     * Same layout as the confirmation message: status in arg1, boxed unique id in obj.
     */
    void queueActionReportCallSetupStatus(long uniqueIdOfPaging, int status) {
        mHandler.obtainMessage(HANDLER_MESSAGE_CALL_SETUP_STATUS, status, 0, Long.valueOf(uniqueIdOfPaging)).sendToTarget();
    }


    /**
     * A null promptedData means a plain selection without user input.
     */
    void queueActionImOptionSelected(long uniqueImId, long uniqueOptionId, String promptedData) {
        HandlerImOptionSelectedData obj = new HandlerImOptionSelectedData();
        obj.mUniqueImId = uniqueImId;
        obj.mUniqueOptionId = uniqueOptionId;
        obj.mUserInput = promptedData;
        mHandler.obtainMessage(HANDLER_MESSAGE_IM_OPTION_SELECTED, obj).sendToTarget();
    }

    private void queueActionReportUsdCompletion(UsdRequest usdRequest, int usdStatusCode) {
        mHandler.obtainMessage(HANDLER_MESSAGE_REPORT_USD_COMPLETION, usdStatusCode, 0,
                usdRequest).sendToTarget();
    }

    /**
     * Zero for the modification hash or the status leaves that field unset on the partial paging.
     */
    void queueActionUpdateModificationAndDeliveryStatus(long uniqueId, long modificationIdHash, int status) {
        UspPaging uspPaging = new UspPaging();
        uspPaging.setUniqueId(uniqueId);

        if (0 != modificationIdHash) {
            uspPaging.setModificationHash(modificationIdHash);
        }

        if (0 != status) {
            uspPaging.setDeliveryStatus(status);
        }

        mHandler.obtainMessage(HANDLER_MESSAGE_UPDATE_MESSAGE_STATE, uspPaging).sendToTarget();
    }

    /**
     * Implements CallOptionResponseSender; this service is passed to CallOptionHandler as that
     * sender, and the request is queued to the handler.
     */
    @Override
    public void sendCallOptionResponseData(long imUniqueId, long imOptionUniqueId,
            String responseData) {
        // see #HANDLER_MESSAGE_IM_OPTION_SEND_CALL_DISCONNECT_RESPONSE
        HandlerImOptionSelectedData obj = new HandlerImOptionSelectedData();
        obj.mUniqueImId = imUniqueId;
        obj.mUniqueOptionId = imOptionUniqueId;
        obj.mResponseData = responseData;
        mHandler.obtainMessage(HANDLER_MESSAGE_IM_OPTION_SEND_CALL_DISCONNECT_RESPONSE, obj).sendToTarget();
    }

    /**
     * Each method forwards to a queue* method, except the statistics calls, which run directly on
     * the binder thread.
     */
    private final class MessageMgrBinder extends IMessageMgr.Stub {
        /** {@inheritDoc} */
        @Override
        public void sendPaging(String receiver, UspPaging uspPaging,
                IMessageMgrDeliveryStatusCallback callback) throws RemoteException {
            queueActionSendPaging(receiver, uspPaging, callback);
        }

        /** {@inheritDoc} */
        @Override
        public void markMessageAsRead(long uniqueId) {
            queueActionMarkMessageAsRead(uniqueId);
        }

        /** {@inheritDoc} */
        @Override
        public void markMessagesAsRead(long[] uniqueIds, IMessageMgrChangeReadStatusCallback callback) {
            queueActionMarkMessagesAsRead(uniqueIds, callback);
        }

        /** {@inheritDoc} */
        @Override
        public void deleteOneMessage(long uniqueId, String address) {
            queueActionDeleteOneMessage(uniqueId, address);
        }

        /** {@inheritDoc} */
        @Override
        public void deleteMessages(long[] uniqueIds) {
            queueActionDeleteMessages(uniqueIds);
        }

        /** {@inheritDoc} */
        @Override
        public void deleteConversationThreads(List<String> counterpartAddresses) {
            queueActionDeleteConversations(counterpartAddresses);
        }

        /** {@inheritDoc} */
        @Override
        public MessageMgrStatistics getStatistics() {
            return MessageMgrService.this.getStatistics();
        }

        /** {@inheritDoc} */
        @Override
        public void resetStatistics() {
            MessageMgrService.this.resetStatistics();
        }

        /** {@inheritDoc} */
        @Override
        public void reportConfirmationConfirmed(long confirmedUniqueId, int confirmationStatus) {
            queueActionConfirmationConfirmed(confirmedUniqueId, confirmationStatus);
        }

        @Override
        public void imOptionPrompted(long imUniqueId, long imOptionUniqueId, String promptedData) {
            // Prompted and plain selections share one path; imOptionSelected passes null input.
            queueActionImOptionSelected(imUniqueId, imOptionUniqueId, promptedData);
        }

        @Override
        public void imOptionSelected(long imUniqueId, long imOptionUniqueId) {
            queueActionImOptionSelected(imUniqueId, imOptionUniqueId, null);
        }

        @Override
        public void updateModificationAndDeliveryStatus(long uniqueId, long modificationIdHash, int status) {
            queueActionUpdateModificationAndDeliveryStatus(uniqueId, modificationIdHash, status);
        }

        @Override
        public void reportCallSetupStatus(long uniqueIdOfPaging, int status) {
            queueActionReportCallSetupStatus(uniqueIdOfPaging, status);
        }
    }

    /**
     * Return the configuration needed by this service.
     * 
     * @return Message manager configuration
     */
    protected abstract MessageMgrConfiguration getConfiguration();
    
    // helper class to queue multiple parameters to one message
    private static final class HandlerImOptionSelectedData {
        /**
         * Shared by two message kinds: option selection reads mUserInput, the disconnect response
         * reads mResponseData.
         */
        long mUniqueImId;
        long mUniqueOptionId;
        String mResponseData;
        String mUserInput;
    }
}
