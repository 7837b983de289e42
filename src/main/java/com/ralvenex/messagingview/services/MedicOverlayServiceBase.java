/*
 * Decides, for each message, alert, alarm and problem status, whether to show it in an in-app
 * overlay bar, in the system tray, in both or in neither, and keeps both displays in step as
 * messages change. Subclasses supply a configuration through getConfiguration, and onCreate builds
 * every collaborator from it: the decorated message and call services, the alert handler, the
 * notification bar, the observers and the system tray manager. onDestroy releases them. Work
 * arrives as action intents in onStartCommand, as per-message database changes that go through the
 * async loader into onUpdateNotification, and as lock-screen, telephony and status-bundle updates.
 * The shared state is mState, which holds the host view's current screen, paging and counterpart,
 * together with mNotificationBar, mLastShownProblem and mAlertTimer. isNotificationNeeded reads
 * all of these to choose where a paging goes.
 */
package com.ralvenex.messagingview.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.application.Syslog;
import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.AllowedToActConfiguration;
import com.ralvenex.messagingview.ConversationNbNotification;
import com.ralvenex.messagingview.LauncherStates;
import com.ralvenex.messagingview.MessagingViewDisplayHelper;
import com.ralvenex.messagingview.NbNotification;
import com.ralvenex.messagingview.NotificationBar;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.NotificationPriorityConfiguration;
import com.ralvenex.messagingview.ProblemNbNotification;
import com.ralvenex.messagingview.ProblemNbNotificationConfiguration;
import com.ralvenex.messagingview.ServicePhoneCallMgrListener;
import com.ralvenex.messagingview.SystemTrayNotificationDismissTimer;
import com.ralvenex.messagingview.bindingwrapper.ServiceStateListener;
import com.ralvenex.messagingview.contentobservers.UspMessageContentChangeHandler;
import com.ralvenex.messagingview.contentobservers.UspMessagesContentObserver;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.interfaces.UspPagingsLoader;
import com.ralvenex.messagingview.servicedecorator.DecoratedMessageMgr;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.messagingview.servicedecorator.MessageMgrDecorator;
import com.ralvenex.messagingview.servicedecorator.PhoneCallMgrDecorator;
import com.ralvenex.messagingview.servicedecorator.ServiceDecoratorFactory;
import com.ralvenex.messagingview.services.systemtray.SystemTrayNotificationService;
import com.ralvenex.messagingview.utils.AlertHandler;
import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.messagingview.utils.AsyncOnePagingLoader;
import com.ralvenex.messagingview.utils.KeyguardManagerUtils;
import com.ralvenex.messagingview.utils.LockScreenStateNotifier;
import com.ralvenex.messagingview.utils.LowBatteryStateReceiver;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.NotificationBarAlertHandlerDelegate;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.messagingview.views.AlertViewShowProgress;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notificationmgr.paging.PagingNotification;
import com.ralvenex.notificationmgr.problem.ProblemNotification;
import com.ralvenex.supervisorlibrary.SupervisorIntents;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllUnreadAlerts;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Service that shows alerts, conversations and problems as overlay and system tray notifications.
 */
public abstract class MedicOverlayServiceBase extends Service
        implements SystemTrayNotificationDismissTimer.OnNotificationDismissTimeReachedListener,
        UspPagingsLoader, LockScreenStateNotifier.LockScreenStateNotifierCallback, NbNotification.OnNbNotificationCreatedListener {
    /**
     * Substrings of Build.MODEL. On a matching model, a new system tray alert is posted at once,
     * even if an alert was dismissed less than ONE_AND_HALF_SECOND_IN_MS ago.
     */
    private static final String MYCO_3 = "Myco 3";
    private static final String MYCO_4 = "Myco 4";

    // 1 s click delay for clicking on remoteview elements
    private static final long ONE_SECOND_CLICK_DELAY = 1000;

    /**
     * Static, so every instance of the service shares it. Only quickRemoteViewIntentActionReceived
     * updates it, and only when it accepts a remote-view intent.
     */
    private static long lastClickTime = 0;

    /**
     * OverlayService communicates with a MedicView via this interface.
     */
    public static interface MedicOverlayListener {
        /**
         * Informs the medic view about a change in the problem types.
         *
         * @param problemTypes   the currently set problem types
         * @param hasNewProblems the presence of a new problem
         */
        void onProblemTypesUpdated(int problemTypes, boolean hasNewProblems);
    }

    /**
     * onStartCommand handles this action by asking the notification bar to dump its view
     * hierarchy.
     */
    public static final String ACTION_DUMP_VIEW_HIERARCHY = "com.ralvenex.messagingview.action.DUMP_VIEW_HIERARCHY";
    /**
     * Id used when no paging id is passed.
     */
    static final long INVALID_PAGING_ID = 0;
    /**
     * If the last dismissNotification happened less than this many milliseconds ago, a new system
     * tray alert is posted after NEW_ALERT_DELAY_TIME instead of at once.
     */
    private static final long ONE_AND_HALF_SECOND_IN_MS = 1500;

    /**
     * Delay for a deferred system tray alert. Example: a dismissal at time t and a new alert at
     * t+400 ms give a post at t+1400 ms, unless the device model matches one of the model
     * constants.
     */
    private static final long NEW_ALERT_DELAY_TIME = 1000L;

    /**
     * Set when the mobile network reports to be in service.
     */
    private boolean mIsMobileInService;

    /**
     * onBind returns this binder. A client in the same process casts it and calls getService to
     * reach the service instance directly, including the state setters and the listener
     * registration.
     */
    public class LocalBinder extends Binder {
        public MedicOverlayServiceBase getService() {
            return MedicOverlayServiceBase.this;
        }
    }

    /**
     * Receives the result of AsyncOnePagingLoader.loadPaging and passes it to
     * onUpdateNotification. That method reads a null paging as a message that is gone and
     * dismisses its notifications.
     */
    private final class PagingLoadFinishCallback implements AsyncOnePagingLoader.LoadFinishCallback {

        @Override
        public void onPagingLoaded(UspPaging paging, long uid) {
            onUpdateNotification(paging, uid);
        }
    }

    /**
     * Static, and it holds the service strongly. The content observer keeps its handlers in a set
     * backed by a WeakHashMap, so the service field mOverlayServiceContentChangeHandler is what
     * keeps this handler from being collected and its callbacks from stopping silently.
     */
    static class OverlayServiceContentChangeHandler implements UspMessageContentChangeHandler {
        private MedicOverlayServiceBase mMedicOverlayServiceBase;

        OverlayServiceContentChangeHandler(MedicOverlayServiceBase medicOverlayServiceBase) {
            mMedicOverlayServiceBase = medicOverlayServiceBase;
        }

        @Override
        public void handleSingleMessageChanged(long messageId) {
            mMedicOverlayServiceBase.updateNotification(messageId);
        }

        @Override
        public void handleMultipleMessagesChanged(long[] messageIds) {
            // Each id starts its own async load. A duplicate id in the array is loaded and
            // re-evaluated twice.
            for (long messageId : messageIds) {
                mMedicOverlayServiceBase.updateNotification(messageId);
            }
        }

        /**
         * General database updates carry no message ids, so they refresh no notification. Only the
         * two per-message callbacks above do.
         */
        @Override
        public void handleGeneralDatabaseUpdate() {
        }
    }

    /**
     * Registered in onCreate with LISTEN_SERVICE_STATE and unregistered in onDestroy with
     * LISTEN_NONE. Each state change updates mIsMobileInService, which notifyProblem reads.
     */
    private class MedicPhoneStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            handleServiceStateChanged(serviceState);
        }
    }

    /**
     * Represents an object that contains all possible options determining
     * whether a Notification should be shown.
     */
    protected static final class NotificationShowOptions {
        /**
         * Both flags start false. build() with no setter called therefore means "show nowhere",
         * and the default branch of isNotificationNeeded relies on that.
         */
        private static class Builder {
            private boolean mShowAsOverlay;
            private boolean mShowAsSystemTray;

            Builder() {
            }

            public Builder setShowAsOverlay(boolean showAsOverlay) {
                mShowAsOverlay = showAsOverlay;
                return this;
            }

            public Builder setShowAsSystemTray(boolean showAsSystemTray) {
                mShowAsSystemTray = showAsSystemTray;
                return this;
            }

            public NotificationShowOptions build() {
                return new NotificationShowOptions(this);
            }
        }

        private final boolean mShowAsOverlay;

        private final boolean mShowAsSystemTray;

        private NotificationShowOptions(Builder builder) {
            mShowAsOverlay = builder.mShowAsOverlay;
            mShowAsSystemTray = builder.mShowAsSystemTray;
        }

        /**
         * Indicates whether the Notification should also be shown as an overlay
         * notification.
         *
         * @return <code>true</code> if notification should be shown as overlay
         */
        public boolean shallShowAsOverlay() {
            return mShowAsOverlay;
        }

        /**
         * Indicates whether the Notification should also be shown as system
         * tray notification.
         *
         * @return <code>true</code> if notification should be shown as system
         * tray notification
         */
        public boolean shallShowAsSystemTray() {
            return mShowAsSystemTray;
        }
    }

    /**
     * Created once per service instance. Each onBind call with a non-null intent returns the same
     * binder.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds the screen state, the open paging and the counterpart that the host reports through
     * the setters. The visibility checks read it on every notification decision.
     */
    private final MedicOverlayServiceState mState = new MedicOverlayServiceState();
    private MessagingViewDisplayHelper mMessagingViewDisplayHelper;
    private AlertHandlerDelegate mNotificationBarDelegate;
    private AlertHandler mOverlayAndSystemTrayAlertHandler;
    private AsyncOnePagingLoader mAsyncPagingLoader;
    private SystemTrayNotificationDismissTimer mAlarmDismissTimer;
    private NotificationBar mNotificationBar;
    private String mComponentClassActivity;
    private String mComponentPackage;
    private ProblemNbNotificationConfiguration mProblemNbNotificationConfiguration;
    private NotificationPriorityConfiguration mNotificationPriorityConfiguration;
    private AllowedToActConfiguration mAllowedToActConfiguration;
    private UspMessagesContentObserver mUspMessagesContentObserver;
    private OverlayServiceContentChangeHandler mOverlayServiceContentChangeHandler;
    private MessageMgrDecorator mMessageMgrDecorator;
    private PhoneCallMgrDecorator mPhoneCallMgrDecorator;
    private ServicePhoneCallMgrListener mServicePhoneCallMgrListener;
    private MedicOverlayServiceConfiguration mMedicOverlayServiceConfiguration;
    private AlertHandlerDelegate mAlertHandlerDelegate;
    private LockScreenStateNotifier mLockScreenStateNotifier;
    /**
     * Pending response timers, keyed by the paging they act on. Lookup goes by HashMap equality,
     * but cancelTimerForAlert iterates and matches by id instead, so a changed copy of a paging
     * still cancels its timer.
     */
    private HashMap<UspPaging, AlertViewShowProgress> mAlertTimer;
    private ServiceDecoratorFactory mServiceDecoratorFactory;
    private SystemTrayNotificationsManager mSystemTrayNotificationsManager;
    private LowBatteryStateReceiver mLowBatteryStateReceiver;

    /**
     * Wall-clock time of the last dismissNotification call, in milliseconds. It drives the delay
     * before a new system tray alert is posted.
     */
    private long lastAlertDismissedTime = 0;

    /**
     * Weak, so a registered client can be collected. Once it is, informMedicViewAboutProblem sends
     * nothing, not even the intent fallback, because the reference object itself stays non-null.
     */
    private WeakReference<MedicOverlayListener> mMedicOverlayListener;
    /**
     * The problem bits last passed to the bar, after the mobile-service filter. notifyProblem and
     * handleStatusBundle use it to avoid showing the same problem again, and
     * dismissNotificationBar resets it to 0.
     */
    private int mLastShownProblem = 0;
    /**
     * The previous status bundle. Its values are compared with the next bundle's values to detect
     * problems that are newly raised. It starts as the supervisor default bundle.
     */
    private Bundle mLastReceivedStatusBundle = SupervisorIntents.getDefaultStatusBundle();
    private MedicPhoneStateListener mMedicPhoneStateListener;
    /**
     * When true, isNotificationNeeded returns "show nowhere" for conversations. Alerts are not
     * affected.
     */
    private boolean mDisallowedToShowConversations = false;
    private INotificationHandler mNotificationHandler;
    /**
     * Passed to the NotificationBar built in onCreate, then overwritten by each NOTIFY intent.
     * When that intent lacks the extra, the value is true.
     */
    private boolean displayOverlayBarSetting = true;

    /**
     * Attaches a MedicOverlayListener to the service.
     */
    public void setMedicOverlayListener(MedicOverlayListener medicOverlayListener) {
        // Replaces any earlier listener. Passing null leaves a reference whose get() returns null,
        // which suppresses problem updates entirely.
        mMedicOverlayListener = new WeakReference<MedicOverlayListener>(medicOverlayListener);
    }

    void handleServiceStateChanged(ServiceState serviceState) {
        // Any state other than STATE_IN_SERVICE sets the flag to false, including emergency-only
        // and power-off.
        mIsMobileInService = serviceState.getState() == ServiceState.STATE_IN_SERVICE;
        Trace.verbose("MobileInService changed to %b", mIsMobileInService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Trace.verbose("onBind :" + intent);
        // A null intent gets no binding. Any non-null intent gets the local binder, whatever its
        // action.
        if (null == intent) {
            return null;
        }

        return mBinder;
    }

    /**
     * Sets up the notification bar, the decorated services and the observers.
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every collaborator below comes from this configuration. When a getter returns null, only
        // an error is logged and the field stays null.
        mMedicOverlayServiceConfiguration = getConfiguration();
        if (mMedicOverlayServiceConfiguration == null) {
            Trace.error("MedicOverlayServiceBase: onCreate. No MedicOverlayServiceConfiguration is passed");
        } else {
            mNotificationHandler = mMedicOverlayServiceConfiguration.getNotificationHandler();

            mComponentPackage = mMedicOverlayServiceConfiguration.getComponentPackage();
            if (mComponentPackage == null) {
                Trace.error("MedicOverlayServiceBase: onCreate. MedicOverlayServiceConfiguration has no ComponentPackage");
            }
            mComponentClassActivity = mMedicOverlayServiceConfiguration
                    .getComponentClassActivity();
            if (mComponentClassActivity == null) {
                Trace.error("MedicOverlayServiceBase: "
                        + "onCreate. MedicOverlayServiceConfiguration has no ComponentClassActivity");
            }
            mProblemNbNotificationConfiguration = mMedicOverlayServiceConfiguration
                    .getProblemNbNotificationConfiguration();
            if (mProblemNbNotificationConfiguration == null) {
                Trace.error("MedicOverlayServiceBase: "
                        + "onCreate. MedicOverlayServiceConfiguration has no ProblemNbNotificationConfiguration");
            }
            mNotificationPriorityConfiguration = mMedicOverlayServiceConfiguration
                    .getNotificationPriorityConfiguration();
            if (mNotificationPriorityConfiguration == null) {
                Trace.error("MedicOverlayServiceBase: "
                        + "onCreate. MedicOverlayServiceConfiguration has no NotificationPriorityConfiguration");
            }
            mAllowedToActConfiguration = mMedicOverlayServiceConfiguration
                    .getAllowedToActConfiguration();
            if (mAllowedToActConfiguration == null) {
                Trace.error("MedicOverlayServiceBase: "
                        + "onCreate. MedicOverlayServiceConfiguration has no AllowedToActConfiguration");
            }
            mAlertHandlerDelegate = mMedicOverlayServiceConfiguration.getAlertHandlerDelegate();

            mLockScreenStateNotifier = mMedicOverlayServiceConfiguration.getLockScreenStateNotifier();
            // init must come before registerCallback, so that the notifier is ready before it can
            // call onLockScreenStateUpdated.
            mLockScreenStateNotifier.init(this);
            mLockScreenStateNotifier.registerCallback(this);
        }

        mServiceDecoratorFactory = mMedicOverlayServiceConfiguration.getServiceDecoratorFactory();
        if (mServiceDecoratorFactory == null) {
            Trace.error("MedicOverlayServiceBase: "
                    + "onCreate. MedicOverlayServiceConfiguration has no ServiceDecoratorFactory");
        }

        // The decorators must exist before the AlertHandler is built, because its constructor
        // takes their decorated services through getDecoratedMessageMgr and
        // getDecoratedPhoneCallMgr.
        mPhoneCallMgrDecorator = mServiceDecoratorFactory.buildPhoneCallMgrDecorator(this);
        mMessageMgrDecorator = mServiceDecoratorFactory.buildMessageMgrDecorator(this);

        mOverlayAndSystemTrayAlertHandler = new AlertHandler(getApplicationContext(),
                getDecoratedMessageMgr(), getDecoratedPhoneCallMgr(), mNotificationHandler);
        // The configuration's delegate is registered first. The bar's delegate is added below,
        // once the bar exists.
        mOverlayAndSystemTrayAlertHandler.registerDelegate(mAlertHandlerDelegate);

        // Starts at 0 when unlocked, becomes 1 when the screen is locked, and becomes 128 when it
        // is also locked with the activity over the lock screen. These are the same values
        // calculateOverlayState adds. The base isActivityOverLockScreen returns false, so 128
        // needs a subclass override.
        int overlayFlags = 0;
        if (isScreenLocked()) {
            overlayFlags = 1;
            if (isActivityOverLockScreen()) {
                overlayFlags = 128;
            }
        }
        // setNotificationBar keeps a bar that was already assigned and drops this new one.
        setNotificationBar(new NotificationBar(getApplicationContext(), overlayFlags,
                mOverlayAndSystemTrayAlertHandler, mNotificationHandler,
                mMedicOverlayServiceConfiguration.getOverlayNotificationVisibilityListener(),
                displayOverlayBarSetting));
        mNotificationBarDelegate = new NotificationBarAlertHandlerDelegate(mNotificationBar);
        mOverlayAndSystemTrayAlertHandler.registerDelegate(mNotificationBarDelegate);
        // Without this helper, handleOpenAlert and handleOpenConversation only log and open
        // nothing.
        if (getApplication() instanceof MessagingViewDisplayHelper) {
            mMessagingViewDisplayHelper = (MessagingViewDisplayHelper) getApplication();
        } else {
            Trace.error("Medic view application has to implement MessagingViewDisplayHelper.");
        }
        // The listener gets the bar and the call manager, so call state changes reach the bar.
        mServicePhoneCallMgrListener = new ServicePhoneCallMgrListener(mNotificationBar,
                getDecoratedPhoneCallMgr());
        getDecoratedPhoneCallMgr().registerListener(mServicePhoneCallMgrListener);
        mMedicPhoneStateListener = new MedicPhoneStateListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                mMedicPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        // Binding is started only after the listeners are registered on the decorated services.
        mMessageMgrDecorator.bindService();
        mPhoneCallMgrDecorator.bindService();

        mLowBatteryStateReceiver = new LowBatteryStateReceiver(mNotificationBar);
        mLowBatteryStateReceiver.register(this);

        // Gets the lock state and the overlay preference as they are at creation.
        // onLockScreenStateUpdated later keeps the lock state current.
        mSystemTrayNotificationsManager = new SystemTrayNotificationsManager(this,
                mNotificationPriorityConfiguration, mAllowedToActConfiguration,
                KeyguardManagerUtils.isDeviceLocked(this),
                mMedicOverlayServiceConfiguration.showAlertAsOverlay(this));

        mOverlayServiceContentChangeHandler = new OverlayServiceContentChangeHandler(this);
        // Callbacks are posted on the main looper, so OverlayServiceContentChangeHandler and
        // onUpdateNotification run on the main thread.
        mUspMessagesContentObserver = new UspMessagesContentObserver(
                new Handler(Looper.getMainLooper()), getContentResolver(),
                Collections.<UspMessageContentChangeHandler>newSetFromMap(
                        new WeakHashMap<UspMessageContentChangeHandler, Boolean>()));
        mUspMessagesContentObserver
                .registerContentChangeHandler(mOverlayServiceContentChangeHandler);

        // Observation starts only after the handler is registered, so no change arrives with
        // nobody to receive it.
        mUspMessagesContentObserver.register();

        // Results arrive through PagingLoadFinishCallback in onUpdateNotification.
        mAsyncPagingLoader = new AsyncOnePagingLoader(this, new PagingLoadFinishCallback());
        mAlertTimer = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        // Tear-down mirrors onCreate: the manager, the listeners, the lock notifier, the receiver,
        // then the service bindings, the telephony listener, the observer and the loader.
        super.onDestroy();
        mSystemTrayNotificationsManager.destroy();
        getDecoratedPhoneCallMgr().unregisterListener(mServicePhoneCallMgrListener);
        mLockScreenStateNotifier.destroy(this);
        unregisterReceiver(mLowBatteryStateReceiver);
        if (mNotificationBar != null) {
            // With the bar set to null, the callbacks that null-check it return early:
            // onLockScreenStateUpdated, onNbNotificationCreated, dismissNotificationBar and
            // clearAllNotificationsExceptProblems.
            mNotificationBar = null;
        }
        mMessageMgrDecorator.unbindService();
        mPhoneCallMgrDecorator.unbindService();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                mMedicPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mUspMessagesContentObserver.unregister();
        mAsyncPagingLoader.destroy();
    }

    /**
     * Debounce. It returns true for an intent that arrives within 1000 ms of the last accepted one
     * and updates the timestamp only on acceptance. Example: taps at 0, 600 and 1200 ms give
     * accept, reject (600 < 1000), accept (1200 ≥ 1000).
     */
    private boolean quickRemoteViewIntentActionReceived() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < ONE_SECOND_CLICK_DELAY) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // The && short-circuits, so only this action is debounced. An accepted remote-view
            // intent falls through to its own branch further down.
            if ("com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT".equals(action)
                    && quickRemoteViewIntentActionReceived()) {
                Log.d("TAG", "MedicOverlayServiceBase onStartCommand " +
                        "action ignored because we already processed " +
                        "one in the last 0.5 seconds");
            } else if (ACTION_DUMP_VIEW_HIERARCHY.equals(action)) {
                dumpViewHierarchy();
            } else if ("com.ralvenex.medicview.action.NOTIFY".equals(action)) {
                // An absent id reads as INVALID_PAGING_ID (0), and then nothing is shown.
                long uid = intent.getLongExtra("com.ralvenex.medicview.UniqueMessageId", INVALID_PAGING_ID);
                int numberOfUnreadAlerts = intent.getIntExtra("com.ralvenex.medicview.NumberOfUnreadAlerts", 0);
                // Applied before the id check, so a NOTIFY without an id still changes the bar's
                // display setting.
                displayOverlayBarSetting = intent.getBooleanExtra("com.ralvenex.medicview.DisplayOverlayBarSetting", true);
                mNotificationBar.setDisplayOverlayBarSetting(displayOverlayBarSetting);
                if (uid != INVALID_PAGING_ID) {
                    onActionNotify(uid, numberOfUnreadAlerts);
                }
            } else if ("com.ralvenex.medicview.action.DISMISS".equals(action)) {
                long uid = intent.getLongExtra("com.ralvenex.medicview.UniqueMessageId", INVALID_PAGING_ID);
                if (uid != INVALID_PAGING_ID) {
                    dismissNotification(uid);
                }
            } else if ("com.ralvenex.medicview.action.PROBLEM".equals(action)) {
                // An absent type reads as 0. With override set, notifyProblem skips the dismissed
                // and last-shown checks. A type of 0 then clears all problem notifications, unless
                // filtering leaves a bit set.
                final int type = intent.getIntExtra("com.ralvenex.medicview.ProblemType", 0);
                final ProblemNotification problemNotification = ProblemNotification
                        .createInstance(type);
                onActionNotifyProblem(
                        new ProblemNbNotification(problemNotification, mProblemNbNotificationConfiguration), true);

            } else if ("com.ralvenex.medicview.action.PROBLEMBUNDLE".equals(action)) {
                // All the intent extras are used as the status bundle. handleStatusBundle reads
                // any key it is missing as 0.
                Bundle problemBundle = intent.getExtras();
                if (null != problemBundle) {
                    handleStatusBundle(problemBundle);
                }
            } else if ("com.ralvenex.medicview.action.SHOW_NOTIFICATION".equals(action)) {
                final NotificationMgrNotification notification = intent
                        .getParcelableExtra("com.ralvenex.medicview.Notification");
                // The same extra is read a second time with the ProblemNotification type. The
                // expanded flag depends only on whether the ProblemExpanded extra is present; its
                // value is ignored.
                if (notification instanceof ProblemNotification) {
                    final ProblemNotification problemNotification = intent
                            .getParcelableExtra("com.ralvenex.medicview.Notification");
                    final ProblemNbNotification newProblemNotification = new ProblemNbNotification(
                            problemNotification, mProblemNbNotificationConfiguration);
                    if (intent.hasExtra("com.ralvenex.medicview.ProblemExpanded")) {
                        newProblemNotification.setExpanded(true);
                    }
                    onActionNotifyProblem(newProblemNotification, true);
                } else {
                    // Alarms and any other notification type go here. A missing extra also lands
                    // here, because instanceof is false for null.
                    onActionShowNotification(notification);

                }

            } else if ("com.ralvenex.medicview.action.DISMISS_NOTIFICATION".equals(action)) {
                final NotificationMgrNotification problem = intent
                        .getParcelableExtra("com.ralvenex.medicview.Notification");
                onActionDismissNotification(problem);
            } else if ("com.ralvenex.medicview.action.SHOW_CURRENT_PROBLEMS".equals(action)) {
                // Shows the dismissed problem types again, with override. getDismissedProblemTypes
                // returns 0 when nothing was dismissed or the bar is gone, and then nothing
                // happens.
                final int problemType = getDismissedProblemTypes();
                if (problemType != 0) {
                    final ProblemNotification problemNotification = ProblemNotification
                            .createInstance(problemType);
                    onActionNotifyProblem(new ProblemNbNotification(problemNotification, mProblemNbNotificationConfiguration), true);
                }
            } else if ("com.ralvenex.medicview.action.UPDATE_CONVERSATION_NOTIFICATION".equals(action)) {
                SystemTrayNotificationService.updateConversationNotificationWithHiddenHeadsUp(
                        getApplicationContext(),
                        mNotificationPriorityConfiguration.getPriorityForConversationNotification());
            } else if ("com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT".equals(action)) {
                handleRemoteViewIntent(intent);
            } else if ("com.ralvenex.medicview.action.ACTION_OPEN_ALERT".equals(action)) {
                handleOpenAlert(intent);
            } else if ("com.ralvenex.medicview.action.ACTION_OPEN_CONVERSATION".equals(action)) {
                handleOpenConversation(intent);
            }
        }
        // The system restarts a sticky service after killing it and delivers a null intent, which
        // the check at the top skips.
        return START_STICKY;
    }

    /**
     * Asynchronous. The loaded paging, or null, comes back through PagingLoadFinishCallback into
     * onUpdateNotification.
     */
    void updateNotification(long messageId) {
        AsyncOnePagingLoader onePagingLoader = getAsyncPagingLoader();
        onePagingLoader.loadPaging(messageId);
    }

    /**
     * Re-evaluates one paging after its database row changed. A missing row dismisses the paging,
     * a processed paging is dismissed, and otherwise the overlay and tray notifications are
     * refreshed according to isNotificationNeeded.
     */
    void onUpdateNotification(UspPaging uspPaging, long uid) {
        // Runs first on every path, so any pending response timer for this paging is cancelled
        // before its notification is dismissed or redrawn.
        cancelTimerForAlert(uspPaging, uid);
        // A null paging means the row is gone. The notifications are dismissed and the unread
        // count is recomputed.
        if (null == uspPaging) {
            dismissNotification(uid);
            updateNbrOfUnreadAlerts();
            return;
        }

        boolean isPagingProcessed = MessagingUtils.isPagingProcessed(uspPaging,
                getDecoratedPhoneCallMgr());

        // A paging without a counterpart is an alert; one with a counterpart is a conversation
        // message. Only an alert changes the unread-alert count.
        final boolean isAlert = !uspPaging.hasCounterpart();
        if (!uspPaging.hasCounterpart()) {
            updateNbrOfUnreadAlerts();
        }

        if (isPagingProcessed) {
            dismissNotification(uid);
        } else {
            boolean headsupAsNeeded;

            NotificationShowOptions notificationShowOptions = isNotificationNeeded(uspPaging,
                    isAlert);
            if (notificationShowOptions.shallShowAsOverlay()) {
                // Updates the existing overlay entry in place for this paging.
                mNotificationBar.updatePagingNotification(uspPaging, true);
            }

            if (notificationShowOptions.shallShowAsSystemTray()) {
                if (!uspPaging.hasCounterpart()) {
                    // A read alert only refreshes a tray entry that is already posted. It never
                    // posts a new one.
                    if (uspPaging.isRead() &&
                            !mSystemTrayNotificationsManager.isAlertNotificationPosted(uid)) {
                        return;
                    }
                    // Wall-clock now, compared with lastAlertDismissedTime. A gap of under 1500 ms
                    // on a non-matching model defers the post by NEW_ALERT_DELAY_TIME.
                    long elapsedTime = System.currentTimeMillis();
                    if (Build.MODEL.contains(MYCO_3) || Build.MODEL.contains(MYCO_4)
                            || (elapsedTime
                            - lastAlertDismissedTime) >= ONE_AND_HALF_SECOND_IN_MS) {
                        SystemTrayNotificationService.showAlertNotification(getApplicationContext(), uspPaging,
                                mNotificationPriorityConfiguration.getPriorityForAlertNotification(),
                                isAllowedToActFromLockScreen());
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The runnable captures this paging as it was when the runnable was
                        // created. It posts that state after the delay, without checking the
                        // paging again.
                        handler.postDelayed(() -> {
                                SystemTrayNotificationService.showAlertNotification(
                                        getApplicationContext(), uspPaging,
                                        mNotificationPriorityConfiguration.getPriorityForAlertNotification(),
                                        isAllowedToActFromLockScreen());
                        }, NEW_ALERT_DELAY_TIME);
                    }
                } else {
                    // A conversation gets a heads-up only when the configuration allows it and the
                    // bar is not showing a paging at that moment.
                    headsupAsNeeded = mMedicOverlayServiceConfiguration.shouldConversationBeShownAsHeadsup() &&
                            !(mNotificationBar != null && mNotificationBar.getCurrentlyShownPaging() != null);
                    SystemTrayNotificationService.showConversationNotification(getApplicationContext(),
                            mNotificationPriorityConfiguration.getPriorityForConversationNotification(),
                            headsupAsNeeded);
                }
            }
        }
    }

    /**
     * Runs a synchronous count query on the calling thread. The same count goes to the launcher
     * badge and to the bar.
     */
    void updateNbrOfUnreadAlerts() {
        final int numberOfUnreadAlerts = UspLoader.loadPagingsCount(getApplicationContext(), QueryAllUnreadAlerts.getInstance());
        OneAppExperienceUtils
                .updateNotificationBubble(Objects.requireNonNull(getApplicationContext()),
                        "com.ralvenex.unite.axess.activities.MainActivity", numberOfUnreadAlerts);
        mNotificationBar.updateNbrUnreadAlerts(numberOfUnreadAlerts);
    }

    /**
     * Called once, at the start of onCreate. Every collaborator the service uses comes from the
     * object it returns.
     */
    protected abstract MedicOverlayServiceConfiguration getConfiguration();

    @Override
    public List<UspPaging> loadPagings(Query<UspPaging> query) {
        return UspLoader.loadPagings(getApplicationContext(), query);
    }

    private void handleRemoteViewIntent(Intent intent) {
        // A missing type reads as NOT_SET. NOT_SET, or any type without a case below, is ignored.
        int type = intent.getIntExtra("com.ralvenex.medicview.remoteview.type", MedicViewIntents.RemoteViewType.NOT_SET);
        switch (type) {
            case MedicViewIntents.RemoteViewType.IM_OPTION:
                handleOptionImSelectedIntent(intent);
                break;
            case MedicViewIntents.RemoteViewType.PAGING_CONFIRMATION:
                handleOnConfirmationOptionIntent(intent);
                break;
            case MedicViewIntents.RemoteViewType.ACKNOWLEDGEMENT:
                handleOnPagingReadIntent(intent);
                break;
            case MedicViewIntents.RemoteViewType.CALL_SETUP:
                handleOnCallSetupIntent(intent);
                break;
            case MedicViewIntents.RemoteViewType.PAGING_DISMISS_ERROR:
                handleOnDismissErrorOptionIntent(intent);
                break;
        }
    }

    /**
     * Needs both extras. When the call setup asks for a response, the click is deferred through a
     * progress timer kept in mAlertTimer. timerStarted sets request state 1, redraws the tray
     * alert and sends the click; timerExpired sets state 2 and redraws. Without that request, the
     * redraw and the click happen at once.
     */
    private void handleOnCallSetupIntent(Intent intent) {
        if (intent.hasExtra("com.ralvenex.medicview.UspCallSetup")
                && intent.hasExtra("com.ralvenex.medicview.ButtonId")) {
            final UspCallSetup uspCallSetup = intent
                    .getParcelableExtra("com.ralvenex.medicview.UspCallSetup");
            final int buttonId = intent.getIntExtra("com.ralvenex.medicview.ButtonId", 0);
            if (uspCallSetup.isCallResponseRequested()) {
                AlertViewShowProgress alertViewShowProgress = new AlertViewShowProgress(null,
                        new AlertViewShowProgress.TimerStates() {
                            @Override
                            public void timerStarted() {
                                uspCallSetup.setRequestState(1);
                                refreshNotificationForAlert(uspCallSetup);
                                mOverlayAndSystemTrayAlertHandler.onClick(buttonId, uspCallSetup);
                            }

                            @Override
                            public void timerExpired() {
                                uspCallSetup.setRequestState(2);
                                refreshNotificationForAlert(uspCallSetup);
                            }
                        });
                // Stored so that onUpdateNotification can cancel this timer through
                // cancelTimerForAlert when the paging's row changes.
                mAlertTimer.put(uspCallSetup, alertViewShowProgress);
                // The argument is the result of MessagingManager.isDectAvailable for this context.
                alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
            } else {
                refreshNotificationForAlert(uspCallSetup);
                mOverlayAndSystemTrayAlertHandler.onClick(buttonId, uspCallSetup);
            }
        }
    }

    /**
     * Unlike call setup, every confirmation goes through a progress timer. isAccepted is captured
     * when the intent arrives and decides, once the timer starts, whether onAccepted or onRejected
     * is sent.
     */
    private void handleOnConfirmationOptionIntent(final Intent intent) {
        if (intent.hasExtra("com.ralvenex.medicview.UspConfirmation")
                && intent.hasExtra("com.ralvenex.medicview.IsAccepted")) {
            final UspConfirmation usp = intent
                    .getParcelableExtra("com.ralvenex.medicview.UspConfirmation");
            final boolean isAccepted = intent.getBooleanExtra("com.ralvenex.medicview.IsAccepted", false);

            AlertViewShowProgress alertViewShowProgress = new AlertViewShowProgress(null,
                    new AlertViewShowProgress.TimerStates() {
                        @Override
                        public void timerStarted() {
                            usp.setRequestState(1);
                            refreshNotificationForAlert(usp);
                            if (isAccepted) {
                                mOverlayAndSystemTrayAlertHandler.onAccepted(usp);
                            } else {
                                mOverlayAndSystemTrayAlertHandler.onRejected(usp);
                            }
                        }

                        @Override
                        public void timerExpired() {
                            usp.setRequestState(2);
                            refreshNotificationForAlert(usp);
                        }
                    });
            mAlertTimer.put(usp, alertViewShowProgress);
            alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));

        }
    }

    /**
     * Reads the paging from the same extra key that the confirmation handler uses. It resets the
     * request state to 0 and runs the paging through onUpdateNotification, which also cancels its
     * timer and decides again where to show it.
     */
    private void handleOnDismissErrorOptionIntent(final Intent intent) {
        if (intent.hasExtra("com.ralvenex.medicview.UspConfirmation")) {
            final UspPaging usp = intent.getParcelableExtra("com.ralvenex.medicview.UspConfirmation");
            usp.setRequestState(0);
            onUpdateNotification(usp, usp.getUniqueId());
        }
    }

    /**
     * Both extras are required. A timer is used only when the option expects a data response and
     * neither overflow flag is set. Otherwise the selection is sent at once, after the tray alert
     * is redrawn in request state 1 if a data response is expected. In the timer branch, the
     * re-read all-overflow extra is always false.
     */
    private void handleOptionImSelectedIntent(Intent intent) {

        if (intent.hasExtra("com.ralvenex.medicview.Im") && intent.hasExtra("com.ralvenex.medicview.ImOption")) {
            final UspIm usp = intent.getParcelableExtra("com.ralvenex.medicview.Im");
            final UspImOption imOption = intent.getParcelableExtra("com.ralvenex.medicview.ImOption");
            final boolean isOverflow = intent.getBooleanExtra("com.ralvenex.medicview.ImOverflow", false);
            final boolean isAllOverflow = intent.getBooleanExtra("com.ralvenex.medicview.ImAllOptionsOverflow", false);

            if (imOption != null && imOption.hasDataResponse() && !isOverflow && !isAllOverflow) {
                AlertViewShowProgress alertViewShowProgress = new AlertViewShowProgress(null,
                        new AlertViewShowProgress.TimerStates() {
                            @Override
                            public void timerStarted() {
                                usp.setRequestState(1);
                                refreshNotificationForAlert(usp);
                                mOverlayAndSystemTrayAlertHandler.onImOptionSelected(usp, imOption,
                                        isOverflow,
                                        intent.getBooleanExtra("com.ralvenex.medicview.ImAllOptionsOverflow",
                                                false));
                            }

                            @Override
                            public void timerExpired() {
                                usp.setRequestState(2);
                                refreshNotificationForAlert(usp);
                            }
                        });
                mAlertTimer.put(usp, alertViewShowProgress);
                alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
            } else {
                if (imOption != null && imOption.hasDataResponse()) {
                    usp.setRequestState(1);
                    refreshNotificationForAlert(usp);
                }
                mOverlayAndSystemTrayAlertHandler.onImOptionSelected(usp, imOption,
                        isOverflow,
                        intent.getBooleanExtra("com.ralvenex.medicview.ImAllOptionsOverflow",
                                false));
            }
        }

    }

    private void handleOnPagingReadIntent(Intent intent) {
        final UspPaging uspPaging = intent.getParcelableExtra("com.ralvenex.medicview.Paging");
        // Passes the paging from the extra, which may be null if the extra is missing, straight to
        // the alert handler.
        mOverlayAndSystemTrayAlertHandler.onMarkPagingAsRead(uspPaging);
    }

    /**
     * Opens the alert with the id given in the intent and dismisses its notification.
     *
     * @param data Intent which should contain the alert id.
     */
    private void handleOpenAlert(final Intent data) {
        // -1 marks a missing id here, whereas other actions use INVALID_PAGING_ID (0). An intent
        // carrying id 0 therefore passes this check.
        final long alertId = data.getLongExtra("com.ralvenex.medicview.extra.EXTRA_ALERT_ID", -1);
        final boolean hideViews = data.getBooleanExtra("com.ralvenex.medicview.extra.EXTRA_HIDE_VIEWS", false);
        if (-1 == alertId) {
            Trace.warning("Tried to show empty paging.");
            return;
        } else if (mMessagingViewDisplayHelper == null) {
            Trace.error("MessagingViewDisplayHelper is null. Alert won't be shown.");
            return;
        }
        // Synchronous load. A paging that is not found yields null, and that null is still handed
        // to openAlert below.
        UspPaging paging = loadPaging(this, alertId);
        // When the bar holds any notification, only the bar entry for this id is removed.
        // Otherwise the notification handler is asked to dismiss the id directly.
        if (mNotificationBar.getNotification() != null) {
            dismissNotificationBarNotification(alertId);
        } else {
            mNotificationHandler.dismissNotification(alertId);
        }

        mMessagingViewDisplayHelper.openAlert(paging, hideViews);
    }

    /**
     * Opens conversation with given counterpart.
     *
     * @param intent Intent
     */
    private void handleOpenConversation(final Intent intent) {
        String counterpart = intent.getStringExtra("com.ralvenex.medicview.extra.Counterpart");

        // A null or empty counterpart only logs a warning and opens nothing.
        if (TextUtils.isEmpty(counterpart)) {
            Trace.warning("Tried to show not existing conversation.");

        } else {
            if (mMessagingViewDisplayHelper != null) {
                mMessagingViewDisplayHelper.openConversation(counterpart);
            } else {
                Trace.error("MessagingViewDisplayHelper is null");
            }
        }
    }

    /**
     * Updates notifications when state of lock screen was changed.
     *
     * @param lockScreenStateFlags flags that contain information about lock screen state
     */
    @Override
    public void onLockScreenStateUpdated(int lockScreenStateFlags) {
        // Called by LockScreenStateNotifier. The bar may already be gone after onDestroy.
        if (mNotificationBar == null) {
            return;
        }

        // When the user is present, the bar's state is reset to NOT_SET. If a full-screen
        // conversation is open, the conversation tray entry is reposted without a heads-up.
        if ((lockScreenStateFlags & LockScreenStateNotifier.USER_PRESENT) != 0) {
            mNotificationBar.updateState(NotificationBar.State.NOT_SET);
            if (mState.getMedicViewState() == LauncherStates.States.FULL_SCREEN_CONVERSATION) {
                SystemTrayNotificationService.updateConversationNotificationWithHiddenHeadsUp(
                        getApplicationContext(),
                        mNotificationPriorityConfiguration.getPriorityForConversationNotification());
            }
        } else {
            // Otherwise the state starts from the lock, call and permission bits, and each visible
            // lock-screen element adds its own bar state.
            int state = calculateOverlayState();
            if ((lockScreenStateFlags & LockScreenStateNotifier.IS_BOUNCER_VISIBLE) != 0) {
                state = NotificationBar.State.add(state, NotificationBar.State.BOUNCER_IS_VISIBLE);
            }
            if ((lockScreenStateFlags & LockScreenStateNotifier.IS_KEYGUARD_VISIBLE) != 0) {
                state = NotificationBar.State.add(state, NotificationBar.State.KEYGUARD_IS_VISIBLE);
            }
            if ((lockScreenStateFlags & LockScreenStateNotifier.IS_EMERGENCY_STARTED) != 0) {
                state = NotificationBar.State.add(state, NotificationBar.State.IS_EMERGENCY_DIALER);
            }
            mNotificationBar.updateState(state);
        }
        // Runs on both branches, so the tray manager always gets the current lock status.
        mSystemTrayNotificationsManager.setIsDeviceLocked(KeyguardManagerUtils.isDeviceLocked(this));
    }

    /**
     * Calculate overlay state.
     * @return the state.
     */
    private int calculateOverlayState() {
        // Adds 1 or 128 for a locked screen (128 when the activity is over the lock screen), 2 and
        // 4 for an active call or only 2 for a ringing call, and 8 when acting from the lock
        // screen is allowed. Example: locked, no activity over it, ringing, allowed gives
        // additions of 1, 2 and 8.
        Trace.verbose("isAllowedToAct: %b", isAllowedToActFromLockScreen());
        int notificationBarState = 0;
        if (isScreenLocked()) {
            if (isActivityOverLockScreen()) {
                notificationBarState = NotificationBar.State.add(notificationBarState, 128);
            } else {
                notificationBarState = NotificationBar.State.add(notificationBarState, 1);
            }
        }
        // An active call takes precedence; a ringing call adds only its single bit when no call is
        // active.
        if (getDecoratedPhoneCallMgr().hasActiveCall()) {
            notificationBarState = NotificationBar.State.add(notificationBarState, 2, 4);
        } else if (getDecoratedPhoneCallMgr().hasRingingCall()) {
            notificationBarState = NotificationBar.State.add(notificationBarState, 2);
        }
        if (isAllowedToActFromLockScreen()) {
            notificationBarState = NotificationBar.State.add(notificationBarState, 8);
        }
        return notificationBarState;
    }

    /**
     * Derives the problem types from the given status bundle and indicates the most
     * prioritized one.
     * <p>
     * A full device storage is shown alone. Problem types that were dismissed by the user
     * are not reindicated while they are the last shown problem.
     *
     * @param bundle bundle.
     */
    void handleStatusBundle(Bundle bundle) {
        // A missing key reads as 0 through Bundle.getInt, both in this bundle and in the previous
        // one.
        int stateConnectivity = bundle.getInt("connectivity_service");
        int stateSip = bundle.getInt("sip_service");
        int stateUnite = bundle.getInt("unite_service");
        int stateDeviceStorage = bundle.getInt("device_storage");
        int stateTelephony = bundle.getInt("telephony_service");

        int lastStateConnectivity = mLastReceivedStatusBundle
                .getInt("connectivity_service", 0);
        int lastStateSip = mLastReceivedStatusBundle
                .getInt("sip_service", 0);
        int lastStateUnite = mLastReceivedStatusBundle
                .getInt("unite_service", 0);
        int lastStateTelephony = mLastReceivedStatusBundle
                .getInt("telephony_service", 0);

        // Stored before any early return, so the next bundle is always compared with this one,
        // even when this one causes no display.
        mLastReceivedStatusBundle = bundle;
        int problemType = 0;
        boolean newProblem = false;

        if (3 == stateDeviceStorage) {
            problemType |= 0x10;
        }

        if (1 == stateConnectivity) {
            problemType |= 0x1;
            // Plain assignment is enough here because this is the first contribution to
            // newProblem. The later checks OR into it. A problem counts as new only when its key
            // was 0 in the previous bundle.
            newProblem = (0 == lastStateConnectivity);
        }

        if ((1 == stateUnite)
                && (1 == stateSip)) {
            problemType |= 0x4 | 0x2;
        }

        if (1 == stateSip) {
            problemType |= 0x4;
            newProblem |= (0 == lastStateSip);
        }

        if (1 == stateUnite) {
            problemType |= 0x2;
            newProblem |= (0 == lastStateUnite);
        }

        if (2 == stateUnite) {
            problemType |= 0x20;
        }

        // Storage state 2 keeps the 0x10 bit only while the bar is already showing exactly 0x10.
        // If the bar is not showing it, state 2 raises nothing.
        if ((2 == stateDeviceStorage)
                && (0x10 == mNotificationBar
                .getCurrentlyShownProblemType())) {
            problemType |= 0x10;
        }

        if (4 == stateUnite) {
            problemType |= 0x40;
        }
        // Any telephony value other than 0, 2 or 4 raises 0x80. For example, 1 or 3 sets it, and
        // then 0 in the previous bundle marks it as new.
        if (2 != stateTelephony &&
                4 != stateTelephony &&
                0 != stateTelephony) {
            problemType |= 0x80;
            newProblem |= 0 == lastStateTelephony;
        }

        // Reduced to a single indication. Example: connectivity 1 and sip 1 give bits 0x5. There
        // is no 0x10, no 0x2 for the combined case and no 0x2 alone, so 0x1 is chosen.
        problemType = getMostPrioritizedProblem(problemType);
        boolean reindicate = false;

        Trace.verbose("problemTypeToShow: 0x%x, dismissed problems: 0x%x, last shown problem: 0x%x",
                problemType, mNotificationBar.getDismissedProblemTypes(), mLastShownProblem);

        // When every bit of the chosen type was dismissed by the user: if it is also the last
        // shown type, it is skipped; otherwise it is shown again with override set, which gets
        // past the dismissed check in notifyProblem. A type of 0 falls through, and notifyProblem
        // then clears everything.
        if ((0 != problemType)
                && problemType == (mNotificationBar.getDismissedProblemTypes() & problemType)) {
            if (mLastShownProblem == problemType) {
                Trace.verbose("Will not reindicate dismissed problem types.");
                return;
            }
            reindicate = true;
        }

        final ProblemNotification problemNotification = ProblemNotification
                .createInstance(problemType);
        notifyProblem(new ProblemNbNotification(problemNotification, mProblemNbNotificationConfiguration), reindicate, newProblem);
    }

    // Checks the problem bits in order of priority.
    private int getMostPrioritizedProblem(int problems) {
        Trace.verbose(
                "getMostPrioritizedProblem: input bits = %s",
                Integer.toString(problems, 2));

        if ((problems & 0x10) != 0) {
            return 0x10;
        } else if (((problems & 0x4) != 0 ||
                (problems & 0x80) != 0) &&
                (problems & 0x2) != 0) {
            return 0x4 | 0x2;
        } else if ((problems & 0x2) != 0) {
            return 0x2;
        } else if ((problems & 0x1) != 0) {
            return 0x1;
        } else if ((problems & 0x4) != 0) {
            return 0x4;
        } else if ((problems & 0x80) != 0) {
            return 0x80;
        } else if ((problems & 0x20) != 0) {
            return 0x20;
        } else if ((problems & 0x8) != 0) {
            return 0x8;
        } else if ((problems & 0x40) != 0) {
            return 0x40;
        } else {
            return 0;
        }
    }

    /**
     * Dismiss notification.
     * @param notification
     */
    void onActionDismissNotification(NotificationMgrNotification notification) {
        // Only the bar is touched; no system tray entry is removed here.
        mNotificationBar.dismissNotification(notification);
    }

    /**
     * Show notification.
     * @param notification
     */
    void onActionShowNotification(NotificationMgrNotification notification) {
        // Alarms go only to the system tray and start the dismiss timer. Every other type is built
        // asynchronously, and the bar shows it in onNbNotificationCreated.
        if (notification instanceof AlarmNotification) {
            final AlarmNotification alarmNotification = (AlarmNotification) notification;
            SystemTrayNotificationService.showAlarmNotification(this, alarmNotification,
                    mNotificationPriorityConfiguration.getPriorityForAlarmNotification());
            startAlarmDismissTimer(alarmNotification);
        } else {
            NbNotification.createNbNotificationAsync(this, notification, mProblemNbNotificationConfiguration, this);
        }
    }

    @Override
    public void onNbNotificationCreated(NbNotification notification) {
        if (mNotificationBar == null) {
            return;
        }
        mNotificationBar.showNotification(notification, mState.getMedicViewState());
    }

    /**
     * The timeout is taken from the alarm only in the MESSAGE_CONFIRMED state and is 0 otherwise.
     * One timer is created lazily and then restarted for each later alarm. When it fires,
     * dismissSystemTrayNotification receives ALARM_ID.
     */
    private void startAlarmDismissTimer(final AlarmNotification notification) {
        int notificationTimeoutInMilliseconds = 0;
        if (notification.getAlarmState() == AlarmNotification.AlarmState.MESSAGE_CONFIRMED) {
            notificationTimeoutInMilliseconds = notification.getTimeoutMs();
        }
        if (mAlarmDismissTimer == null) {
            mAlarmDismissTimer = new SystemTrayNotificationDismissTimer(
                    NotificationIds.ALARM_ID,
                    this.getMainLooper(),
                    this);
            mAlarmDismissTimer.startNotificationDismissTimer(notificationTimeoutInMilliseconds);
        } else {
            mAlarmDismissTimer.restartNotificationDismissTimer(notificationTimeoutInMilliseconds);
        }
    }

    /**
     * Skipped when the full-screen alert for the same id is already open. A paging not found in
     * the database returns before any display, and then the unread count is not refreshed either.
     */
    void onActionNotify(long uid, int numberOfUnreadAlerts) {
        if (mState.getMedicViewState() == LauncherStates.States.FULL_SCREEN_ALERT) {
            UspPaging currentUspPaging = mState.getUspPaging();
            if (currentUspPaging != null && currentUspPaging.getUniqueId() == uid) {
                Trace.verbose("Skip show because AlertDialog is open with same id -> %d", uid);
                return;
            }
        }
        UspPaging pagingToShow = loadPaging(this, uid);
        if (pagingToShow == null) {
            return;
        }
        attemptToShow(pagingToShow, numberOfUnreadAlerts);
        updateNbrOfUnreadAlerts();
    }

    /**
     * Alerts (no counterpart) get an alert notification carrying the unread count and alert
     * priority; conversations get a plain paging notification and conversation priority.
     * isNotificationNeeded then decides whether the overlay, the system tray, both or neither are
     * used.
     */
    void attemptToShow(UspPaging pagingToShow, int numberOfUnreadAlerts) {
        NotificationMgrNotification notification;
        int priority;
        final boolean isAlert = !pagingToShow.hasCounterpart();

        if (!pagingToShow.hasCounterpart()) {
            notification = PagingNotification.createAlertInstance(pagingToShow.getUniqueId(),
                    numberOfUnreadAlerts);
            priority = mNotificationPriorityConfiguration.getPriorityForAlertNotification();
        } else {
            notification = PagingNotification.createInstance(pagingToShow.getUniqueId());
            priority = mNotificationPriorityConfiguration.getPriorityForConversationNotification();
        }

        NotificationShowOptions notificationShowOptions = isNotificationNeeded(pagingToShow,
                isAlert);
        if (notificationShowOptions.shallShowAsOverlay()) {
            // The overlay path is asynchronous: onActionShowNotification creates the bar
            // notification, and onNbNotificationCreated shows it later.
            onActionShowNotification(notification);
        }

        boolean headsupAsNeeded;

        if (notificationShowOptions.shallShowAsSystemTray()) {
            if (!pagingToShow.hasCounterpart()) {
                if (pagingToShow instanceof UspCallSetup) {
                    // A call setup is posted with a heads-up when its unique id matches the
                    // ongoing call setup in the phone call manager.
                    SystemTrayNotificationService.showCallSetupNotification(this, pagingToShow,
                            priority,
                            // active call is always heads up
                            (mPhoneCallMgrDecorator.getDecoratedService()
                                    .getOngoingCallSetupUniqueId() == pagingToShow
                                    .getUniqueId()),
                            isAllowedToActFromLockScreen());
                } else {
                    long elapsedTime = System.currentTimeMillis();
                    if (Build.MODEL.contains(MYCO_3) || Build.MODEL.contains(MYCO_4)
                            || (elapsedTime
                            - lastAlertDismissedTime) >= ONE_AND_HALF_SECOND_IN_MS) {
                        SystemTrayNotificationService.showAlertNotification(this, pagingToShow,
                                priority,
                                isAllowedToActFromLockScreen());
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            SystemTrayNotificationService.showAlertNotification(this,
                                    pagingToShow,
                                    priority,
                                    isAllowedToActFromLockScreen());
                        }, NEW_ALERT_DELAY_TIME);
                    }
                }
            } else {
                // When a heads-up is allowed and the bar currently shows a conversation, that bar
                // entry is dismissed so the tray can show the heads-up instead. When the bar shows
                // an alert, the tray entry is posted without a heads-up.
                headsupAsNeeded = mMedicOverlayServiceConfiguration.shouldConversationBeShownAsHeadsup();
                boolean isShownParsing = mNotificationBar != null &&
                        mNotificationBar.getCurrentlyShownPaging() != null;
                if (headsupAsNeeded && isShownParsing &&
                        (mNotificationBar.getNotification() instanceof ConversationNbNotification)) {
                    mNotificationBar.dismissNotification();
                    isShownParsing = false;
                }
                SystemTrayNotificationService.showConversationNotification(this, priority,
                        headsupAsNeeded && !isShownParsing);
            }
        }
    }


    /**
     * With the base isActivityOverLockScreen this is always false; subclasses change it by
     * overriding either method.
     */
    protected boolean isConversationAsOverlayNeeded() {
        return isScreenLocked() && isActivityOverLockScreen();
    }

    /**
     * Read by isNotificationNeeded. When set, conversations are shown nowhere; alerts are
     * unaffected.
     */
    public void disallowToShowConversationNotifications(boolean disallow) {
        mDisallowedToShowConversations = disallow;
    }

    /**
     * Checks if notification is needed.
     * @param paging
     * @param isAlert
     * @return the notification options.
     */
    protected NotificationShowOptions isNotificationNeeded(UspPaging paging, boolean isAlert) {
        // The checks run in a fixed order and the first match wins: the conversation suppression,
        // then launcher not on top, then locked screen with no activity over it, then a visible
        // dialog, and only then the screen state. Every overlay result is also ANDed with the
        // configuration's showAlertAsOverlay.
        NotificationShowOptions.Builder builder = new NotificationShowOptions.Builder();
        if (mDisallowedToShowConversations && !isAlert) {
            return builder.setShowAsOverlay(false).setShowAsSystemTray(false).build();
        }
        // False when the bar shows a paging that is not a conversation (an alert), or when it
        // shows any problem. True otherwise, including when the bar shows a conversation.
        boolean showConversationAsOverlay = !(mNotificationBar.getCurrentlyShownPaging() != null
                && !(mNotificationBar.getNotification() instanceof ConversationNbNotification)
                || mNotificationBar.getCurrentlyShownProblemType() != 0);

        // With heads-up conversations configured, a conversation goes to the overlay only when
        // isConversationAsOverlayNeeded also holds.
        if (mMedicOverlayServiceConfiguration.shouldConversationBeShownAsHeadsup()) {
            showConversationAsOverlay &= isConversationAsOverlayNeeded();
        }

        // When another app is on top, the system tray is always used, and the overlay is used for
        // alerts and for conversations that pass the check above.
        if (!isLauncherOnTopOfActivityStack()) {
            //if MedicView application is not on top
            boolean showAsOverlay = (isAlert || showConversationAsOverlay) &&
                    mMedicOverlayServiceConfiguration.showAlertAsOverlay(this);
            return builder
                    .setShowAsOverlay(showAsOverlay)
                    .setShowAsSystemTray(true).build();
        }

        // On a lock screen without the activity over it, an alert goes to the overlay only when
        // the bar reports an app over the lock screen or a call it initiated.
        if (isScreenLocked() && !isActivityOverLockScreen()) {
            boolean mLockscreenOffOActivityOverLockScreenOrCall = mNotificationBar.isAppOverLockScreen() || mNotificationBar.hasInitiatedCall();
            return builder
                    .setShowAsOverlay( (isAlert ? mLockscreenOffOActivityOverLockScreenOrCall : showConversationAsOverlay) &&
                            mMedicOverlayServiceConfiguration.showAlertAsOverlay(this))
                    .setShowAsSystemTray(true).build();
        }

        // With a dialog visible: an alert skips the overlay only when it is the alert already
        // open. A conversation skips both overlay and tray when it belongs to the open
        // conversation.
        if (mState.isMedicViewDialogVisible()) {
            final boolean showAsOverlay =
                    isAlert ?
                            !isNotifyingAboutOpenAlert(paging)
                            : !isNotifyingAboutCurrentConversation(paging) && showConversationAsOverlay;
            final boolean showAsSystemTray =
                    !isNotifyingAboutCurrentConversation(paging);

            return builder
                    .setShowAsOverlay(showAsOverlay &&
                            mMedicOverlayServiceConfiguration.showAlertAsOverlay(this))
                    .setShowAsSystemTray(showAsSystemTray).build();
        }

        switch (mState.getMedicViewState()) {
            case LauncherStates.States.UNDEFINED:
            case LauncherStates.States.ON_APPS:
            case LauncherStates.States.ON_COLLABORATION:
            case LauncherStates.States.PAUSED:
            case LauncherStates.States.STOPPED:
                return builder
                        .setShowAsOverlay( (showConversationAsOverlay || isAlert)
                                && mMedicOverlayServiceConfiguration.showAlertAsOverlay(this) )
                        .setShowAsSystemTray(true).build();
            case LauncherStates.States.FULL_SCREEN_ALERT:
                final boolean showOverlayInAlert =
                        isAlert ?
                                !isNotifyingAboutOpenAlert(paging)
                                : showConversationAsOverlay;
                return builder
                        .setShowAsOverlay(showOverlayInAlert &&
                                mMedicOverlayServiceConfiguration.showAlertAsOverlay(this))
                        .setShowAsSystemTray(true).build();
            // On the home screen, an alert goes to the overlay only when the bar already shows the
            // same paging, so it is updated in place. New alerts go only to the tray.
            case LauncherStates.States.ON_HOME:
                UspPaging currentPaging = mNotificationBar.getCurrentlyShownPaging();
                final boolean isNotifyingAboutCurrentPaging =
                        currentPaging != null && currentPaging.getUniqueId() == paging.getUniqueId();
                return builder
                        .setShowAsOverlay(
                                (isAlert ? isNotifyingAboutCurrentPaging
                                        : showConversationAsOverlay) &&
                                        mMedicOverlayServiceConfiguration.showAlertAsOverlay(this))
                        .setShowAsSystemTray(true).build();
            // In a full-screen conversation, alerts always go to the overlay. A conversation goes
            // there only if it is for another counterpart and passes showConversationAsOverlay.
            // The tray is skipped only for the open conversation.
            case LauncherStates.States.FULL_SCREEN_CONVERSATION:
                final boolean showAsOverlay =
                        !isAlert && (isNotifyingAboutCurrentConversation(paging) || !showConversationAsOverlay)
                                ? false : true;
                return builder
                        .setShowAsOverlay(showAsOverlay &&
                                mMedicOverlayServiceConfiguration.showAlertAsOverlay(this))
                        .setShowAsSystemTray(!isNotifyingAboutCurrentConversation(paging)).build();
            default:
                break;
        }

        // Reached only for an unknown screen state, and then nothing is shown.
        return builder.build();
    }

    /**
     * True only in a full-screen conversation whose counterpart equals the paging's counterpart. A
     * null current counterpart never matches.
     */
    private boolean isNotifyingAboutCurrentConversation(UspPaging paging) {
        if (LauncherStates.States.FULL_SCREEN_CONVERSATION != mState.getMedicViewState()) {
            return false;
        }
        String currentCounterpart = mState.getCounterpart();
        return currentCounterpart != null && currentCounterpart.equals(paging.getCounterpart());
    }

    /**
     * True only in a full-screen alert showing an alert with the same unique id. A conversation
     * paging never matches, even with an equal id.
     */
    private boolean isNotifyingAboutOpenAlert(UspPaging paging) {
        if (LauncherStates.States.FULL_SCREEN_ALERT != mState.getMedicViewState()) {
            return false;
        }
        UspPaging currentPaging = mState.getUspPaging();
        return currentPaging != null && !paging.hasCounterpart() &&
                currentPaging.getUniqueId() == paging.getUniqueId();
    }

    /**
     * Public entry point that bypasses the lookup and the same-alert check in onActionNotify, and
     * leaves the unread count untouched.
     */
    public void show(final UspPaging uspPaging, final int numberOfUnreadAlert) {
        attemptToShow(uspPaging, numberOfUnreadAlert);
    }

    /**
     * The host calls this to report its screen, open paging and counterpart. Every later
     * visibility decision reads these values.
     */
    public void setMedicOverlayServiceState(
            final int state, final UspPaging uspPaging, final String counterpartNumber) {
        mState.setMedicViewState(state);
        mState.setUspPaging(uspPaging);
        mState.setCounterpart(counterpartNumber);
    }

    public void setMedicOverlayServiceState(final MedicOverlayServiceState medicOverlayServiceState) {
        mState.applyFrom(medicOverlayServiceState);
    }

    public int getMedicViewState() {
        return mState.getMedicViewState();
    }

    /**
     * Paused, stopped and undefined count as background; every other state counts as foreground.
     */
    protected boolean isMedicViewOnForeground() {
        final int medicViewState = mState.getMedicViewState();
        return !(LauncherStates.States.STOPPED == medicViewState
                || LauncherStates.States.PAUSED == medicViewState ||
                LauncherStates.States.UNDEFINED == medicViewState);
    }

    /**
     * Dismisses the system tray and notification bar notifications of the paging.
     * @param uid
     */
    public void dismissNotification(long uid) {
        Trace.verbose("MedicOverlayService : dismissSystemTrayNotification, Id = %d", uid);
        lastAlertDismissedTime = System.currentTimeMillis();
        SystemTrayNotificationService.dismissNotification(
                getApplicationContext(), NotificationIds.getFromAlertId(uid));
        dismissNotificationBarNotification(uid);
        mNotificationHandler.dismissNotification(uid);
    }

    /**
     * Always reposts conversation tray entries without a heads-up. A conversation in the bar is
     * also removed when heads-up is off and the full-screen conversation is open.
     */
    void updateConversationNotifications()  {
        SystemTrayNotificationService.updateConversationNotificationWithHiddenHeadsUp(
                this, mNotificationPriorityConfiguration.getPriorityForConversationNotification());
        if (!mMedicOverlayServiceConfiguration.shouldConversationBeShownAsHeadsup() &&
                mNotificationBar != null && (mNotificationBar.getNotification() instanceof ConversationNbNotification) && mState.getMedicViewState() == LauncherStates.States.FULL_SCREEN_CONVERSATION) {
            mNotificationBar.dismissNotification();
        }
    }

    /**
     * A fresh PagingNotification built from the uid tells the bar which entry to remove; the bar
     * must already exist.
     */
    public void dismissNotificationBarNotification(long uid) {
        final PagingNotification notification = PagingNotification.createInstance(uid);
        mNotificationBar.dismissNotification(notification);
    }

    /**
     * Used by intent-driven problem actions. Callers pass override true, and the problem is never
     * flagged as new to the listener.
     */
    private void onActionNotifyProblem(final ProblemNbNotification newNbNotification, final boolean override) {
        notifyProblem(newNbNotification, override, false);
    }

    /**
     * Indicates a new problem type.
     * <p>
     * If override is set, the problem types are indicated even if they were dismissed or
     * already shown before.
     *
     * @param newNbNotification NotificationBar notification to show
     * @param override true, if newly indicated problem types override the current problem, false otherwise
     * @param hasNewProblem new problem found?
     */
    private void notifyProblem(
            final ProblemNbNotification newNbNotification,
            final boolean override,
            final boolean hasNewProblem) {
        if (newNbNotification == null) {
            return;
        }

        // The 0x4 bit is dropped while the mobile network is in service. Example: 0x6 becomes 0x2,
        // and 0x4 alone becomes 0, which clears the problem display.
        int currentTypes = newNbNotification.getProblemNotification().getProblemTypes();

        if ((0x4 & currentTypes) != 0 && mIsMobileInService) {
            // mobile service is available allow to work and remove only SIP service error
            currentTypes &= ~0x4;
            if (currentTypes == 0) {
                // nothing to show
                Trace.verbose("SIP is down, but there seems to be support for GSM telephony, so no-SIP problem will not be indicated.");
            }
        }

        // Zero means no problem is left: the last shown type is reset, and the tray, the bar and
        // the dismissed set are cleared.
        if (currentTypes == 0) {
            mLastShownProblem = 0;
            dismissNotificationBar();
            return;
        } else if (!override) {
            if (currentTypes == (currentTypes & mNotificationBar.getDismissedProblemTypes())) {
                Trace.verbose("Will not reindicate dismissed problemType 0x%x.", currentTypes);
                return;
            } else if (currentTypes == mLastShownProblem) {
                Trace.verbose("Will not reindicate already shown problemType 0x%x.", currentTypes);
                return;
            }
        }
        // Recorded before the same-type check below, so it is updated even when nothing new is
        // displayed.
        mLastShownProblem = currentTypes;

        // The notification carries the filtered bits, not the type it was created with.
        newNbNotification.getProblemNotification().setProblemType(currentTypes);

        // When the bar already shows this exact type, neither the tray nor the listener is
        // notified again.
        if (currentTypes == mNotificationBar.getCurrentlyShownProblemType()) {
            //the same problem type, do not show it
            return;
        } else {
            mNotificationBar.showNotification(newNbNotification, mState.getMedicViewState());
            // The tray entry is posted only when a problem configuration exists; the bar entry
            // above is shown either way.
            if (mProblemNbNotificationConfiguration != null) {
                final boolean hasLimitedUniteAccess = mProblemNbNotificationConfiguration
                        .hasLimitedUniteAccess();
                SystemTrayNotificationService.showProblemNotification(this, currentTypes,
                        hasLimitedUniteAccess,
                        mNotificationPriorityConfiguration.getPriorityForWarningNotification());
            }
            informMedicViewAboutProblem(hasNewProblem);
        }
    }

    /**
     * Tray problem entries are cleared even when the bar is gone. Resetting the dismissed set to 0
     * lets later problems be shown again.
     */
    private void dismissNotificationBar() {
        SystemTrayNotificationService.clearAllProblemNotifications(this);
        if (mNotificationBar == null) {
            return;
        }
        mNotificationBar.dismissNotificationOfClass(ProblemNbNotification.class);
        mNotificationBar.setDismissedProblems(0);
        informMedicViewAboutProblem(false);
    }

    /**
     * A registered listener takes precedence and receives mLastShownProblem. Without one, an
     * intent is sent to the host activity only when it is on top, and it carries the dismissed
     * problem types instead.
     */
    private void informMedicViewAboutProblem(final boolean isNewProblem) {
        if (mMedicOverlayListener != null) {
            Trace.verbose("Sending message to client informing about new problem status.");
            MedicOverlayListener medicOverlayListener = mMedicOverlayListener.get();
            if (null == medicOverlayListener) {
                return;
            }
            medicOverlayListener.onProblemTypesUpdated(mLastShownProblem, isNewProblem);
        } else if (isLauncherOnTopOfActivityStack()) {
            Trace.verbose("Sending intent to client informing about new problem status.");
            final Intent intent = new Intent("com.ralvenex.medicview.action.PROBLEM");
            intent.setClassName(mComponentPackage, mComponentClassActivity);
            intent.putExtra("com.ralvenex.medicview.ProblemType",
                    mNotificationBar.getDismissedProblemTypes());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intent);
        }
    }

    /**
     * Marks a full-screen conversation with this counterpart as open and clears the open paging,
     * as setMedicOverlayServiceState would.
     */
    public void setConversationState(final String counterpart) {
        mState.setMedicViewState(LauncherStates.States.FULL_SCREEN_CONVERSATION);
        mState.setUspPaging(null);
        mState.setCounterpart(counterpart);
    }

    /**
     * Static and synchronous. It reads at most the first row of the query. It returns null when no
     * row exists, when the cursor is null or when a MessageAccessException is caught, and the
     * finally block always closes the cursor.
     */
    public static UspPaging loadPaging(final Context context, final long uniqueIdToLoad) {
        Cursor cursor = null;

        try {
            UspPagingAccessor uspPagingAccessor = new UspPagingAccessor(
                    context.getContentResolver());
            cursor = uspPagingAccessor.read(new QueryOnePaging(uniqueIdToLoad, 0L));
            Trace.verbose("Load data for UspPaging with id %d", uniqueIdToLoad);
            UspPaging uspPaging = null;
            if (cursor != null) {
                Trace.verbose("Cursor count -> %d", cursor.getCount());
                if (cursor.moveToFirst()) {
                    uspPaging = uspPagingAccessor.createFromCursor(cursor);
                }
            }
            return uspPaging;
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed Query UspPaging.");
            Syslog.error("Failed to read message from message database.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Compares the package of the first running task's top activity with the configured component
     * package. A missing package or an empty task list counts as not on top.
     */
    protected boolean isLauncherOnTopOfActivityStack() {
        if (mComponentPackage == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);

        String runTopActivityPackageName;
        if (taskInfos == null || taskInfos.isEmpty()) {
            return false;
        } else {
            runTopActivityPackageName = taskInfos.get(0).topActivity.getPackageName();
        }
        return mComponentPackage.equals(runTopActivityPackageName);
    }

    /**
     * Returns the problem type the bar currently shows, or the dismissed types when none is shown.
     */
    public int getProblemType() {
        int problemType = mNotificationBar.getCurrentlyShownProblemType();
        return (problemType == 0)
                ? getDismissedProblemTypes() : problemType;
    }

    public UspPaging getPaging() {
        return mState.getUspPaging();
    }

    public String getCounterpartNumber() {
        return mState.getCounterpart();
    }

    /**
     * Null-safe: it returns 0 after onDestroy has cleared the bar.
     */
    int getDismissedProblemTypes() {
        return mNotificationBar == null ?
                0 : mNotificationBar.getDismissedProblemTypes();
    }

    /**
     * Only paging notifications are removed; problem notifications stay in the bar.
     */
    public void clearAllNotificationsExceptProblems() {
        if (mNotificationBar == null) {
            return;
        }
        mNotificationBar.dismissPagingNotification();
    }

    private void dumpViewHierarchy() {
        mNotificationBar.dumpViewHierarchy();
    }

    /**
     * Called by SystemTrayNotificationDismissTimer when the alarm timeout is reached, with the id
     * the timer was created with.
     */
    @Override
    public void dismissSystemTrayNotification(int notificationId) {
        SystemTrayNotificationService.dismissNotification(getApplicationContext(), notificationId);
    }

    /**
     * Only the first assignment takes effect while a bar exists. A bar can be set again only after
     * onDestroy has cleared the field.
     */
    void setNotificationBar(NotificationBar notificationBar) {
        if (mNotificationBar == null) {
            mNotificationBar = notificationBar;
        }
    }

    public AlertHandler getOverlayAndSystemTrayAlertHandler() {
        return mOverlayAndSystemTrayAlertHandler;
    }

    public DecoratedMessageMgr getDecoratedMessageMgr() {
        return mMessageMgrDecorator.getDecoratedService();
    }

    public void setMessageMgrStateListener(
            final ServiceStateListener<DecoratedMessageMgr> messageMgrServiceStateListener) {
        mMessageMgrDecorator.setDecoratedServiceStateListener(messageMgrServiceStateListener);
    }

    public void removeMessageMgrStateListener(
            ServiceStateListener<DecoratedMessageMgr> messageMgrServiceStateListener) {
        mMessageMgrDecorator.removeDecoratedServiceStateListener(messageMgrServiceStateListener);
    }

    public DecoratedPhoneCallMgr getDecoratedPhoneCallMgr() {
        return mPhoneCallMgrDecorator.getDecoratedService();
    }

    public void setPhoneCallMgrStateListener(
            final ServiceStateListener<DecoratedPhoneCallMgr> phoneCallMgrServiceStateListener) {
        mPhoneCallMgrDecorator.setDecoratedServiceStateListener(phoneCallMgrServiceStateListener);
    }

    public void removePhoneCallMgrStateListener(
            ServiceStateListener<DecoratedPhoneCallMgr> phoneCallMgrServiceStateListener) {
        mPhoneCallMgrDecorator.removeDecoratedServiceStateListener(phoneCallMgrServiceStateListener);
    }

    public void registerUspMessageContentChangeHandler(
            final UspMessageContentChangeHandler uspMessageContentChangeHandler) {
        mUspMessagesContentObserver.registerContentChangeHandler(uspMessageContentChangeHandler);
    }

    public void unregisterUspMessageContentChangeHandler(
            final UspMessageContentChangeHandler uspMessageContentChangeHandler) {
        mUspMessagesContentObserver.unregisterContentChangeHandler(uspMessageContentChangeHandler);
    }

    /**
     * Delegates to the tray manager, which decides which unprocessed notifications to repost.
     */
    public void restoreSystemTrayUnprocessedNotificationsIfNeeded() {
        mSystemTrayNotificationsManager.restoreUnprocessedNotifications();
    }

    /**
     * Clears both the tray entries for unprocessed messages and the bar's paging notification; the
     * bar must exist.
     */
    public void dismissUnprocessedNotifications() {
        mSystemTrayNotificationsManager.dismissUnprocessedNotifications();
        mNotificationBar.dismissPagingNotification();
    }

    /**
     * Read on every tray post for alerts and call setups, so a configuration change applies to the
     * next notification.
     */
    private boolean isAllowedToActFromLockScreen() {
        return mAllowedToActConfiguration.isAllowedToAct();
    }

    /**
     * Overridden by subclasses whose activity can show over the lock screen. The overlay flags,
     * calculateOverlayState and isNotificationNeeded all depend on it.
     */
    protected boolean isActivityOverLockScreen() {
        return false;
    }

    protected boolean isScreenLocked() {
        return KeyguardManagerUtils.isScreenLocked(this);
    }

    protected AsyncOnePagingLoader getAsyncPagingLoader() {
        return mAsyncPagingLoader;
    }

    private void cancelTimerForAlert(UspPaging uspPaging, long uid) {
        // With a paging, the match is by axess id. Without one (a deleted message), the match is
        // by unique id. Every match is removed and its timer cancelled.
        AlertViewShowProgress alertViewShowProgress = null;
        Iterator<Map.Entry<UspPaging, AlertViewShowProgress>> iterator = mAlertTimer
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UspPaging, AlertViewShowProgress> pair = iterator.next();

            final UspPaging paging = pair.getKey();
            if (uspPaging != null) {
                if (paging.getAxessId() == uspPaging.getAxessId()) {
                    alertViewShowProgress = pair.getValue();
                    alertViewShowProgress.cancelTimer();
                    iterator.remove();
                }
            } else if (paging.getUniqueId() == uid) {
                alertViewShowProgress = pair.getValue();
                alertViewShowProgress.cancelTimer();
                iterator.remove();
            }
        }
        // Request state 3 is set only when at least one timer was cancelled and a paging was
        // given. A deleted message has no paging whose state could be set.
        if (alertViewShowProgress != null) {
            if (uspPaging != null) {
                uspPaging.setRequestState(3);
            }
        }
    }

    /**
     * Reposts the tray alert directly so that a changed request state becomes visible, without
     * consulting isNotificationNeeded.
     */
    private void refreshNotificationForAlert(UspPaging uspPaging) {
        SystemTrayNotificationService.showAlertNotification(getApplicationContext(), uspPaging,
                mNotificationPriorityConfiguration.getPriorityForAlertNotification(),
                isAllowedToActFromLockScreen());
    }
}
