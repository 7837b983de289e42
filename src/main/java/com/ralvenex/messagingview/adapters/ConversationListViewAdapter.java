/*
 * Shows the pagings of one conversation as rows and reuses recycled views when they are given.
 * setConversation swaps in a whole list. getView binds each item with its formatted timestamp, the
 * click listener and a flag that is true only for the final position. Each bound row also gets a
 * long-click listener built from the dialog viewer and that item.
 */
package com.ralvenex.messagingview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.messagingview.interfaces.OnConversationItemClickListener;
import com.ralvenex.messagingview.utils.OnLongClickListenerForShowDialog;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.messagingview.views.ConversationItemView;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public class ConversationListViewAdapter extends ArrayAdapter<UspPaging> {

    private TimeFormatter mTimeFormatter;
    private IMenuDialogViewer mDialogViewer;
    private OnConversationItemClickListener mOnConversationItemClickListener;

    public ConversationListViewAdapter(Context context, int textViewResourceId, OnConversationItemClickListener onConversationItemClickListener, IMenuDialogViewer dialogViewer) {
        super(context, textViewResourceId);
        mDialogViewer = dialogViewer;
        mTimeFormatter = new TimeFormatter(context);
        mOnConversationItemClickListener = onConversationItemClickListener;
    }

    /**
     * A recycled view is rebound rather than rebuilt, so setData and the long-click listener must
     * overwrite everything an earlier item set on it.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = new ConversationItemView(getContext());
        }
        // With 4 items, only position 3 passes true as the last-item flag.
        UspPaging uspPaging = getItem(position);
        String formattedTimeStamp = mTimeFormatter.getFormattedTimeStampFromUTC(uspPaging.getTimeStamp());
        ((ConversationItemView) view).setData(uspPaging, mOnConversationItemClickListener, formattedTimeStamp, position == getCount() - 1);

        view.setOnLongClickListener(new OnLongClickListenerForShowDialog(mDialogViewer, getItem(position)));
        return view;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void setConversation(List<UspPaging> list) {
        mTimeFormatter.resetCalendar();

        // Notification is left on here, so clear and addAll each notify the list.
        clear();
        if (list != null) {
            addAll(list);
        }
    }
}
