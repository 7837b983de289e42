/*
 * Holds responses waiting for an acknowledgement in three in-memory maps and, once the
 * acknowledgement for a usp id arrives, applies the stored state to that message and asks the
 * worker to update its paging. Callers first record a response with one of the put methods, then
 * call updateUspBasedOnAcknowledgement with the same id. Confirmations and call setups are reread
 * from the content provider before their state is applied, while instant-message entries carry
 * their option with them. Each handled entry also lowers the app's notification bubble by one and
 * is removed from its map. The maps are plain HashMaps with no locking, so they live only as long
 * as this instance.
 */
package com.ralvenex.unite.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspCallSetupAccessor;
import com.ralvenex.unite.library.mm.contentprovider.UspConfirmationAccessor;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Use this class in order to update a Message object that was set as the content of a notification,
 * after a response is generated and an activity sends an acknowledgement that he received that response.
 *
 */
public class UpdateAlertAfterResponseAcknowledgementReceived {
    private final Context mContext;
    /**
     * Object.toString gives the class name plus the identity hash, so each instance logs under its
     * own tag.
     */
    private final String TAG = toString();
    /**
     * Maps a confirmation's usp id to the state to store once it is acknowledged; a state of 0 is
     * never applied.
     */
    private final HashMap<Long, Integer> uspConfirmationsMapNotAcknowledged;
    private final HashMap<Long, Integer> uspCallSetupMapNotAcknowledged;
    /**
     * Keyed by the message object rather than its id, so lookups by id have to scan the entries.
     */
    private final HashMap<UspIm, UspImOption> uspImOptionsMapNotAcknowledged;
    /**
     * Fetched lazily from mContext on the first database read and then reused.
     */
    private ContentResolver mContentResolver;

    public UpdateAlertAfterResponseAcknowledgementReceived(Context context) {
        mContext = context;
        uspConfirmationsMapNotAcknowledged = new HashMap<>();
        uspCallSetupMapNotAcknowledged = new HashMap<>();
        uspImOptionsMapNotAcknowledged = new HashMap<>();

    }

    /**
     * Putting the same id again replaces the earlier state, so only the latest response is
     * applied.
     */
    public void putUspConfirmationInHashMapToWaitForAcknowledgement(Long uspID, Integer state) {
        uspConfirmationsMapNotAcknowledged.put(uspID, state);
    }

    public void putUspCallSetupInHashMapToWaitForAcknowledgement(Long uspID, Integer state) {
        uspCallSetupMapNotAcknowledged.put(uspID, state);
    }

    public void putUspImOptionInHashMapToWaitForAcknowledgement(UspIm uspIm, UspImOption uspImOption) {
        uspImOptionsMapNotAcknowledged.put(uspIm, uspImOption);
    }


    /**
     * Confirmations are checked first, then call setups, and any other id falls through to the
     * instant-message scan. If the same id is in both id maps, only the confirmation is handled on
     * this call.
     */
    public void updateUspBasedOnAcknowledgement(long uspID, Context context, boolean fakeResponse) {
        Log.d(TAG, "updateUspBasedOnAcknowledgement for usp id =" + uspID);
        if (uspConfirmationsMapNotAcknowledged.containsKey(uspID)) {
            updateUspConfirmationBasedOnAcknowledgement(uspID, context, fakeResponse);
        }
        else if (uspCallSetupMapNotAcknowledged.containsKey(uspID)) {
            updateUspCallSetupBasedOnAcknowledgement(uspID, context, fakeResponse);
        }
        else {
            updateUspImOptionBasedOnAcknowledgement(uspID, context, fakeResponse);
        }
    }

    private void updateUspConfirmationBasedOnAcknowledgement(long uspID, Context context, boolean fakeResponse) {
        UspConfirmation uspConfirmation = readConfirmationFromDatabase(uspID);
        // The containsKey check in the caller makes this lookup find an entry.
        int uspConfirmationState = uspConfirmationsMapNotAcknowledged.get(uspID);

        // If the state is 0, the record is missing, or the update throws, the entry stays in the
        // map and a later acknowledgement for this id tries again.
        if (uspConfirmationState != 0 && uspConfirmation != null) {
            try {
                uspConfirmation.setConfirmedStatus(uspConfirmationState);
                Log.d(TAG, "Update UspConfirmation Based On Acknowledgement. Set state = " + uspConfirmationState + "for usp id =" + uspConfirmation.getAxessId());
                AxessManagementListenableWorker.requestUpdatePaging(mContext, uspConfirmation, false, fakeResponse);

                long latestNotificationCount = ContentProviderHelper.getNotificationsForApplication(context.getPackageName(), context);

                // The bubble is set to one less than the current count, so a count of 3 becomes 2.
                OneAppExperienceUtils.updateNotificationBubble(context, "com.ralvenex.unite.axess.activities.MainActivity", (int) (latestNotificationCount - 1));

                // The entry is removed only after the update has been requested, so one
                // acknowledgement is applied once.
                uspConfirmationsMapNotAcknowledged.remove(uspID);
            }
            catch (UniteFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUspCallSetupBasedOnAcknowledgement(long uspID, Context context, boolean fakeResponse) {
        UspCallSetup uspCallSetup = readCallSetupFromDatabase(uspID);
        int uspCallSetupState = uspCallSetupMapNotAcknowledged.get(uspID);

        if (uspCallSetupState != 0 && uspCallSetup != null) {
            try {
                uspCallSetup.setHandledStatus(uspCallSetupState);
                Log.d(TAG, "Update UspCallSetup Based On Acknowledgement. Set state = " + uspCallSetupState + "for usp id =" + uspCallSetup.getAxessId());
                AxessManagementListenableWorker.requestUpdatePaging(mContext, uspCallSetup, false, fakeResponse);

                long latestNotificationCount = ContentProviderHelper.getNotificationsForApplication(context.getPackageName(), context);

                OneAppExperienceUtils.updateNotificationBubble(context, "com.ralvenex.unite.axess.activities.MainActivity", (int) (latestNotificationCount - 1));

                uspCallSetupMapNotAcknowledged.remove(uspID);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUspImOptionBasedOnAcknowledgement(long uspID, Context context, boolean fakeResponse) {
        Log.d(TAG, "Update UspIm Based On Acknowledgement for usp id =" + uspID);
        // An explicit iterator lets the matched entry be removed while the map is being walked.
        for (Iterator<Map.Entry<UspIm, UspImOption>> iterator = uspImOptionsMapNotAcknowledged.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<UspIm, UspImOption> entry = iterator.next();
            final UspIm uspIm = entry.getKey();
            final UspImOption value = entry.getValue();
            // Only the first entry whose message has this id is handled, because the loop breaks
            // after it. If no entry matches, nothing is changed.
            if (uspIm.getAxessId() == uspID) {
                Log.d(TAG, "Key found in hashmap update! = " + entry.getKey() + ". Call Update! ");


                long latestNotificationCount = ContentProviderHelper.getNotificationsForApplication(context.getPackageName(), context);

                OneAppExperienceUtils.updateNotificationBubble(context, "com.ralvenex.unite.axess.activities.MainActivity", (int) (latestNotificationCount - 1));


                AxessManagementListenableWorker.requestUpdateIMPagingAfterAcknowledgement(mContext, uspIm, value, fakeResponse);
                iterator.remove();
                uspImOptionsMapNotAcknowledged.remove(uspIm);
                break;
            }
        }
    }

    /**
     * Reads the first row returned for the id and returns null when no row is found or the read
     * throws.
     */
    private UspConfirmation readConfirmationFromDatabase(long uspID) {
        UspConfirmation uspConfirmation = null;
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }

        Cursor cursor = null;
        try {
            UspConfirmationAccessor uspConfirmationAccessor = new UspConfirmationAccessor(mContentResolver);
            // The query asks for one paging record with this id; the first argument is always 0
            // here.
            cursor = uspConfirmationAccessor.read(new QueryOnePaging(0L, uspID));
            if (cursor != null && cursor.moveToFirst()) {
                uspConfirmation = uspConfirmationAccessor.createFromCursor(cursor);
            }
        }
        catch (MessageAccessException mae) {
            Trace.exception(mae, "Failed to read confirmation (id=%d)", uspID);
        }
        finally {
            // The cursor is closed in the finally block so that it is released on both success and
            // failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uspConfirmation;
    }


    /**
     * Same steps as readConfirmationFromDatabase, but it uses the call-setup accessor.
     */
    private UspCallSetup readCallSetupFromDatabase(long uspID) {
        UspCallSetup uspCallSetup = null;
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }

        Cursor cursor = null;
        try {
            UspCallSetupAccessor uspCallSetupAccessor = new UspCallSetupAccessor(mContentResolver);
            cursor = uspCallSetupAccessor.read(new QueryOnePaging(0L, uspID));
            if (cursor != null && cursor.moveToFirst()) {
                uspCallSetup = uspCallSetupAccessor.createFromCursor(cursor);
            }
        }
        catch (MessageAccessException mae) {
            Trace.exception(mae, "Failed to read confirmation (id=%d)", uspID);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uspCallSetup;
    }
}
