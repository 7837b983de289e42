/*
 * Lets the user set their own availability to available or busy, or log out, from a list. A click
 * marks its item pending and sends the status to the AvailabilityController singleton. The
 * controller's callbacks then mark the confirmed status as selected, flag the pending item as
 * failed for about a second, or disable items while disconnected. The controller exists only when
 * the settings report that the login app is not installed, and the same check guards registering
 * in onStart and unregistering in onStop. Two indices, selected and pending, filter clicks, and
 * both are reset each time the list is redrawn from the last known status.
 */
package com.ralvenex.unite.axess.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.base.PermissionCheckActivity;
import com.ralvenex.unite.axess.adapters.AvailabilityListViewAdapter;
import com.ralvenex.unite.axess.adapters.listitems.AvailabilityListItem;
import com.ralvenex.unite.axess.adapters.listitems.ListItem;
import com.ralvenex.unite.axess.adapters.listitems.LogoutItem;
import com.ralvenex.unite.axess.fragments.LogoutConfirmationFragment;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.sm.AvailabilityController;
import com.ralvenex.unite.um.models.AvailabilityStatus;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityActivity extends PermissionCheckActivity
    implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AvailabilityController.AvailabilityControllerCallbacks
{
    // ------------------------------------------------------------------------
    // Class constants.
    // ------------------------------------------------------------------------
    private static final String TAG = "AvailabilityActivity";
    /**
     * The failure timer runs once for this long; its tick interval equals the duration, so only
     * onFinish does any work.
     */
    private static final int SHOW_FAILURE_DURATION_MS = 1000;
    private static final int TIME_INTERVAL_MS = 1000;
    /**
     * Delay after a confirmed manual change before the activity finishes itself.
     */
    private static final int SHOW_SUCCESS_DURATION_MS = 500;
    /**
     * Marks that no list position is selected or pending; valid positions start at 0.
     */
    private static final int INVALID_ITEM_INDEX = -1;

    // ------------------------------------------------------------------------
    // Class members.
    // ------------------------------------------------------------------------
    private AvailabilityListViewAdapter mAvailabilityListViewAdapter;
    private AvailabilityController mAvailabilityController;
    private View mNotPossibleToChangeStatusContainer;
    private Handler mHandler;
    private int mSelectedListIndex = INVALID_ITEM_INDEX; // Index of selected list item.
    /**
     * True from a user-initiated request until its success or failure callback, so only the user's
     * own change closes the screen.
     */
    private boolean mManualRequest;
    /**
     * Set when a status request is sent and cleared only by markCurrentAvailabilityStatusInList;
     * clicks stay blocked while it is set.
     */
    private int mPendingListIndex = INVALID_ITEM_INDEX;
    /**
     * Last status reported by the controller, including null or OFFLINE;
     * markCurrentAvailabilityStatusInList matches list items against it.
     */
    private AvailabilityStatus mLastAvailabilityStatus;

    private ActivityLockscreenRunner mLockscreenRunner;

    /* timer for showing failure state: */
    private CountDownTimer mShowFailureCountDownTimer = new CountDownTimer(SHOW_FAILURE_DURATION_MS, TIME_INTERVAL_MS)
    {

	    public void onFinish()
	    {
	        // Redrawing from the last known status clears the FAILED flag and the pending index,
	        // which ends the failure display and allows clicks again.
	        markCurrentAvailabilityStatusInList();
	    }

	    public void onTick(long millisUntilFinished)
	    {
	    }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_availability);

        ImageView closeImageView = findViewById(R.id.close_image_view);
        mNotPossibleToChangeStatusContainer = findViewById(R.id.not_possible_to_change_status_container);

        closeImageView.setOnClickListener(this);

        ListView availabilityListView = findViewById(R.id.availability_list_view);
        // Item positions are fixed: 0 is available, 1 is busy and 2 is logout.
        mAvailabilityListViewAdapter = new AvailabilityListViewAdapter(this, getAvailabilityItems());
        availabilityListView.setAdapter(mAvailabilityListViewAdapter);
        availabilityListView.setOnItemClickListener(this);

        /*
         * AvailabilityController should not be instantiated if Ascom Login app is installed.
         */
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)))
        {
            mAvailabilityController = AvailabilityController.getInstance();
        }

        mHandler = new Handler(getMainLooper());

        mLockscreenRunner = new ActivityLockscreenRunner(this);
        // The lock-screen runner runs here and again on every onResume.
        mLockscreenRunner.runConditonally();
    }

    private List<ListItem> getAvailabilityItems()
    {
        List<ListItem> items = new ArrayList<>();

        items.add(new AvailabilityListItem(AvailabilityStatus.AVAILABLE, R.string.availability_available, com.ralvenex.messagingviewlib.R.drawable.online));
        items.add(new AvailabilityListItem(AvailabilityStatus.BUSY, R.string.availability_busy, com.ralvenex.messagingviewlib.R.drawable.busy));
        items.add(new LogoutItem());

        return items;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        /*
         * AvailabilityController is not instantiated if Ascom Login app is installed.
         */
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)))
        {
            mAvailabilityController.registerListener(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mLockscreenRunner.runConditonally();
    }

    @Override
    protected void onStop()
    {
        /*
         * AvailabilityController is not instantiated if Ascom Login app is installed.
         */
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)))
        {
            mAvailabilityController.unregisterListener(this);
        }

        super.onStop();
    }

    @Override
    public void onClick(View view) 
    {
        // The close image is the only view registered with this listener, so any click here
        // finishes the activity.
        finish();
    }

    /**
     * Called when the user operates the list at the location indicated by the params.
     *
     * @param adapterView the list
     * @param view the specific item in the list that was clicked
     * @param position the index position of the clicked item
     * @param id - The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Pending and already-selected clicks are dropped before anything else, so even Logout is
        // ignored while a status request is pending.
        if (hasPendingItem() || isItemWithPositionAlreadySelected(position))
        {
            return;
        }

        ListItem listItem = mAvailabilityListViewAdapter.getItem(position);
        if (listItem == null)
        {
            return;
        }

        // Logout button clicked.
        if (listItem instanceof LogoutItem)
        {
            showLogOutDialog();
            return;
        }

        if (listItem.isDisabled())
        {
            Trace.verbose("%s: onItemClick, Clicked on disabled item.", TAG);
            return;
        }

        // Without a controller, the click falls through with no effect.
        if (listItem instanceof AvailabilityListItem && mAvailabilityController != null)
        {
            AvailabilityListItem availabilityListItem = (AvailabilityListItem) listItem;
            handleAvailabilityItemClick(availabilityListItem, position);
        }
    }

    private boolean hasPendingItem()
    {
        // We have a pending item.
        if (mPendingListIndex != INVALID_ITEM_INDEX)
        {
            Trace.verbose("%s: onItemClick, Clicked on pending item.", TAG);
            return true;
        }

        return false;
    }

    private boolean isItemWithPositionAlreadySelected(int position)
    {
        if (mSelectedListIndex == position)
        {
            Trace.verbose("%s: onItemClick, Clicked on already selected item.", TAG);
            return true;
        }

        return false;
    }

    private void showLogOutDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        LogoutConfirmationFragment.newDialog(
            1,
            R.string.services_logout,
            R.string.services_logout_confirmation_body)
            .show(ft, "LogoutConfirmationDialog");
    }

    private void handleAvailabilityItemClick(AvailabilityListItem availabilityListItem, int position)
    {
        // An item is pending now:
        mPendingListIndex = position;
        // Recording the pending position first makes hasPendingItem reject further clicks until
        // the outcome is drawn.
        Trace.verbose("%s: Set pending list index to %d", TAG, this.mPendingListIndex);

        // hide all checkmarks
        hideAllCheckmarks();

        // mark the status pending:
        availabilityListItem.addViewStatusFlags(ListItem.ViewStatusFlags.PENDING);
        availabilityListItem.clearViewStatusFlags(ListItem.ViewStatusFlags.FAILED);
        mAvailabilityListViewAdapter.notifyDataSetInvalidated();

        // set the new status:
        setAvailabilityStatus(availabilityListItem.getStatus());
    }

    /**
     * Sets mManualRequest before asking the controller, so a success callback knows to close the
     * screen; FAILED marks from an earlier attempt are then cleared.
     */
    private void setAvailabilityStatus(AvailabilityStatus availabilityCode)
    {
        Trace.verbose("%s: setAvailabilityStatus, availability code: %d", TAG, availabilityCode);

        mManualRequest = true;
        mAvailabilityController.updateAvailabilityStatus(availabilityCode);
        hideAllFailures();
    }

    private void hideAllCheckmarks()
    {
        hideAll(ListItem.ViewStatusFlags.SELECTED);
    }

    private void hideAllFailures()
    {
        hideAll(ListItem.ViewStatusFlags.FAILED);
    }

    /**
     * Clears one flag bit on every non-null item, logout included, and redraws the list once.
     */
    private void hideAll(int flag)
    {
        final int count = mAvailabilityListViewAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            ListItem listItem = mAvailabilityListViewAdapter.getItem(i);

            if (listItem != null)
            {
                listItem.clearViewStatusFlags(flag);
            }
        }

        mAvailabilityListViewAdapter.notifyDataSetInvalidated();
    }

    /**
     * The runnable is posted on the main-looper handler, so finish runs on the UI thread
     * SHOW_SUCCESS_DURATION_MS after the success callback.
     */
    private void closeActivityOnTimeout()
    {
        mHandler.postDelayed(
            new Runnable()
            {
                public void run()
                {
                    finish();
                }
            },
            SHOW_SUCCESS_DURATION_MS);
    }

    // ------------------------------------------------------------------------
    // AvailabilityController.AvailabilityControllerCallbacks methods.
    // ------------------------------------------------------------------------
    @Override
    public void onAvailabilityStatusChanged(AvailabilityStatus changedToStatus)
    {
        mLastAvailabilityStatus = changedToStatus;

        // Any non-null status other than OFFLINE counts as confirmed; for example, BUSY selects
        // position 1 and, for a manual request, schedules the close.
        if (changedToStatus != null && changedToStatus != AvailabilityStatus.OFFLINE)
        {
            markCurrentAvailabilityStatusInList();
            if (mManualRequest)
            {
                closeActivityOnTimeout();
                mManualRequest = false;
            }
        }
        else
        {
            // Null or OFFLINE only drops the checkmark. The stored status is still updated, so a
            // later redraw selects nothing, because no item has that status.
            handleBadStatus();
        }
    }

    /**
     * The pending index stays set until the failure timer's onFinish, so clicks remain blocked
     * while the failure is shown.
     */
    @Override
	public void onAvailabilityStatusRequestFailed()
    {
        markItemAsFailed();
        mShowFailureCountDownTimer.start();
        mManualRequest = false;
    }

    private void handleBadStatus()
    {
        // nothing is currently selected:
        if (mSelectedListIndex == INVALID_ITEM_INDEX)
        {
            return;
        }

        // Only an availability item loses its checkmark, but the selected index is reset either
        // way.
        ListItem listItem = mAvailabilityListViewAdapter.getItem(mSelectedListIndex);
        if (listItem instanceof AvailabilityListItem)
        {
            listItem.clearViewStatusFlags(ListItem.ViewStatusFlags.SELECTED);
        }

        mAvailabilityListViewAdapter.notifyDataSetInvalidated();
        mSelectedListIndex = INVALID_ITEM_INDEX;
    }

    @Override
    public void onAvailabilityConnectionStatusUpdated(int connectionStatus)
    {
        // Connected.
        if (connectionStatus == 200)
        {
            showNoConnectionWarning(false);
            // Redrawing from the last known status also clears the DISABLED flags set on
            // disconnect.
            markCurrentAvailabilityStatusInList();
        }
        // Disconnected.
        else if (connectionStatus == 202)
        {
            showNoConnectionWarning(true);
            // Passing false replaces all flags on the availability items with DISABLED, which
            // drops their checkmarks and any pending or failed marks; the logout item is left as
            // is.
            disableAvailabilityItems(false);
        }
    }

    /**
     * With hideOthers true, DISABLED is added to the existing flags instead of replacing them.
     */
    private void disableAvailabilityItems(boolean hideOthers)
    {
        final int count = mAvailabilityListViewAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            ListItem listItem = mAvailabilityListViewAdapter.getItem(i);

            if (listItem instanceof AvailabilityListItem)
            {
                if (hideOthers)
                {
                    listItem.addViewStatusFlags(ListItem.ViewStatusFlags.DISABLED);
                }
                else
                {
                    listItem.setViewStatusFlags(ListItem.ViewStatusFlags.DISABLED);
                }
            }
        }

        mAvailabilityListViewAdapter.notifyDataSetInvalidated();
    }

    // Display warning if not connected:
    boolean showNoConnectionWarning(boolean show)
    {
        // value unchanged:
        if( (show && View.VISIBLE == mNotPossibleToChangeStatusContainer.getVisibility()) ||
            (!show && View.GONE == mNotPossibleToChangeStatusContainer.getVisibility())
          )
        {
            return false;
        }

        mNotPossibleToChangeStatusContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        return true;
    }

    private void markCurrentAvailabilityStatusInList()
    {
        // Both indices are reset before the null check, so even an early return unblocks clicks.
        mSelectedListIndex = INVALID_ITEM_INDEX;
        mPendingListIndex = INVALID_ITEM_INDEX;

        if (mAvailabilityListViewAdapter == null || mLastAvailabilityStatus == null)
        {
            return;
        }

        final int count = mAvailabilityListViewAdapter.getCount();

        for (int i = 0; i < count; i++)
        {
            ListItem listItem = mAvailabilityListViewAdapter.getItem(i);

            // Only the item whose status equals the last reported one gets SELECTED and becomes
            // the selected index; every item also loses PENDING, FAILED and DISABLED.
            if (listItem instanceof AvailabilityListItem && ((AvailabilityListItem) listItem).getStatus()== mLastAvailabilityStatus)
            {
                mSelectedListIndex = i;
                listItem.addViewStatusFlags(ListItem.ViewStatusFlags.SELECTED);
            }
            else
            {
                listItem.clearViewStatusFlags(ListItem.ViewStatusFlags.SELECTED);
            }

            listItem.clearViewStatusFlags(ListItem.ViewStatusFlags.PENDING | ListItem.ViewStatusFlags.FAILED | ListItem.ViewStatusFlags.DISABLED);
        }

        mAvailabilityListViewAdapter.notifyDataSetInvalidated();
    }

    private void markItemAsFailed()
    {
        // When no request is pending, there is no item to mark.
        if(mPendingListIndex == INVALID_ITEM_INDEX)
        {
            return;
        }

        ListItem item = mAvailabilityListViewAdapter.getItem(mPendingListIndex);
        // FAILED replaces PENDING and SELECTED on that item; the failure timer later redraws the
        // list from the last known status.
        item.addViewStatusFlags(ListItem.ViewStatusFlags.FAILED);
        item.clearViewStatusFlags(ListItem.ViewStatusFlags.PENDING | ListItem.ViewStatusFlags.SELECTED);

        mAvailabilityListViewAdapter.notifyDataSetInvalidated();
    }
}
