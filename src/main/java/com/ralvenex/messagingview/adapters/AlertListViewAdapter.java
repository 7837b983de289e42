/*
 * Keeps an alert list in step with paging entries and draws each alert as a row. reload replaces
 * the whole content and skips entries flagged deleted. insertOrUpdatePaging patches one entry by
 * unique id, either in place or at the top. getView formats the item's timestamp and marks the row
 * whose unique id equals mOngoingCallSetupId. For confirmations it also shows the confirmed time.
 */
package com.ralvenex.messagingview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.messagingview.utils.OnLongClickListenerForShowDialog;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.messagingview.views.ListAlertView;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public class AlertListViewAdapter extends ArrayAdapter<UspPaging> {

    private final IMenuDialogViewer mDialogViewer;
    private final TimeFormatter mTimeFormatter;
    private final AlertViewInteractionListener mAlertViewInteractionListener;
    /**
     * Compared with each item's unique id in getView to pick the row shown as having an ongoing
     * call setup.
     */
    private long mOngoingCallSetupId;

    public AlertListViewAdapter(Context context, int resource, IMenuDialogViewer dialogViewer,
                                AlertViewInteractionListener alertViewInteractionListener) {
        super(context, resource);

        mDialogViewer = dialogViewer;
        mTimeFormatter = new TimeFormatter(context);
        mAlertViewInteractionListener = alertViewInteractionListener;
    }

    public void reload(List<UspPagingEntry> list) {
        mTimeFormatter.resetCalendar();

        // Without this, clear and every add would each notify the list; a single
        // notifyDataSetChanged follows the loop instead.
        setNotifyOnChange(false);
        clear();
        if (list != null) {
            for (UspPagingEntry uspPagingEntry : list) {
                // Deleted entries get no row, so adapter positions can differ from indices in the
                // given list.
                if (uspPagingEntry.isDeleted())
                    continue;
                add(uspPagingEntry.getPaging());
            }
        }
        notifyDataSetChanged();
    }

    public View getView(final int position, View view, ViewGroup parent) {

        // A fresh row is built on every call and the recycled view is ignored, so no data or
        // listener from an earlier item can remain.
        view = new ListAlertView(getContext(), mAlertViewInteractionListener);
        UspPaging uspPaging = getItem(position);
        String formattedTimeStamp = null;
        if (uspPaging != null) {
            formattedTimeStamp = mTimeFormatter.getFormattedTimeStampFromUTC(uspPaging.getTimeStamp());
        }

        ((ListAlertView) view).setOnLongClickListener(new OnLongClickListenerForShowDialog(mDialogViewer, getItem(position)));

        if (uspPaging != null) {
            ((ListAlertView) view).setData(getItem(position), formattedTimeStamp, mOngoingCallSetupId == uspPaging.getUniqueId());
        }

        // instanceof is false for null, so a missing item skips this block; the confirmed time is
        // applied after setData.
        if (uspPaging instanceof UspConfirmation) {
            UspConfirmation uspConfirmation = (UspConfirmation) uspPaging;
            if (uspConfirmation.hasConfirmedTime()) {
                formattedTimeStamp = mTimeFormatter.getFormattedTimeStampFromUTC(uspConfirmation.getConfirmedTime());
                ((ListAlertView) view).setConfirmationStatusAndTimeStamp(formattedTimeStamp);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void insertOrUpdatePaging(UspPagingEntry uspPagingEntry) {
        int itemCount;

        itemCount = getCount();
        long id = uspPagingEntry.getId();
        Trace.verbose("UpdatePaging: Try to find id %d", id);

        // Set again on each call because ArrayAdapter's notifyDataSetChanged turns automatic
        // notification back on.
        setNotifyOnChange(false);

        for (int i = 0; i < itemCount; i++) {
            UspPaging uspPaging = getItem(i);
            if (uspPaging != null && uspPaging.getUniqueId() == id) {
                Trace.verbose("Found id %d at index %d", id, i);
                // Example: with ids [7, 5, 3] and entry 5, the new paging takes index 1, or the
                // list becomes [7, 3] if the entry is deleted; only the first match is handled.
                remove(uspPaging);
                if(!uspPagingEntry.isDeleted())
                    insert(uspPagingEntry.getPaging(), i);
                notifyDataSetChanged();
                return;
            }
        }
        // With no match, id 9 gives [9, 7, 5, 3]; a deleted entry adds nothing but still notifies.
        if(!uspPagingEntry.isDeleted())
            insert(uspPagingEntry.getPaging(), 0);
        notifyDataSetChanged();
    }
}
