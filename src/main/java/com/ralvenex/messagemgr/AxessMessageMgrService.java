/*
 * Stores alert pagings and instant messages through an intent-driven Android service. The public
 * static helpers build explicit intents that carry an action and its extras, then pass them to
 * startService. handleUnrecognizedIntent later matches each action and calls a private handler,
 * which reads, writes or deletes rows through the database helper and then emits row-change
 * notifications. Changes that must reach the alert server go through PagingChangesListener, which
 * turns each callback into an AxessManagementListenableWorker request. Expired time-to-live
 * messages are deleted inside one batch, and unexpired ones get an alarm at their expiry time.
 */
package com.ralvenex.messagemgr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvenex.application.Trace;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;
import com.ralvenex.phonecallmgr.PhoneCallMgrService;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbException;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllPagingsWithTimeToLive;
import com.ralvenex.unite.sm.SupervisionManagementService;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * mDatabaseHelper, mConfiguration, mCallOptionHandler, mResponseList, mUniteService and
 * mPagingsChangesListener come from MessageMgrService. This subclass replaces mConfiguration from
 * getConfiguration when ACTION_GET_CONFIGURATION arrives.
 */
public class AxessMessageMgrService extends MessageMgrService implements PhoneCallMgrResolver {

    /**
     * An intent extra with the IM message included in the message.
     */
    public static final String INTENT_EXTRA_PAGING = "com.ralvenex.messagemgr.EXTRA_PAGING";

    /**
     * An intent extra with the IM message option included in the message.
     */
    public static final String INTENT_EXTRA_USP_OPTION = "com.ralvenex.messagemgr.EXTRA_USP_OPTION";

    private static final String TAG = "AxessMessageMgrService";

    /**
     * Holds the fully qualified name of this class, the same string that
     * AxessStateChangeAndAlarmReceiver.getComponentClassName returns.
     */
    static final String COMPONENT_CLASS = "com.ralvenex.messagemgr.AxessMessageMgrService";

    /**
     * A String that holds the extra containing the {@link UspPaging} object that has to be inserted or updated.
     */
    static final String EXTRA_PAGING_TO_INSERT = "com.ralvenex.messagemgr.USP_PAGING";

    /**
     * A String that holds the extra containing the long array that holds ids of Pagings that have to be deleted.
     */
    static final String EXTRA_PAGING_IDS_TO_DELETE = "com.ralvenex.messagemgr.action.PAGING_IDS";

    /**
     * Extra telling if a uri change has to be emited after this activity when insert or update paging.
     */
    static final String EXTRA_NOTIFY_ABOUT_CHANGE = "com.ralvenex.messagemgr.NOTIFY_ABOUT_CHANGE";

    /**
     * Delete all pagings indicator action.
     */
    static final String ACTION_DELETE_ALL_PAGINGS = "com.ralvenex.messagemgr.action.DELETE_ALL_PAGINGS";

    /**
     * Intent action used to delete Pagings from database.
     */
    static final String ACTION_DELETE_PAGINGS = "com.ralvenex.messagemgr.action.DELETE_PAGINGS";

    /**
     * Intent action used to insert Pagings into database.
     */
    static final String ACTION_INSERT_OR_UPDATE_PAGING = "com.ralvenex.messagemgr.action.INSERT_OR_UPDATE_PAGING";


    /**
     * Intent action used to update handled status into database.
     */
    static final String ACTION_UPDATE_HANDLED_STATUS = "com.ralvenex.messagemgr.action.UPDATE_HANDLED_STATUS";

    /**
     * Intent action used to clear the database.
     */
    static final String ACTION_CLEAR_DB = "com.ralvenex.messagemgr.action.CLEAR_DB";

    /**
     * Intent action used to trigger re-read of the Call action configuration data.
     */
    static final String ACTION_GET_CONFIGURATION = "com.ralvenex.messagemgr.action.GET_CONFIGURATION";

    /**
     * Action for intent used to notify that response was sent to other systems.
     */
    static final String ACTION_ON_USP_IM_RESP_SUCCESS = "com.ralvenex.messagemgr.action.ON_USP_IM_RESP_SUCCESS";

    /**
     * Serves both as the service action and as the action of the broadcast the service sends once
     * it handles that action. It is public so that outside receivers can filter on it.
     */
    public static final String ACTION_SYNC_FINISHED = "com.ralvenex.messagemgr.action.SYNC_FINISHED";


    /**
     * Receives changes in the <code>Paging</code> database table and synchronizes
     * changes to the Axess alert server.
     */
    private static final class PagingChangesListener implements IPagingsChangesListener {

        /**
         * Holds the application context that getConfiguration passes in. Every worker request made
         * by this listener is started with it.
         */
        private final Context mContext;

        private PagingChangesListener(Context aContext) {
            mContext = aContext;
        }

        /**
         * Forwards the paging and its conclude flag to the worker, with the last argument fixed at
         * false.
         */
        @Override
        public void onPagingUpdated(UspPaging aUspPaging, boolean aConcludeToRequested) {
            Log.d(TAG, "onPagingUpdated() called with: aUspPaging = [" + aUspPaging + "]");
            AxessManagementListenableWorker.requestUpdatePaging(mContext, aUspPaging, aConcludeToRequested, false);
        }

        /**
         * Forwards the acknowledged Im together with the option the user chose, with the last
         * argument fixed at false.
         */
        @Override
        public void onImPagingUpdated(UspIm aUspIm, UspImOption aSelectedOption) {
            Log.d(TAG, "onImPagingUpdated() called with: aUspPaging = [" + aUspIm + "]");
            AxessManagementListenableWorker.requestUpdateIMPagingAfterAcknowledgement(mContext, aUspIm, aSelectedOption, false);
        }

        /**
         * Only logs. No server request is made for a send request.
         */
        @Override
        public void onSendPagingRequested(UspPaging aUspPaging) {
            Log.d(TAG, "onSendPagingRequested() called with: aUspPaging = [" + aUspPaging + "]");
        }

        /**
         * The ids are Axess ids, not local row ids: onHandleCheckTimesToLive passes getAxessId
         * values here. The log reads aIdsToDelete.length, so the array must not be null.
         */
        @Override
        public void onPagingsDeleted(long[] aIdsToDelete) {
            Log.d(TAG, "onPagingsDeleted() called with: aIdsToDelete length = [" + aIdsToDelete.length + "]");
            AxessManagementListenableWorker.requestDeletePagings(mContext, aIdsToDelete);
        }

        /**
         * Only logs. Deleted conversation threads are not forwarded anywhere.
         */
        @Override
        public void onConversationsThreadsDeleted(List<String> aConversationsToDelete) {
            Log.d(TAG, "onConversationsThreadsDeleted() called with: aIdsToDelete = [" + aConversationsToDelete + "]");
        }

        @Override
        public void onResponseData(UspPaging aUspPaging, UspMessage aResponse) {
            // The log line dereferences both arguments, so neither may be null. No option is
            // forwarded because a plain paging response has none.
            Log.d(TAG, "onResponseData() called with: aUspPaging = [" + aUspPaging.getAxessId() + "], aResponse = [" + aResponse.getUspId() + "]");
            AxessManagementListenableWorker.requestResponseData(mContext, aUspPaging, null, aResponse);
        }

        @Override
        public void onResponseImOption(UspIm aUpdatedUspIm, UspImOption aSelectedOption, UspMessage aResponse) {
            Log.d(TAG, "onResponseImOption() called with: aUpdatedUspPaging = [" + aUpdatedUspIm + "], aSelectedOption = [" + aSelectedOption + "], aResponse = [" + aResponse + "]");
            // When the chosen option names a display layer, that layer is copied onto the Im
            // before forwarding, so the worker receives the updated layer. A null option skips the
            // copy.
            if (aSelectedOption != null && aSelectedOption.hasShowDisplayLayer()) {
                aUpdatedUspIm.setDisplayLayer(aSelectedOption.getShowDisplayLayer());
            }
            AxessManagementListenableWorker.requestResponseData(mContext, aUpdatedUspIm, aSelectedOption, aResponse);
        }
    }

    /**
     * Sets the notify flag to true, so the handler emits a row-change notification after writing.
     * silentInsertOrUpdate sends the same intent with the flag set to false.
     */
    public static void insertOrUpdate(Context aContext, UspPaging aUspPaging) {
        aContext.startService(createInsertOrUpdateIntent(aContext, aUspPaging, true));
    }

    public static void updateHandledStatus(Context aContext, UspPaging aUspPaging) {
        // Delegates to the private overload of the same name, which adds the notify flag as true.
        aContext.startService(updateHandledStatus(aContext, aUspPaging, true));
    }

    /**
     * The handler answers this action by sending a broadcast with the same action string.
     */
    public static void syncFinished(Context aContext) {
        aContext.startService(new Intent(aContext, AxessMessageMgrService.class)
                .setAction(ACTION_SYNC_FINISHED)
        );
    }

    public static void silentInsertOrUpdate(Context aContext, UspPaging aUspPaging) {
        aContext.startService(createInsertOrUpdateIntent(aContext, aUspPaging, false));
    }

    /**
     * Both insert helpers share this builder. A null context is rejected with a RuntimeException
     * before any intent is built. The paging travels as a Parcelable extra, which
     * handleUnrecognizedIntent reads back with getParcelableExtra.
     */
    private static Intent createInsertOrUpdateIntent(Context aContext, UspPaging aUspPaging, boolean aNotificationRequired) {
        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        return new Intent(aContext, com.ralvenex.messagemgr.AxessMessageMgrService.class)
                .setAction(ACTION_INSERT_OR_UPDATE_PAGING)
                .putExtra(EXTRA_PAGING_TO_INSERT, aUspPaging)
                .putExtra(EXTRA_NOTIFY_ABOUT_CHANGE, aNotificationRequired);
    }

    /**
     * Create and return service activation intent for updating the handled status of a UspPaging in the database.
     *
     * @param aContext          Application context used to create intent used to invoke the service action.
     * @param aNotificationRequired Flag indicating whether to notify for changed row.
     * @param aUspPaging        UspPaging whose handled status is updated.
     * @return Intent initialized for starting the intent service.
     */
    private static Intent updateHandledStatus(Context aContext, UspPaging aUspPaging, boolean aNotificationRequired) {
        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        // Reuses the EXTRA_PAGING_TO_INSERT key, so both actions read the paging from the same
        // extra.
        return new Intent(aContext, com.ralvenex.messagemgr.AxessMessageMgrService.class)
                .setAction(ACTION_UPDATE_HANDLED_STATUS)
                .putExtra(EXTRA_PAGING_TO_INSERT, aUspPaging)
                .putExtra(EXTRA_NOTIFY_ABOUT_CHANGE, aNotificationRequired);
    }


    /**
     * Delete the UspPagings specified by the unique ids passed in aPagingUniqueIds.
     *
     * @param aContext      The context used to call {@link Context#startService(Intent)} with.
     * @param aPagingUniqueIds An array with unique UspPaging ids to be deleted.
     */
    public static void deletePagings(Context aContext, long[] aPagingUniqueIds) {

        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        // The ids are local unique row ids. onHandleDeletePagings converts them to Axess ids for
        // the server request.
        Intent intent = new Intent(aContext, AxessMessageMgrService.class);
        intent.setAction(ACTION_DELETE_PAGINGS);
        intent.putExtra(EXTRA_PAGING_IDS_TO_DELETE, aPagingUniqueIds);
        aContext.startService(intent);
    }

    /**
     * Delete All UspPaging from local database and request their deletion on the server.
     *
     * @param aContext The context used to call {@link Context#startService(Intent)} with.
     */
    public static void deleteAllAlertsDueToDockEvent(Context aContext) {

        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        // No ids travel with this intent. The handler reads every paging id from the database when
        // it processes the intent, so rows added between the call and the handling are also
        // deleted.
        Intent intent = new Intent(aContext, AxessMessageMgrService.class);
        intent.setAction(ACTION_DELETE_ALL_PAGINGS);
        aContext.startService(intent);
    }

    /**
     * Clear the database.
     *
     * @param aContext The context used to call {@link Context#startService(Intent)} with.
     */
    public static void clearDb(Context aContext) {
        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        // The handler wipes the database and emits one whole-database change notification. Unlike
        // deleteAllAlertsDueToDockEvent, it makes no server deletion request.
        Intent intent = new Intent(aContext, AxessMessageMgrService.class);
        intent.setAction(ACTION_CLEAR_DB);
        aContext.startService(intent);
    }

    public static void resetConfigurationDueToIntentActionModification(Context aContext) {
        if (aContext == null) {
            throw new RuntimeException("Context missing in intent API call.");
        }

        // The handler rebuilds the configuration from shared preferences, which picks up a changed
        // phone action intent, and pushes it to the call option handler if one exists.
        Intent intent = new Intent(aContext, AxessMessageMgrService.class);
        intent.setAction(ACTION_GET_CONFIGURATION);
        aContext.startService(intent);
    }

    public static void onUspImUpdateSuccess(Context aContext,
                                            UspIm aUspIm,
                                            UspImOption aSelectedOptionToBeSent) {

        // Notify the service that the response was sent
        Intent intent = new Intent(aContext, com.ralvenex.messagemgr.AxessMessageMgrService.class);
        // The handler passes this Im and option to onHandleConcludeImOptionSelected with all three
        // boolean flags set to false.
        intent.setAction(ACTION_ON_USP_IM_RESP_SUCCESS);

        intent.putExtra(INTENT_EXTRA_PAGING, aUspIm);
        intent.putExtra(INTENT_EXTRA_USP_OPTION, aSelectedOptionToBeSent);

        aContext.startService(intent);
    }

    public static void onUspImDataResponseTriggered(Context aContext,
                                                    UspIm aUspIm,
                                                    UspImOption aSelectedOptionToBeSent) {

        // Sent to SupervisionManagementService, not to this service, as a notification-capability
        // intent.
        Intent intent = new Intent(aContext, SupervisionManagementService.class);
        intent.setAction("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION");

        intent.putExtra("type", Notification.Type.ALERT_RESPONSE_ACKNOWLEDGEMENT.getIndex());
        // Builds a one-field JSON object. An Axess id of 42 gives {"Id":42}. Locale.US keeps %d in
        // ASCII digits whatever the device's default locale is.
        intent.putExtra("message", String.format(Locale.US, "{\"%s\":%d}", "Id", aUspIm.getAxessId()));
        intent.putExtra("EXTRA_USP_TYPE", "imResponse");

        intent.putExtra(INTENT_EXTRA_PAGING, aUspIm);
        intent.putExtra(INTENT_EXTRA_USP_OPTION, aSelectedOptionToBeSent);

        aContext.startService(intent);
    }

    @Override
    protected MessageMgrConfiguration getConfiguration() {
        // Preferences are read again on each call, so a rebuilt configuration reflects the current
        // phone action setting.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String serviceAction = SettingsHelper.getPhoneActionIntent(sharedPreferences);

        // Each call creates a new PagingChangesListener bound to the application context. This
        // service itself is registered as the PhoneCallMgrResolver, and the unite service resolver
        // is left null.
        return new MessageMgrConfiguration()
                .setDebugBuild(false)
                .setPagingResetOnInsertNeeded(false)
                .setCallAction(serviceAction)
                .setUniteServiceResolver(null)
                .setPhoneCallMgrResolver(this)
                .setPagingsChangesLister(new PagingChangesListener(getApplicationContext()));
    }

    /** Call options follow calls through the app's own PhoneCallMgrService. */
    @Override
    public Context getContext() {
        // Returns the service instance itself as the resolver's context.
        return this;
    }

    @Override
    public String getPhoneCallMgrPackage() {
        // The package name and the class name returned below together point at PhoneCallMgrService
        // inside this same app.
        return getPackageName();
    }

    @Override
    public String getPhoneCallMgrClassName() {
        return PhoneCallMgrService.class.getName();
    }

    @Override
    protected void handleUnrecognizedIntent(Intent aIntent) {
        // Dispatches only the actions built by this class's static helpers. Any other action falls
        // through every branch and is ignored.
        String action = aIntent.getAction();
        if (ACTION_INSERT_OR_UPDATE_PAGING.equals(action)) {
            UspPaging uspPaging = aIntent.getParcelableExtra(EXTRA_PAGING_TO_INSERT);
            // getBooleanExtra defaults to true, so an intent without the flag still triggers a
            // notification.
            boolean notifyAboutChange = aIntent.getBooleanExtra(EXTRA_NOTIFY_ABOUT_CHANGE, true);
            onHandleInsertOrUpdateRequest(uspPaging, notifyAboutChange);
        } else if (ACTION_UPDATE_HANDLED_STATUS.equals(action)) {
            UspPaging uspPaging = aIntent.getParcelableExtra(EXTRA_PAGING_TO_INSERT);
            boolean notifyAboutChange = aIntent.getBooleanExtra(EXTRA_NOTIFY_ABOUT_CHANGE, true);
            onHandleUpdateHandledStatusRequest(uspPaging, notifyAboutChange);
        } else if (ACTION_DELETE_PAGINGS.equals(action)) {
            long[] alertUniqueIds = aIntent.getLongArrayExtra(EXTRA_PAGING_IDS_TO_DELETE);
            onHandleDeletePagings(alertUniqueIds);
        } else if (ACTION_DELETE_ALL_PAGINGS.equals(action)) {
            // All unique ids are collected first. They are then mapped to Axess ids before any row
            // is deleted, because that mapping is read from the same rows.
            long[] alertUniqueIds = getDatabaseHelper().getIdsForAllPagings();
            long[] axessIds = getDatabaseHelper().loadAxessIdsByUniqueIds(alertUniqueIds);
            onHandleDeleteAllPagingsFromDbAndServer(alertUniqueIds, axessIds);
        } else if (ACTION_CLEAR_DB.equals(action)) {
            onHandleClearDb();
        } else if (ACTION_SYNC_FINISHED.equals(action)) {
            // Re-sends the action as a broadcast so that any registered receiver learns the sync
            // has finished.
            sendBroadcast(new Intent(ACTION_SYNC_FINISHED));
        } else if (ACTION_ON_USP_IM_RESP_SUCCESS.equals(action)) {

            UspIm uspIm = aIntent.getParcelableExtra(INTENT_EXTRA_PAGING);
            UspImOption uspImOption = aIntent.getParcelableExtra(INTENT_EXTRA_USP_OPTION);

            onHandleConcludeImOptionSelected(uspIm, uspImOption, false, false, false);
        } else if (ACTION_GET_CONFIGURATION.equals(action)) {
            // The new configuration replaces the old one. It reaches the call option handler only
            // if that handler already exists; otherwise nothing is pushed.
            mConfiguration = getConfiguration();
            if (mCallOptionHandler != null) {
                mCallOptionHandler.setConfiguration(mConfiguration);
            }
        }
    }

    /**
     * Looks up the row id for the paging. A result of 0 skips the update, but the notification is
     * still sent with row id 0 when the flag is set.
     */
    private void onHandleUpdateHandledStatusRequest(UspPaging aUspPaging, boolean aNotificationRequired) {
        try {
            final long rowId = getDatabaseHelper().loadPagingUniqueId(aUspPaging);
            if (rowId != 0) {
                // Stores the looked-up id on the paging so that the update targets that row.
                aUspPaging.setUniqueId(rowId);
                boolean success = getDatabaseHelper().updateMessageLastModifiedAndHandledStatus(aUspPaging);
                Log.d(TAG, "Update of alert id " + aUspPaging.getAxessId() + " was finished with boolean value "
                        + success + " with modificationHash " + aUspPaging.getModificationHash() + " and handled status " + aUspPaging.getHandledStatus());
            }
            if (aNotificationRequired) {
                notifyDatabaseRowChanged(rowId);
            }
        } catch (UspMessageDbException e) {
            // The exception is only printed. The caller is not told that the update failed.
            e.printStackTrace();
        }
    }

    /**
     * Examines all Pagings in the database, looking for messages
     * with elapsed Time to Live value, and deletes them.
     */
    @Override
    protected void onHandleCheckTimesToLive() {
        // The content resolver is fetched lazily and kept for later calls.
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        AlertDbHelper alertDbHelper = new AlertDbHelper(this);

        // The time is captured once, so every message in this pass is compared against the same
        // instant.
        final long now = System.currentTimeMillis();
        List<UspPaging> deletedPagings = new ArrayList<>();

        Trace.verbose("Check database messages for elapsed time to live");

        Cursor cursor = null;
        try {
            UspPagingAccessor accessor = new UspPagingAccessor(mContentResolver);
            cursor = accessor.read(QueryAllPagingsWithTimeToLive.getInstance());
            // A null or empty cursor skips the loop, and nothing is deleted or scheduled.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UspPaging message = accessor.createFromCursor(cursor);
                    if (message.hasTimeToLive()) {
                        // Expiry is measured from the received time stored in AlertDbHelper, keyed
                        // by Axess id, not from the message's own timestamp.
                        final long receivedTimestamp = alertDbHelper.getReceivedTimeById(message.getAxessId());
                        final long elapsedTime = now - receivedTimestamp;
                        Trace.verbose("  Message (id=%d) lived for %d seconds (TTL=%d seconds)",
                                message.getUniqueId(),
                                elapsedTime / 1000,
                                message.getTimeToLive()
                        );
                        // The TTL is in seconds. For example, received at 1,000,000 ms with a TTL
                        // of 60 gives a timeToDie of 1,060,000 ms. A now of 1,060,001 deletes the
                        // message, while a now of exactly 1,060,000 keeps it and sets an alarm
                        // instead.
                        final long timeToDie = receivedTimestamp + message.getTimeToLive() * 1000;
                        if (now > timeToDie) {
                            // Delete the message
                            Trace.info("Delete message (id=%d). Time to live (%d seconds) have elapsed.",
                                    message.getUniqueId(),
                                    message.getTimeToLive());
                            // The batch opens lazily on the first deletion, so a non-empty
                            // deletedPagings also means a batch is open.
                            if (deletedPagings.size() == 0) {
                                // Start batch update of messages at first message deleted
                                mDatabaseHelper.startBatchUpdate();
                            }
                            if (mDatabaseHelper.delete(message)) {
                                deletedPagings.add(message);
                            } else {
                                Trace.warning("Failed to delete message with elapsed TTL (id=%d)",
                                        message.getUniqueId());
                            }
                        } else {
                            // Requests an alarm at this message's expiry so that a later pass
                            // removes it.
                            setCheckTimeToLiveAlarm(timeToDie);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The batch is ended only when one was opened, matching the lazy start above.
            if (deletedPagings.size() > 0) {
                // Some messages was deleted. Finish batch update.
                mDatabaseHelper.endBatchUpdate();

                // Axess ids go to the listener for the server request, and unique row ids go to
                // the local change notification.
                long[] deletedIds = new long[deletedPagings.size()];
                long[] deletedUniqueIds = new long[deletedPagings.size()];
                for (int i = 0; i < deletedPagings.size(); ++i) {
                    deletedIds[i] = deletedPagings.get(i).getAxessId();
                    deletedUniqueIds[i] = deletedPagings.get(i).getUniqueId();
                }
                // Tell the listener about the messages deleted
                mPagingsChangesListener.onPagingsDeleted(deletedIds);
                notifyDatabaseRowsChanged(deletedUniqueIds);
            }
        } catch (MessageAccessException e) {
            Trace.exception(e, "Failed to read message with expected TTL from the database");
            // A read failure after a deletion abandons the open batch instead of ending it.
            if (deletedPagings.size() > 0) {
                mDatabaseHelper.cancelBatchUpdate();
            }
        } catch (UspMessageDbException e) {
            Trace.exception(e, "Failed to delete message with elapsed TTL from database");
            mDatabaseHelper.cancelBatchUpdate();
        } finally {
            // Closes the cursor on the normal path and on both exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onHandleImOptionSelected(long aImId, long aImOptionId, String aPromptUserInput) {
        Trace.verbose("onHandleImOptionSelected: Im id=%d, option id=%d", aImId, aImOptionId);
        if (aPromptUserInput != null) {
            Trace.verbose("              User input: %s", aPromptUserInput);
        }

        UspIm im = readImFromDatabase(aImId);
        // A missing Im or option ends the call after a warning, with nothing stored or sent.
        if (im == null) {
            Trace.warning("Trying to select an option from a non-existing Im (id=%d)", aImId);
            return;
        }

        final UspImOption selectedOption = findImOption(im, aImOptionId);

        if (selectedOption == null) {
            Trace.warning("Selected option (id=%d) does not exist in Im with id=%d", aImOptionId, aImId);
            return;
        }




        try {
            // && binds tighter than ||, so a response is sent when user input meets a prompting
            // option, or whenever the option has data. For example, input "abc" on an option with
            // neither a prompt nor data gives false, which leads to the conclude path.
            final boolean sendDataResponse = aPromptUserInput != null && selectedOption.hasPromptForUserInput()
                    || selectedOption.hasDataResponse();
            UspImResponse uspResponse = null;
            if (sendDataResponse) {
                uspResponse = new UspImResponse(im);
                if (aPromptUserInput != null && selectedOption.hasPromptForUserInput()) {
                    uspResponse.setPromptData(aPromptUserInput);
                }
                if (selectedOption.hasDataResponse()) {
                    uspResponse.setResponseData(selectedOption.getDataResponse());
                }
            }

            // Records whether priority, TTL or display mode changed, so that the Im content gets
            // written back.
            boolean updateOriginalIm = false;
            if (selectedOption.hasNewPriority()) {
                updateOriginalIm = true;
                im.setPriority(selectedOption.getNewPriority());
            }
            if (selectedOption.hasNewTimeToLive()) {
                updateOriginalIm = true;
                final int extraTimeToLive = selectedOption.getNewTimeToLive();
                // setTimeToLiveRelative works from the Im's timestamp. The timestamp is therefore
                // swapped to the stored received time for that call and then restored, so the
                // added seconds count from reception while the Im keeps its own timestamp.
                final long imTimeStamp = im.getTimeStamp();
                final AlertDbHelper alertDbHelper = new AlertDbHelper(this);
                im.setTimeStamp(alertDbHelper.getReceivedTimeById(im.getAxessId()));
                im.setTimeToLiveRelative(System.currentTimeMillis(), extraTimeToLive);
                im.setTimeStamp(imTimeStamp);

                Trace.verbose("Selected Im option added %d seconds of TTL to Im (id=%d). Updated TTL=%d",
                        extraTimeToLive,
                        im.getUniqueId(),
                        im.getTimeToLive()
                );
            }
            if (selectedOption.hasModalDisplayMode()) {
                updateOriginalIm = true;
                im.setModalDisplayMode(selectedOption.getModalDisplayMode());
            }

            // Set when any state or content write succeeds, and handed on to the response data or
            // to the conclude step.
            boolean updatePendingNotification = false;
            // Set the handled status
            im.setHandledStatus(3);
            // Read and closed states are each written at once through updateMessageState. A
            // session-closing option on an unread Im therefore writes twice.
            if(!im.isRead()){
                im.setIsRead(true);
                if (mDatabaseHelper.updateMessageState(im)) {
                    updatePendingNotification = true;
                }
            }
            if (selectedOption.isCloseSession()) {
                im.setIsClosed(true);
                if (mDatabaseHelper.updateMessageState(im)) {
                    updatePendingNotification = true;
                }
            }

            // Only this branch writes changed content here. The conclude branch receives
            // updateOriginalIm and handles that write itself.
            if (uspResponse != null) {
                if (updateOriginalIm) {
                    // Original Im was updated with new priority, time to live or display mode.
                    // Update message in the database.
                    if (!mDatabaseHelper.updateMessageContent(im)) {
                        Trace.warning("Failed to update Im (id=%d) when selecting option %d", aImId, aImOptionId);
                    } else {
                        updatePendingNotification = true;
                    }
                }
                SendUspResponseData data = new SendUspResponseData(this, im, selectedOption, uspResponse);
                data.setPendingNotification(updatePendingNotification);
                // The data is added to mResponseList before any sending. It stays held there when
                // the unite service is not connected, in which case a connection is requested
                // instead.
                mResponseList.add(data);
                if (mUniteService == null) {
                    connectUniteService();
                } else {
                    data.send(mUniteService);
                }
                // The listener is informed whether the response was sent now or only queued.
                mPagingsChangesListener.onResponseImOption(im, selectedOption, uspResponse);
            } else {
                // The final argument is true here, while the ACTION_ON_USP_IM_RESP_SUCCESS path
                // passes false.
                onHandleConcludeImOptionSelected(im, selectedOption, updateOriginalIm, updatePendingNotification, true);
            }
        } catch (UniteFormatException e) {
            Trace.error("Failed to create Im response: %s", e.getMessage());
        } catch (InvalidResponseDataException e) {
            Trace.error("Failed to send Im response: %s", e.getMessage());
        } catch (RemoteException e) {
            Trace.exception(e, "Failed to send Im response");
        }

    }

    @Override
    protected void updateTimeToLiveAlarmFrom(UspPaging aNewPaging) {
        // Uses the same formula as onHandleCheckTimesToLive: a received time of 5,000 ms and a TTL
        // of 10 seconds set the alarm for 15,000 ms.
        if (aNewPaging != null && aNewPaging.hasTimeToLive()) {
            AlertDbHelper alertDbHelper = new AlertDbHelper(this);
            final long receivedTimestamp = alertDbHelper.getReceivedTimeById(aNewPaging.getAxessId());
            setCheckTimeToLiveAlarm(receivedTimestamp + aNewPaging.getTimeToLive() * 1000);
        }
    }

    private void onHandleClearDb() {
        Trace.verbose("onHandleClearDb");
        getDatabaseHelper().clearDb();
        // Emits a whole-database change notification rather than per-row ones.
        notifyDatabaseChanged();
    }

    private void onHandleDeletePagings(long[] aUniqueIds) {
        Trace.verbose("onHandleDeletePagings: count=%d", aUniqueIds.length);
        //Retrieve alert id given unique id
        long[] alertIds = getDatabaseHelper().loadAxessIdsByUniqueIds(aUniqueIds);

        // The change notification is sent only when at least one row was deleted. The server
        // request below is made even when none were.
        if (getDatabaseHelper().delete(aUniqueIds) > 0) {
            notifyDatabaseRowsChanged(aUniqueIds);
        }

        //Send alert deletion to management service
        AxessManagementListenableWorker.requestDeletePagings(this, alertIds);
    }

    /**
     * Expects both arrays to be already matched, as the ACTION_DELETE_ALL_PAGINGS branch prepares
     * them. The server request is made even when no local row was deleted.
     */
    void onHandleDeleteAllPagingsFromDbAndServer(long[] aUniqueIds, long[] aAlertIds) {
        Trace.verbose("onHandleDeletePagings: count=%d", aUniqueIds.length);
        int deletedMessageCount = getDatabaseHelper().delete(aUniqueIds);

        Trace.verbose("deletedMessageCount: count=%d", deletedMessageCount);
        if (deletedMessageCount > 0) {
            notifyDatabaseRowsChanged(aUniqueIds);
        }

        //Send alert deletion to management service
        AxessManagementListenableWorker.requestDeletePagings(this, aAlertIds);
    }

    /**
     * Inserts or updates a <code>UspPaging</code> in the <code>Paging</code> database table.
     * Called by the abstract service method when it handles this service action.
     *
     * @param aUspPaging The <code>UspPaging</code> instance to insert or update.
     */
    private void onHandleInsertOrUpdateRequest(UspPaging aUspPaging, boolean aNotificationRequired) {
        Trace.verbose("onHandleInsertOrUpdateRequest");
        try {
            // If this call throws, control skips straight to the catch, and no notification, alarm
            // or call check happens.
            long rowId = getDatabaseHelper().insertOrUpdate(aUspPaging);
            if (aNotificationRequired) {
                notifyDatabaseRowChanged(rowId);
            }
            // An alarm is scheduled from the stored received time whenever the paging carries a
            // TTL.
            if (aUspPaging.hasTimeToLive()) {
                updateTimeToLiveAlarmFrom(aUspPaging);
            }

            if (rowId != 0) {

                //Check if we need to call (action set by an IM Continuous update)
                if ("paging+Im".equals(aUspPaging.getMessageClassName())) {
                    UspIm im = (UspIm) aUspPaging;
                    if (im.hasOptions()) {

                        //Check if IM is an update mode
                        if( im.getUpdateType() == 3){

                            Log.v(TAG, "onHandleInsertOrUpdateRequest: checking if need to start the call");
                            String phoneNumber = null;
                            // The first option with call options supplies the number. That number
                            // only decides whether the Im is queued, and the handler receives the
                            // whole Im.
                            Iterable<UspImOption> imOptions = im.getOptionIterable();
                            for (UspImOption option : imOptions) {
                                if (option.hasCallOptions()) {
                                    phoneNumber = option.getCallOptions().getConnectDigitsToUse();
                                    break;
                                }
                            }
                            Log.d(TAG, "onHandleInsertOrUpdateRequest: need to start call: " + phoneNumber);

                            if (phoneNumber != null) {
                                CallOptionHandler callOptionHandler = getCallOptionHandler();
                                // When getCallOptionHandler returns null, nothing is queued.
                                if (callOptionHandler != null) {
                                    callOptionHandler.queueEventImUpdated(im);
                                }
                            }
                        }
                    }
                }
            }

        } catch (UniteFormatException | UspMessageDbException e) {
            // Insert and format failures are logged, and the intent is then dropped.
            Trace.error("onHandleInsertOrUpdateRequest: failed", e);
        }
    }

}
