/*
 * Shows one alert (a paging) in a single fragment, taking the paging and display flags from the
 * launching intent's extras. Once the medic overlay service connects, the paging is reloaded by
 * id, a fresh AlertHandler is built, and dialog and close delegates plus a content change handler
 * are registered. User actions from the fragment and dialogs go to that handler; responses that
 * must wait for the network run inside an AlertViewShowProgress timer, which marks the item as in
 * progress (state 1) and reverts it on expiry. Database change notifications reload the paging
 * through UspLoader, and the activity finishes once the paging counts as processed or is deleted.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.contentobservers.UspMessageContentChangeHandler;
import com.ralvenex.messagingview.fragments.AlertFragment;
import com.ralvenex.messagingview.interfaces.IImageDownloader;
import com.ralvenex.messagingview.interfaces.ImageDownloadDependencyProvider;
import com.ralvenex.messagingview.interfaces.OnAlertFragmentActionListener;
import com.ralvenex.messagingview.interfaces.OnConfirmationListener;
import com.ralvenex.messagingview.interfaces.OnMarkPagingsAsReadListener;
import com.ralvenex.messagingview.interfaces.OnMenuItemActionListener;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.interfaces.OnShowDialogListener;
import com.ralvenex.messagingview.interfaces.UspLoaderListener;
import com.ralvenex.messagingview.servicedecorator.DecoratedMessageMgr;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.messagingview.utils.AlertHandler;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.messagingview.views.AlertViewShowProgress;
import com.ralvenex.messagingview.views.CallSetupView;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.activities.base.SingleInstanceActivity;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.axess.views.utils.AxessImageDownloader;
import com.ralvenex.unite.nm.AxessNotificationHandler;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.zenvovo.imda.sdk.notifications.MdaCriticalAlarmActivityDelegate;
import com.zenvovo.imda.sdk.utils.ActivityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlertActivity extends SingleInstanceActivity implements UspLoaderListener,
                                                                     OnAlertFragmentActionListener,
                                                                     OnOptionListener,
                                                                     OnConfirmationListener,
                                                                     OnMarkPagingsAsReadListener,
                                                                     OnMenuItemActionListener,
                                                                     ImageDownloadDependencyProvider,
                                                                     CallSetupView.OnCallSetupButtonClickListener,
                                                                     OnShowDialogListener {

    /**
     * Prefix passed to every Trace message in this class, including those in the inner handler.
     */
    static final String LOG_TAG = AlertActivity.class.getName();

    /**
     * Created in onCreate with this activity as listener; reloadPaging queues loads on it, and the
     * results arrive in onLoadedAlerts.
     */
    private UspLoader mUspLoader;
    /**
     * The alert on screen. It is set from intent extras, then replaced by the service's copy and
     * by loader results; when it is null at connection or load time the activity finishes.
     */
    private UspPaging mUspPaging;
    /**
     * Built anew on each service connection and cleared on disconnect, which is why every action
     * method checks it for null before forwarding.
     */
    private AlertHandler mAlertActivityAlertHandler;
    /**
     * Handler owned by the overlay service; here it only carries the close delegate.
     */
    private AlertHandler mOverlayAndSystemTrayAlertHandler;
    private DecoratedMessageMgr mDecoratedMessageMgr;
    private DecoratedPhoneCallMgr mDecoratedPhoneCallMgr;
    /**
     * Created lazily once and reused; registered in onResume and on connection, unregistered in
     * onPause.
     */
    private AlertDialogDelegate mAlertDialogDelegate;
    private AlertActivityContentChangeHandler mAlertActivityContentChangeHandler;
    private LockscreenRunner mLockscreenRunner;
    /**
     * Created once with the paging shown at that moment, and registered on both handlers.
     */
    private CloseAlertActivityDelegate mCloseAlertActivityDelegate;
    private MdaCriticalAlarmActivityDelegate criticalAlarmDelegate;
    /**
     * Timer of the latest waiting request; updateAlertInFragment cancels it as soon as the shown
     * item's request state is no longer 1.
     */
    private AlertViewShowProgress mAlertViewShowProgress;

    /**
     * aButtonId is used both as the button passed to the handler and as the string resource shown
     * in the toast.
     */
    public void onClick(int aButtonId, UspCallSetup aUspCallSetup) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onClick - alert handler is null.", LOG_TAG);
            return;
        }

        // A call setup that expects a response waits behind the progress timer; other setups are
        // sent at once.
        if (aUspCallSetup.isCallResponseRequested()) {
            mAlertViewShowProgress = new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates() {
                // Marks the setup as in progress before sending, so the fragment shows the waiting
                // state while the handler acts.
                public void timerStarted() {
                    aUspCallSetup.setRequestState(1);
                    updateAlertInFragment(aUspCallSetup);
                    mAlertActivityAlertHandler.onClick(aButtonId, aUspCallSetup);
                    Toast.makeText(AlertActivity.this, getString(aButtonId), Toast.LENGTH_SHORT).show();
                }

                // On expiry the fragment is redrawn with the setup, which cancels the timer
                // through updateAlertInFragment when its state is not 1.
                public void timerExpired() {
                    if (mUspPaging != null) {
                        mUspPaging.setRequestState(0);
                    }
                    updateAlertInFragment(aUspCallSetup);
                }
            });
            mAlertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
        } else {
            updateAlertInFragment(aUspCallSetup);
            mAlertActivityAlertHandler.onClick(aButtonId, aUspCallSetup);
            Toast.makeText(this, getString(aButtonId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setIntent matters because showDialogIfNeeded and the critical alarm delegate read getIntent
     * later; the fragment is then replaced or updated for the new paging.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        showAlertFragment(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any field is set up, so criticalAlarmDelegate can stay null; finish and
        // onDestroy check for that.
        if (finishOnNullCredentials()) {
            return;
        }

        criticalAlarmDelegate = new MdaCriticalAlarmActivityDelegate(
                getApplicationContext()
        );

        setContentView(R.layout.activity_single_fragment);

        // The activity itself is the loader's listener, so load results come back to
        // onLoadedAlerts.
        mUspLoader = new UspLoader(this, this);

        // Reads the paging from the intent before the service connects; the service later replaces
        // it by id.
        showAlertFragment(getIntent());

        // Created here and run again on every resume.
        mLockscreenRunner = new ActivityLockscreenRunner(this);
        mLockscreenRunner.runConditonally();
    }

    @Override
    protected void onStart() {
        super.onStart();
        criticalAlarmDelegate.onStart(getIntent());
    }

    protected void onResume() {
        Trace.verbose("%s: onResume", LOG_TAG);
        super.onResume();
        // Passes the same state value this activity claims in getOwnedStates, together with the
        // current paging.
        setMedicOverlayServiceState(4, mUspPaging, null);

        // Both calls return early until the service has connected, so
        // onMedicOverlayServiceConnected repeats them; here they restore what onPause undid.
        registerAlertHandlerDelegate();
        showDialogIfNeeded();
        mLockscreenRunner.runConditonally();
    }

    /**
     * Removes the delegates so the handlers stop driving dialogs and closing while the activity is
     * paused; the null checks cover a disconnected service.
     */
    protected void onPause() {
        Trace.verbose("%s: onPause", LOG_TAG);
        if (mAlertActivityAlertHandler != null) {
            mAlertActivityAlertHandler.unregisterDelegate(mAlertDialogDelegate);
            mAlertActivityAlertHandler.unregisterDelegate(mCloseAlertActivityDelegate);
        }
        if (mOverlayAndSystemTrayAlertHandler != null) {
            mOverlayAndSystemTrayAlertHandler.unregisterDelegate(mCloseAlertActivityDelegate);
        }
        super.onPause();
    }

    @Override
    protected void onMedicOverlayServiceConnected(MedicOverlayService medicOverlayService) {
        Trace.verbose("%s: Medic overlay service connected.", LOG_TAG);

        if (mUspPaging == null) {
            Trace.verbose("%s: Alert was deleted while binding to medic overlay service.", LOG_TAG);
            finish();
            return;
        }

        mDecoratedMessageMgr = medicOverlayService.getDecoratedMessageMgr();
        mDecoratedPhoneCallMgr = medicOverlayService.getDecoratedPhoneCallMgr();

        // Replaces the intent's copy with the stored one so the fragment shows current data.
        mUspPaging = MedicOverlayService.loadPaging(this, mUspPaging.getUniqueId());

        if (mUspPaging == null) {
            Trace.verbose("%s: Alert was deleted while binding to medic overlay service.", LOG_TAG);
            finish();
            return;
        }

        // The handlers must exist before the next three calls, which each return early without
        // them.
        mAlertActivityAlertHandler = new AlertHandler(getApplicationContext(),
                                                      mDecoratedMessageMgr,
                                                      mDecoratedPhoneCallMgr,
                                                      new AxessNotificationHandler(getApplicationContext()));
        mOverlayAndSystemTrayAlertHandler = medicOverlayService.getOverlayAndSystemTrayAlertHandler();

        registerAlertHandlerDelegate();
        registerUspMessageContentChangeListener();
        showDialogIfNeeded();

        updateAlertInFragment(mUspPaging);
    }

    @Override
    protected void onMedicOverlayServiceDisconnecting(MedicOverlayService medicOverlayService) {
        Trace.verbose("%s: Medic overlay service disconnecting.", LOG_TAG);
        medicOverlayService.unregisterUspMessageContentChangeHandler(mAlertActivityContentChangeHandler);
    }

    @Override
    protected void onMedicOverlayServiceDisconnected() {
        Trace.verbose("%s: Medic overlay service disconnected.", LOG_TAG);
        mDecoratedMessageMgr = null;
        mDecoratedPhoneCallMgr = null;
        mAlertActivityAlertHandler = null;
        mOverlayAndSystemTrayAlertHandler = null;
    }

    @Override
    public void finish() {
        ActivityUtils.stopLockTask(this);
        if (criticalAlarmDelegate != null) {
            criticalAlarmDelegate.onFinish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (criticalAlarmDelegate != null) {
            criticalAlarmDelegate.onDestroy();
        }
    }

    @Override
    protected Set<Integer> getOwnedStates() {
        Set<Integer> ownedStates = new HashSet<>();
        ownedStates.add(4);
        return ownedStates;
    }

    @Override
    public IImageDownloader getImageDownloader() {
        return new AxessImageDownloader();
    }

    @Override
    public void onCloseAlert() {
        finish();
    }

    @Override
    public void onLoadedAlerts(Loader<List<UspPagingEntry>> loader, List<UspPagingEntry> pagingList) {
        Trace.verbose("%s: onLoadedAlerts callback received.", LOG_TAG);
        if (loader.getId() == 777 && pagingList != null && !pagingList.isEmpty()) {
            if (mUspPaging == null) {
                Trace.warning("%s: onLoadedAlerts: mUspPaging is null - abort and finish the activity", LOG_TAG);
                finish();
                return;
            }
            // Only the first entry is used, and only when its id matches the shown paging, so a
            // result for another paging leaves the screen unchanged.
            UspPagingEntry loadedPagingEntry = pagingList.get(0);
            if ((loadedPagingEntry != null) && (loadedPagingEntry.getId() == mUspPaging.getUniqueId())) {
                mUspPaging = loadedPagingEntry.getPaging();
                // A processed paging closes the activity; the isFinishing check avoids calling
                // finish a second time.
                if (MessagingUtils.isPagingProcessed(mUspPaging, null)) {
                    if (!isFinishing()) {
                        finish();
                    }
                    return;
                }
                updateAlertInFragment(mUspPaging);
            }
        }
    }

    @Override
    public void onAccepted(final UspConfirmation aUspConfirmation) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onAccepted - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertViewShowProgress = new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates() {
            // The confirmation is marked in progress and drawn before the accept is sent.
            public void timerStarted() {
                aUspConfirmation.setRequestState(1);
                updateAlertInFragment(aUspConfirmation);
                mAlertActivityAlertHandler.onAccepted(aUspConfirmation);
            }

            public void timerExpired() {
                if (mUspPaging != null) {
                    mUspPaging.setRequestState(0);
                }
                updateAlertInFragment(aUspConfirmation);
            }
        });
        mAlertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
    }

    @Override
    public void onRejected(final UspConfirmation aUspConfirmation) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onRejected - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertViewShowProgress = new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates() {
            public void timerStarted() {
                aUspConfirmation.setRequestState(1);
                updateAlertInFragment(aUspConfirmation);
                mAlertActivityAlertHandler.onRejected(aUspConfirmation);
            }

            public void timerExpired() {
                if (mUspPaging != null) {
                    mUspPaging.setRequestState(0);
                }
                updateAlertInFragment(aUspConfirmation);
            }
        });
        mAlertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
    }

    @Override
    public void onRefresh(UspPaging aUspPaging, long id) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onRefresh - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertActivityAlertHandler.onRefresh(aUspPaging, id);
    }

    @Override
    public void onMarkPagingsAsRead(List<UspPaging> aUspPagingList) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onMarkPagingsAsRead - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertActivityAlertHandler.onMarkPagingsAsRead(aUspPagingList);
    }

    @Override
    public void onMarkPagingAsRead(UspPaging aUspPaging) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onMarkPagingAsRead - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertActivityAlertHandler.onMarkPagingAsRead(aUspPaging);
    }

    @Override
    public void onDeleteMessage(UspPaging uspPaging) {
        if (mDecoratedMessageMgr == null) {
            Trace.error("%s: onDeleteMessage - decorated message manager is null.", LOG_TAG);
            return;
        }

        mDecoratedMessageMgr.deleteOneMessage(uspPaging.getUniqueId(), uspPaging.getCounterpart());
        if (mUspPaging == null || mUspPaging.getUniqueId() == uspPaging.getUniqueId()) {
            finish();
        }
    }

    @Override
    public void onForwardMessageBodyAsConversationMessage(UspPaging uspPaging) {
        ConversationActivity.start(this, new Counterpart(), uspPaging.getBody());
    }

    @Override
    public void onImOptionSelected(final UspIm aUspIm,
                                   final UspImOption aOption,
                                   final boolean isOverflow,
                                   boolean showAllOverflowOptions) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onImOptionSelected - alert handler is null.", LOG_TAG);
            return;
        }

        if ((aOption == null) || (!aOption.hasDataResponse()) || isOverflow || showAllOverflowOptions) {
            mAlertActivityAlertHandler.onImOptionSelected(aUspIm, aOption, isOverflow, showAllOverflowOptions);
        } else {
            mAlertViewShowProgress = new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates() {
                public void timerStarted() {
                    aUspIm.setRequestState(1);
                    updateAlertInFragment(aUspIm);
                    // Both flags are known to be false in this branch, so literals are passed.
                    mAlertActivityAlertHandler.onImOptionSelected(aUspIm, aOption, false, false);
                }

                public void timerExpired() {
                    // On expiry the IM itself is set back to state 0, which makes
                    // updateAlertInFragment cancel the timer.
                    aUspIm.setRequestState(0);
                    updateAlertInFragment(aUspIm);
                }
            });
            mAlertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
        }
    }

    @Override
    public void onPromptResponse(UspIm aUspIm, UspImOption aSelectedOption, String text) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onPromptResponse - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertActivityAlertHandler.onPromptResponse(aUspIm, aSelectedOption, text);
    }

    @Override
    public void onOverflow(UspIm aUspIm, UspImOption aSelectedOption) {
        if (mAlertActivityAlertHandler == null) {
            Trace.error("%s: onOverflow - alert handler is null.", LOG_TAG);
            return;
        }

        mAlertActivityAlertHandler.onOverflow(aUspIm, aSelectedOption);
    }

    @Override
    public void onDialogShown(View aDialogView) {
    }

    /**
     * Asynchronous: it only queues a load by id, and the result arrives in onLoadedAlerts.
     */
    void reloadPaging() {
        if (mUspPaging == null) {
            Trace.verbose("%s: reloadPaging. Will not reload paging because it was null.", LOG_TAG);
            return;
        }

        mUspLoader.enqueueOnePagingLoad(mUspPaging.getUniqueId());
    }

    private void showAlertFragment(Intent intent) {
        Trace.verbose("%s: showAlertFragment", LOG_TAG);
        Trace.verbose("%s: showAlertFragment", LOG_TAG);

        // Intents whose action is not one of the two accepted values close the activity.
        if (!isActionCorrect(intent.getAction())) {
            Trace.error("%s: Tried to show AlertActivity with wrong action. One has use AlertActivity#start or AlertActivity#createStartIntent to start AlertActivity.", LOG_TAG);
            finish();
            return;
        }

        Bundle extras = intent.getBundleExtra("com.ralvenex.medicview.activities.AlertActivity.extra.Bundle");
        boolean hideViews = false;
        // If the bundle is missing, mUspPaging keeps whatever value it already had.
        if (extras != null) {
            mUspPaging = extras.getParcelable("com.ralvenex.medicview.activities.AlertActivity.extra.UspPaging");
            hideViews = extras.getBoolean("com.ralvenex.medicview.extra.EXTRA_HIDE_VIEWS");
        }

        if (mUspPaging == null) {
            finish();
        } else {
            UspPaging currentUspPaging;
            AlertFragment alertFragment = findAlertFragment();

            if (alertFragment != null) {
                currentUspPaging = alertFragment.getCurrentUspPaging();
            } else {
                currentUspPaging = null;
            }

            // The fragment is replaced only when none exists or it shows a different paging id;
            // the same id is updated in place.
            if (currentUspPaging == null || mUspPaging.getUniqueId() != currentUspPaging.getUniqueId()) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                boolean isTestEnvironment = SettingsHelper.getIsTestEnvironment(sp);

                AlertFragment fragment = AlertFragment.newInstance(
                        mUspPaging,
                        isTestEnvironment,
                        hideViews,
                        intent.getBooleanExtra("hide_patient_data", false));

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content, fragment, "com.ralvenex.messagingview.fragments.AlertFragment");
                fragmentTransaction.commit();
                // Runs the commit now so that findAlertFragment can find the fragment immediately,
                // for example when the service connects.
                getSupportFragmentManager().executePendingTransactions();

            } else {
                alertFragment.updatePaging(mUspPaging);
            }
        }
    }

    /**
     * The action used by showDialogIfNeeded is accepted here alongside the plain open action.
     */
    private boolean isActionCorrect(String action) {
        return "com.ralvenex.medicview.activities.AlertActivity.OPEN_ALERT".equals(action)
               || "com.ralvenex.medicview.activities.AlertActivity.ACTION_DIALOG".equals(action);
    }

    /**
     * Called from both onResume and service connection; removing the dialog extras at the end
     * stops a later call from reopening the same dialog.
     */
    private void showDialogIfNeeded() {
        if (mAlertActivityAlertHandler == null) {
            Trace.warning("Dialog cannot be filled with data when this activity is not connected to the AlertHandler");
            return;
        }

        Intent intent = getIntent();
        if (!"com.ralvenex.medicview.activities.AlertActivity.ACTION_DIALOG".equals(intent.getAction())) {
            return;
        }

        // The IM, option and both flags are read from the intent and replayed as an option
        // selection through the handler.
        final UspIm openedImDialogImFromIntent = AlertActivityIntents.getOpenDialogImFrom(intent);
        final UspImOption openedImDialogSelectedOption = AlertActivityIntents.getOpenDialogImOptionFrom(intent);
        boolean showAllOverflowOptions = AlertActivityIntents.getShowAllOverflowOptionsFrom(intent);
        boolean isOverflow = AlertActivityIntents.getIsOverflowFrom(intent);

        mAlertActivityAlertHandler.onImOptionSelected(
                openedImDialogImFromIntent,
                openedImDialogSelectedOption,
                isOverflow,
                showAllOverflowOptions);

        AlertActivityIntents.removeDialogInfoExtras(intent);
    }

    /**
     * The handler is created once so disconnection can unregister the same instance.
     */
    private void registerUspMessageContentChangeListener() {
        MedicOverlayService medicOverlayService = getMedicOverlayService();
        if (medicOverlayService == null)
            return;
        if (mAlertActivityContentChangeHandler == null) {
            mAlertActivityContentChangeHandler = new AlertActivityContentChangeHandler();
        }
        medicOverlayService.registerUspMessageContentChangeHandler(mAlertActivityContentChangeHandler);
    }

    private void registerAlertHandlerDelegate() {
        // Needs both handlers, since the close delegate is registered on each.
        if (mAlertActivityAlertHandler == null || mOverlayAndSystemTrayAlertHandler == null)
            return;
        if (mAlertDialogDelegate == null) {
            mAlertDialogDelegate = new AlertDialogDelegate(this,
                                                           getSupportFragmentManager(),
                                                           mAlertActivityAlertHandler);
        }
        if (mCloseAlertActivityDelegate == null)
            mCloseAlertActivityDelegate = new CloseAlertActivityDelegate(this, mUspPaging);

        mAlertActivityAlertHandler.registerDelegate(mAlertDialogDelegate);
        mAlertActivityAlertHandler.registerDelegate(mCloseAlertActivityDelegate);
        mOverlayAndSystemTrayAlertHandler.registerDelegate(mCloseAlertActivityDelegate);
    }

    /**
     * Pushes the paging to the fragment, then cancels the timer unless the state is 1. Example:
     * timerStarted sets 1, so the timer keeps running; timerExpired sets 0, so it is cancelled.
     */
    private void updateAlertInFragment(UspPaging aUspPaging) {
        AlertFragment alertFragment = findAlertFragment();
        if (alertFragment == null) {
            Trace.warning("%s: Failed to update alert fragment paging. Fragment is absent.", LOG_TAG);
        } else {
            alertFragment.updatePaging(aUspPaging);
            if (aUspPaging.getRequestState() != 1) {
                if (mAlertViewShowProgress != null) {
                    mAlertViewShowProgress.cancelTimer();
                }
            }
        }
    }

    /**
     * Uses the tag given when the fragment is added in showAlertFragment.
     */
    private AlertFragment findAlertFragment() {
        return (AlertFragment)getSupportFragmentManager().findFragmentByTag("com.ralvenex.messagingview.fragments.AlertFragment");
    }

    /**
     * Turns database change notifications into reloads of the shown paging only.
     */
    private class AlertActivityContentChangeHandler implements UspMessageContentChangeHandler {

        @Override
        public void handleSingleMessageChanged(long id) {
            reloadPagingIfNecessary(id);
        }

        @Override
        public void handleMultipleMessagesChanged(long[] ids) {
            // Stops at the first matching id, since one reload refreshes the whole paging.
            for (long id : ids) {
                boolean isPagingReloaded = reloadPagingIfNecessary(id);
                if (isPagingReloaded) {
                    break;
                }
            }
        }

        @Override
        public void handleGeneralDatabaseUpdate() {
            reloadPaging();
        }

        /**
         * Returns true only when the id matches the shown paging; a NumberFormatException while
         * reading the id is logged and counts as no match.
         */
        private boolean reloadPagingIfNecessary(long id) {
            try {
                if (mUspPaging != null && id == mUspPaging.getUniqueId()) {
                    reloadPaging();
                    return true;
                }
            } catch (NumberFormatException numberFormatException) {
                Trace.warning("%s: Paging with wrong unique id was passed.", LOG_TAG);
            }
            return false;
        }
    }
}
