/*
 * Shows one conversation with a single counterpart inside a ConversationFragment and routes the
 * fragment's send, resend, delete, forward and mark-as-read actions to the message manager and
 * alert handler taken from the bound MedicOverlayService. Intents built by start carry a nested
 * bundle with the counterpart and an optional forwarded body; showConversationFragment reads it on
 * creation and on each new intent, reusing the fragment when the number matches and replacing it
 * otherwise. A send keeps the outgoing Conversation in mPendingUspPaging until the delivery
 * callback reports a unique id, when it is added to the fragment on the UI thread; later delivery
 * statuses reload the fragment's data. The service-derived fields exist only between connect and
 * disconnect, so onSendMessage, onDeleteMessage and the mark-as-read methods return early while
 * they are null.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagemgr.IMessageMgrChangeReadStatusCallback;
import com.ralvenex.messagemgr.IMessageMgrDeliveryStatusCallback;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.fragments.ConversationFragment;
import com.ralvenex.messagingview.interfaces.IDisplayNameUpdater;
import com.ralvenex.messagingview.interfaces.OnConversationActionListener;
import com.ralvenex.messagingview.interfaces.OnConversationItemClickListener;
import com.ralvenex.messagingview.interfaces.OnCounterpartInfoLoadListener;
import com.ralvenex.messagingview.interfaces.OnMarkPagingsAsReadListener;
import com.ralvenex.messagingview.interfaces.OnShowDialogListener;
import com.ralvenex.messagingview.servicedecorator.DecoratedMessageMgr;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.messagingview.utils.AlertHandler;
import com.ralvenex.messagingview.utils.CounterpartInfoLoadTask;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.activities.base.SingleInstanceActivity;
import com.ralvenex.unite.axess.activities.helpers.ActiveContactSearchInitializer;
import com.ralvenex.unite.axess.activities.helpers.DisplayNameUpdater;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.nm.AxessNotificationHandler;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity that is responsible for drawing conversation window.
 */
public class ConversationActivity extends SingleInstanceActivity
        implements OnConversationActionListener, OnConversationItemClickListener, OnMarkPagingsAsReadListener,
        OnShowDialogListener, OnCounterpartInfoLoadListener {
    /**
     * Log tag.
     */
    final static String LOG_TAG = ConversationActivity.class.getName();

    /**
     * Only intents with this action are accepted by showConversationFragment; any other action
     * makes the activity finish.
     */
    private static final String ACTION_OPEN_CONVERSATION = "com.ralvenex.medicview.action.OPEN_CONVERSATION";

    /**
     * Key of the Bundle extra that wraps the counterpart and body keys below;
     * showConversationFragment reads those keys from this nested bundle, not from the intent's
     * top-level extras.
     */
    private static final String EXTRA_BUNDLE = "com.ralvenex.medicview.Bundle";
    private static final String EXTRA_COUNTERPART = "com.ralvenex.medicview.Counterpart";
    private static final String EXTRA_MESSAGE_BODY = "com.ralvenex.medicview.MessageBody";

    /**
     * Written into both the receiver and the sender field of every outgoing paging built in
     * onSendMessage.
     */
    private static final long DUMMY_ADDR = 10L;

    /**
     * Built on the first registration and then kept, so the same delegate object is registered in
     * onResume and unregistered in onPause.
     */
    private AlertDialogDelegate mAlertDialogDelegate;
    private DecoratedMessageMgr mDecoratedMessageMgr;
    private AlertHandler mConversationActivityAlertHandler;
    private ConversationActivityDeliveryStatusCallback mDeliveryStatusCallback;
    /**
     * Outgoing message waiting for onUniqueIdAssigned; only one is held, so a second send before
     * the id arrives replaces the first.
     */
    private Conversation mPendingUspPaging;
    private ConversationActivityReadStatusCallback mChangeReadStatusCallback;
    /**
     * Non-null while a counterpart lookup runs; loadCounterpartDataIfNecessary will not start
     * another, and the completed and cancelled callbacks clear it.
     */
    private CounterpartInfoLoadTask mCounterpartInfoLoadTask;
    /**
     * Counterpart of the shown conversation, set from the start intent and replaced when a lookup
     * finishes.
     */
    private Counterpart mCounterpart;
    private IDisplayNameUpdater mDisplayNameFromAndroidContactsUpdater;
    private LockscreenRunner mLockscreenRunner;

    /**
     * Starts conversation activity.
     *
     * @param context activity context.
     * @param counterpart counterpart.
     * @param body message body.
     */
    public static void start(Context context, Counterpart counterpart, String body) {
        // The action must equal ACTION_OPEN_CONVERSATION or showConversationFragment finishes the
        // activity; NEW_TASK lets callers pass a non-activity context such as the application
        // context.
        Intent intent = new Intent(ACTION_OPEN_CONVERSATION);
        intent.setClass(context, ConversationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COUNTERPART, counterpart);
        bundle.putString(EXTRA_MESSAGE_BODY, body);

        // Counterpart and body travel inside one nested bundle under EXTRA_BUNDLE, which is what
        // showConversationFragment unpacks.
        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Trace.verbose("%s: onNewIntent", LOG_TAG);
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the latest request, and the new intent may switch
        // the shown counterpart.
        setIntent(intent);
        showConversationFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.verbose("%s: onCreate", LOG_TAG);
        super.onCreate(savedInstanceState);

        // When finishOnNullCredentials returns true none of the fields below are set up.
        if (finishOnNullCredentials()) {
            return;
        }

        setContentView(R.layout.activity_single_fragment);

        // Created once and reused for every send, so all delivery reports reach this activity
        // through the same weakly held callback.
        mDeliveryStatusCallback = new ConversationActivityDeliveryStatusCallback(this);
        mDisplayNameFromAndroidContactsUpdater = new DisplayNameUpdater();

        // Reads counterpart and body from the launching intent; this may finish the activity if
        // either the action or the counterpart is invalid.
        showConversationFragment(getIntent());
        mLockscreenRunner = new ActivityLockscreenRunner(this);
        mLockscreenRunner.runConditonally();
    }

    @Override
    protected void onResume() {
        Trace.verbose("%s: onResume", LOG_TAG);
        super.onResume();

        // Marks state 5 as active on the overlay service with the current counterpart's number; 5
        // is the one state listed in getOwnedStates.
        setMedicOverlayServiceState(5, null, mCounterpart.getPhoneNumber());
        // Re-registers the alert delegate removed in onPause; it does nothing until the service
        // has connected.
        registerAlertHandlerDelegate();
        mLockscreenRunner.runConditonally();
    }

    @Override
    protected void onPause() {
        Trace.verbose("%s: onPause", LOG_TAG);

        // The handler is null before the service connects and after it disconnects, so there may
        // be nothing to unregister.
        if (mConversationActivityAlertHandler != null) {
            mConversationActivityAlertHandler.unregisterDelegate(mAlertDialogDelegate);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Trace.verbose("%s: onDestroy", LOG_TAG);

        // Stops any counterpart lookup still in progress when the activity goes away.
        if (mCounterpartInfoLoadTask != null) {
            mCounterpartInfoLoadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onMedicOverlayServiceConnected(MedicOverlayService medicOverlayService) {
        Trace.verbose("%s: onMedicOverlayServiceConnected", LOG_TAG);

        // Both managers come from the service, so they are only usable between connect and
        // disconnect.
        mDecoratedMessageMgr = medicOverlayService.getDecoratedMessageMgr();

        DecoratedPhoneCallMgr decoratedPhoneCallMgr = medicOverlayService.getDecoratedPhoneCallMgr();
        // A new handler is built for each connection; registering the delegate here covers a
        // connection that completes after onResume has already run.
        mConversationActivityAlertHandler = new AlertHandler(getApplicationContext(), mDecoratedMessageMgr,
                decoratedPhoneCallMgr, new AxessNotificationHandler(getApplicationContext()));

        registerAlertHandlerDelegate();
        registerMessageMgrChangeReadStatusCallback();
    }

    @Override
    protected void onMedicOverlayServiceDisconnecting(MedicOverlayService medicOverlayService) {
        Trace.verbose("%s: onMedicOverlayServiceDisconnecting", LOG_TAG);
        super.onMedicOverlayServiceDisconnecting(medicOverlayService);

        mDecoratedMessageMgr = null;
        // The read-status callback is detached while the handler is still reachable, just before
        // its reference is dropped.
        mConversationActivityAlertHandler.removeMessageMgrChangeReadStatusCallback(mChangeReadStatusCallback);
        mConversationActivityAlertHandler = null;
    }

    @Override
    protected void onMedicOverlayServiceDisconnected() {
        Trace.verbose("%s: onMedicOverlayServiceDisconnected", LOG_TAG);
        // Clears the same references as the disconnecting step; the read-status callback is not
        // detached here.
        mDecoratedMessageMgr = null;
        mConversationActivityAlertHandler = null;
    }

    @Override
    protected Set<Integer> getOwnedStates() {
        Set<Integer> ownedStates = new HashSet<>();
        ownedStates.add(5);
        return ownedStates;
    }

    @Override
    public void onConversationState(UspPaging uspPaging) {
    }

    @Override
    public void onCloseButtonClick() {
        // Closing the conversation finishes the whole activity, which hosts only this fragment.
        finish();
    }

    @Override
    public void onSendMessage(String counterpart, String body) {
        Trace.verbose("onSendMessage, counterpart -> %s, body -> %s", counterpart, body);

        // Without a connected message manager the message is dropped with no toast.
        if (mDecoratedMessageMgr == null) {
            return;
        }

        // Prepare our paging for outgoing message.
        mPendingUspPaging = new Conversation();
        // Any setter may throw UniteFormatException; then the pending paging is cleared and a
        // request_not_sent toast is shown instead of sending.
        try {
            mPendingUspPaging.setBody(body);
            mPendingUspPaging.setCounterpart(counterpart);
            // Outgoing messages are stored as already read.
            mPendingUspPaging.setIsRead(true);
            mPendingUspPaging.setReceiver(DUMMY_ADDR);
            mPendingUspPaging.setSender(DUMMY_ADDR);

            // Send it and adjust its status when callback is received.
            mDecoratedMessageMgr.sendPaging(counterpart, mPendingUspPaging, mDeliveryStatusCallback);
        } catch (UniteFormatException e) {
            Trace.error("%s: Failed to set data in outgoing paging: %s", LOG_TAG, e.getMessage());
            mPendingUspPaging = null;
            Toast.makeText(this, R.string.request_not_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResend(UspPaging uspPaging) {
        // Resending builds a new paging from the old counterpart and body instead of reusing the
        // given object.
        onSendMessage(uspPaging.getCounterpart(), uspPaging.getBody());
    }

    @Override
    public void onDeleteMessage(UspPaging uspPaging) {
        if (mDecoratedMessageMgr == null) {
            Trace.error("%s: onDeleteMessage - decorated message manager was null.", LOG_TAG);
            return;
        }

        // Deletion needs both the unique id and the counterpart of the paging.
        mDecoratedMessageMgr.deleteOneMessage(uspPaging.getUniqueId(), uspPaging.getCounterpart());
    }

    @Override
    public void onForwardMessageBodyAsConversationMessage(UspPaging uspPaging) {
        // Starts this activity again with an empty Counterpart and the body as forwarded text;
        // showConversationFragment then compares the numbers and, when they differ, replaces the
        // fragment carrying its draft over.
        start(this, new Counterpart(), uspPaging.getBody());
    }

    @Override
    public void onMarkPagingsAsRead(List<UspPaging> uspPagings) {
        // Marking read goes through the alert handler, which exists only while the service is
        // connected.
        if (mConversationActivityAlertHandler == null) {
            Trace.error("%s: onMarkPagingsAsRead - cant mark pagings as read because alert handler is null. ",
                    LOG_TAG);
            return;
        }
        mConversationActivityAlertHandler.onMarkPagingsAsRead(uspPagings);
    }

    @Override
    public void onMarkPagingAsRead(UspPaging uspPaging) {
        if (mConversationActivityAlertHandler == null) {
            Trace.error("%s: onMarkPagingAsRead - cant mark paging as read because alert handler is null. ",
                    LOG_TAG);
            return;
        }
        mConversationActivityAlertHandler.onMarkPagingAsRead(uspPaging);
    }

    @Override
    public void onDialogShown(View callerView) {

        MedicOverlayService medicOverlayService = getMedicOverlayService();
        if (medicOverlayService == null || callerView == null) {
            Trace.warning(
                    "%s: onDialogShown. Cant process dialog visibility event. MedicOverlayService is null -> %b, " +
                            "DialogRootView is null -> %b", LOG_TAG, (medicOverlayService == null),
                    (callerView == null));
            return;

        }
    }

    @Override
    public void onCounterpartInfoLoadCompleted() {
        // Clearing the task reference lets the next loadCounterpartDataIfNecessary start a fresh
        // lookup.
        mCounterpartInfoLoadTask = null;
    }

    @Override
    public void onCounterpartInfoLoadCancelled() {
        mCounterpartInfoLoadTask = null;
    }

    @Override
    public void onCounterpartLoaded(Counterpart counterpart) {
        Trace.verbose("%s: onCounterpartLoaded", LOG_TAG);
        // The loaded counterpart replaces the current one even when the fragment is absent, so
        // later overlay-state updates use its number.
        this.mCounterpart = counterpart;
        ConversationFragment conversationFragment = findConversationFragment();
        if (conversationFragment == null) {
            Trace.warning("%s: onCounterpartLoaded - can't update conversation fragment with counterpart info. " +
                    "Fragment is absent.", LOG_TAG);
            return;
        }
        conversationFragment.updateCounterpart(mCounterpart);
    }

    /**
     * This method is a callback for {@link IMessageMgrDeliveryStatusCallback} and {@see
     * ConversationActivityDeliveryStatusCallback}.
     *
     * @param deliveryStatus delivery status.
     */
    void onDeliveryStatusUpdate(int deliveryStatus) {
        // Statuses 0 and 100 (logged as NOT_SET and RETRYING) only log; 200 and every other value
        // reload the fragment, so for example 300 is logged as "FAILURE: 300" and still refreshes
        // the list.
        switch (deliveryStatus) {
            case 0:
                Trace.verbose("NOT_SET");
                break;

            case 100:
                Trace.verbose("RETRYING");
                break;

            case 200:
                Trace.verbose("DELIVERED");
                reloadPagings();
                break;

            default:
                Trace.verbose("FAILURE: %d", deliveryStatus);
                reloadPagings();
                break;
        }
    }

    /**
     * This method is a callback for {@link IMessageMgrDeliveryStatusCallback#onUniqueIdAssigned(long)} and {@see
     * ConversationActivityDeliveryStatusCallback}.
     */
    void handleOnUniqueIdAssigned() {
        // Need to add paging to fragment. The instance should not be null for it to work
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the binder callback arrives on another thread; the
                // pending paging is added and then cleared, so it is added only once.
                addPagingToConversationDialogFragment(mPendingUspPaging);
                mPendingUspPaging = null;
            }
        });
    }

    private void registerAlertHandlerDelegate() {
        // Without a handler there is nothing to register with; onMedicOverlayServiceConnected
        // calls this again once one exists.
        if (mConversationActivityAlertHandler == null) {
            return;
        }

        // The delegate is created lazily and kept, so every pause and resume cycle registers the
        // same object.
        if (mAlertDialogDelegate == null) {
            mAlertDialogDelegate = new AlertDialogDelegate(this, getSupportFragmentManager(),
                    mConversationActivityAlertHandler);
        }
        mConversationActivityAlertHandler.registerDelegate(mAlertDialogDelegate);
    }

    private void registerMessageMgrChangeReadStatusCallback() {
        // Created once; the alert handler must already be set, as it is when this runs from
        // onMedicOverlayServiceConnected.
        if (mChangeReadStatusCallback == null) {
            mChangeReadStatusCallback = new ConversationActivityReadStatusCallback(this);
        }
        mConversationActivityAlertHandler.setMessageMgrChangeReadStatusCallback(mChangeReadStatusCallback);
    }

    /**
     * Add one Chat bubble to the Conversation Dialog.
     */
    private void addPagingToConversationDialogFragment(UspPaging uspPaging) {
        Trace.verbose("%s: addPagingToConversationDialogFragment", LOG_TAG);

        ConversationFragment conversationFragment = findConversationFragment();
        if (conversationFragment == null) {
            Trace.warning("%s: Conversation fragment was null.", LOG_TAG);
            return;
        }

        conversationFragment.addPaging(uspPaging);

        // When the paging names a counterpart, the overlay state is refreshed and a lookup is
        // started if that number differs from the current counterpart or the name is missing.
        if (uspPaging != null && uspPaging.hasCounterpart()) {
            setMedicOverlayServiceState(5, null, mCounterpart.getPhoneNumber());
            loadCounterpartDataIfNecessary(uspPaging.getCounterpart());
            conversationFragment.updateCounterpart(mCounterpart);
        }
    }

    private void reloadPagings() {
        ConversationFragment conversationFragment = findConversationFragment();
        // Reload only when the fragment is both found by its tag and attached.
        if (conversationFragment == null || !conversationFragment.isAdded()) {
            return;
        }
        conversationFragment.reloadData();
    }

    private void loadCounterpartDataIfNecessary(String number) {
        Trace.verbose("%s: loadCounterpartDataIfNecessary", LOG_TAG);
        // An empty or null number never starts a lookup.
        if (TextUtils.isEmpty(number)) {
            Trace.warning("%s: Tried to load counterpart using empty number.", LOG_TAG);
            return;
        }

        // Load the display name of the counterpart if necessary.
        if (mCounterpart == null || !TextUtils.equals(mCounterpart.getPhoneNumber(), number) ||
                mCounterpart.getName() == null) {

            Trace.verbose("%s: Loading counterpart data is necessary.", LOG_TAG);
            // A lookup is needed when there is no counterpart, the number differs, or the name is
            // null; only one runs at a time, so a request while one is pending is dropped even for
            // a different number.
            if (mCounterpartInfoLoadTask != null) {
                Trace.verbose("%s: Counterpart data loading task is already exists.", LOG_TAG);
                return;
            }

            // The task reports back through onCounterpartLoaded and the completed or cancelled
            // callbacks, since this activity is passed as its listener.
            mCounterpartInfoLoadTask = CounterpartInfoLoadTask.createAndExecute(getApplicationContext(),
                    mDisplayNameFromAndroidContactsUpdater, this, number);
        }
    }

    private void showConversationFragment(Intent intent) {
        Trace.verbose("%s: showConversationFragment", LOG_TAG);
        String action = intent.getAction();

        if (!ACTION_OPEN_CONVERSATION.equals(action)) {
            Trace.error(
                    "%s: Tried to show ConversationActivity with wrong action. One has use ConversationActivity#start" +
                            " or AlertActivity#createStartIntent to start AlertActivity.", LOG_TAG);
            finish();
            return;
        }

        // The extras come from the nested bundle written by start.
        Bundle args = intent.getBundleExtra(EXTRA_BUNDLE);
        mCounterpart = args.getParcelable(EXTRA_COUNTERPART);
        // A missing counterpart ends the activity, because every later step needs its phone
        // number.
        if (mCounterpart == null) {
            Trace.error("%s: Tried to open conversation with null counterpart. Finishing activity.", LOG_TAG);
            finish();
            return;
        }

        String body = args.getString(EXTRA_MESSAGE_BODY);
        ConversationFragment conversationFragment = findConversationFragment();
        String counterpartNumber = mCounterpart.getPhoneNumber();
        // Same number as the shown fragment: only its counterpart data is refreshed and the
        // fragment is kept, so this intent's body is not applied.
        if (conversationFragment != null && conversationFragment.getCounterpartNumber().equals(counterpartNumber)) {
            conversationFragment.updateCounterpart(mCounterpart);
            return;
        }
        // When switching counterparts, the draft typed in the old fragment carries into the new
        // one; with no fragment it starts empty.
        String draftMessage = "";
        if (conversationFragment != null) {
            draftMessage = conversationFragment.getDraftMessage();
        }
        conversationFragment = ConversationFragment.newInstance(mCounterpart, new ActiveContactSearchInitializer(),
                draftMessage);

        conversationFragment.setForwardMessageText(body);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag must match the one in findConversationFragment, which is how every later call
        // locates this fragment.
        transaction.replace(R.id.content, conversationFragment,
                "com.ralvenex.messagingview.fragments.ConversationFragment");
        transaction.commit();

        // The name lookup starts after the fragment is queued, and its result reaches the fragment
        // through onCounterpartLoaded.
        loadCounterpartDataIfNecessary(counterpartNumber);
    }

    private ConversationFragment findConversationFragment() {
        return (ConversationFragment) getSupportFragmentManager()
                .findFragmentByTag("com.ralvenex.messagingview.fragments.ConversationFragment");
    }

    /**
     * Binder callback for outgoing sends; it holds the activity weakly so a pending send does not
     * keep it alive, and calls after it is collected are only logged.
     */
    private static class ConversationActivityDeliveryStatusCallback extends IMessageMgrDeliveryStatusCallback.Stub {
        private WeakReference<ConversationActivity> mConversationActivityWeakReference;

        ConversationActivityDeliveryStatusCallback(ConversationActivity activity) {
            mConversationActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onDeliveryStatus(final int deliveryStatus, int resultCode) throws RemoteException {
            final ConversationActivity conversationActivity = mConversationActivityWeakReference.get();
            if (conversationActivity != null) {
                Trace.verbose("%s: onDeliveryStatus", LOG_TAG);
                // The status is moved to the UI thread before any fragment is touched; resultCode
                // is not used.
                conversationActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        conversationActivity.onDeliveryStatusUpdate(deliveryStatus);
                    }
                });
            } else {
                Log.d(LOG_TAG, "onDeliveryStatus: activity is already destroyed");
            }
        }

        @Override
        public void onUniqueIdAssigned(long uniqueId) throws RemoteException {
            ConversationActivity conversationActivity = mConversationActivityWeakReference.get();
            if (conversationActivity != null) {
                Trace.verbose("%s: onUniqueIdAssigned -> %d", LOG_TAG, uniqueId);
                // handleOnUniqueIdAssigned switches to the UI thread itself; the id value is only
                // logged.
                conversationActivity.handleOnUniqueIdAssigned();
            } else {
                Log.d(LOG_TAG, "onUniqueIdAssigned: activity is already destroyed");
            }
        }
    }

    /**
     * Read-status callback set on the alert handler; while the activity is still reachable it
     * refreshes conversation notifications through MedicViewIntents.
     */
    private static class ConversationActivityReadStatusCallback extends IMessageMgrChangeReadStatusCallback.Stub {
        private WeakReference<ConversationActivity> mConversationActivityWeakReference;

        ConversationActivityReadStatusCallback(ConversationActivity activity) {
            mConversationActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onChangeReadStatus() throws RemoteException {
            ConversationActivity conversationActivity = mConversationActivityWeakReference.get();
            if (conversationActivity != null) {
                Trace.verbose("%s: onChangeReadStatus", LOG_TAG);
                MedicViewIntents.updateConversationNotifications(conversationActivity);
            } else {
                Log.d(LOG_TAG, "onChangeReadStatus: activity is already destroyed");
            }
        }
    }
}
