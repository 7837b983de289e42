package com.ralvenex.messagingview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvenex.application.Trace;
import com.ralvenex.messagemgr.MessageMgrDeliveryStatus;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.interfaces.IDisplayNameUpdater;
import com.ralvenex.messagingview.interfaces.OnChatListItemListener;
import com.ralvenex.messagingview.interfaces.OnCounterpartInfoLoadListener;
import com.ralvenex.messagingview.interfaces.OnSelectedListener;
import com.ralvenex.messagingview.utils.CounterpartInfoLoadTask;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.TimeFormatter;
import com.ralvenex.messagingview.views.ConversationThreadItemView;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Conversation thread list. It supports an edit mode with multi-selection and fills in counterpart
 * names as CounterpartInfoLoadTask delivers them.
 */
public class ChatListViewAdapter extends ArrayAdapter<UspPaging> implements OnChatListItemListener, OnCounterpartInfoLoadListener {

    /**
     * Keyed by phone number. Entries arrive through onCounterpartLoaded.
     */
    private final Map<String, Counterpart> mNumberNameMap;
    private TimeFormatter mTimeFormatter;
    private boolean mInEditMode = false;
    /**
     * Kept free of duplicates by mOnSelectedListener, and cleared when edit mode is left.
     */
    private List<UspPaging> mSelectedThreads = new ArrayList<>();
    private Context mContext;
    private CounterpartInfoLoadTask mBuildMapTask;
    private OnChatListItemListener mParentOnChatListItemListener;
    /**
     * Keyed by counterpart. A counterpart missing from the map is shown with an unread count of 0.
     */
    private Map<String, MessagingUtils.MutableInt> mNbrOfUnreadConversationsMap = new HashMap<>();
    private OnSelectedListener<UspPaging> mOnSelectedListener;
    private IDisplayNameUpdater mDisplayNameUpdater;
    private boolean mAnyFailedDeliveries;

    public ChatListViewAdapter(Context context, int resource, IDisplayNameUpdater displayNameUpdater) {
        super(context, resource);
        mContext = context;
        mDisplayNameUpdater = displayNameUpdater;
        mTimeFormatter = new TimeFormatter(context);
        mNumberNameMap = new ConcurrentHashMap<>();
        mOnSelectedListener = new OnSelectedListener<UspPaging>() {
            @Override
            public void onSelected(UspPaging uspPaging, boolean checked) {
                if (checked) {
                    // Checking an already selected thread is ignored, so each thread appears at
                    // most once.
                    if (!mSelectedThreads.contains(uspPaging)) {
                        mSelectedThreads.add(uspPaging);
                    }
                } else {
                    mSelectedThreads.remove(uspPaging);
                }
            }
        };
    }

    public void setParentOnChatListItemListener(OnChatListItemListener onChatListItemListener) {
        mParentOnChatListItemListener = onChatListItemListener;
    }

    public void setNbrOfUnreadConversationsMap(Map<String, MessagingUtils.MutableInt> nbrOfUnreadConversations) {
        mNbrOfUnreadConversationsMap = nbrOfUnreadConversations;
        notifyDataSetChanged();
    }

    public boolean hasFailedDeliveries() {
        return mAnyFailedDeliveries;
    }

    /**
     * Any running load task is cancelled before the list changes. The name map is not cleared
     * here, so names already loaded stay in use.
     */
    public void reload(List<UspPaging> list, boolean shouldRebuild) {
        mTimeFormatter.resetCalendar();

        if (mBuildMapTask != null) {
            mBuildMapTask.cancel(true /* mayInterruptIfRunning */);
        }

        clear();
        if (list != null) {
            addAll(list);
        }

        // Recomputed from the new list. A null or empty list gives false.
        mAnyFailedDeliveries = areThereAnyFailedDeliveries(list);

        notifyDataSetChanged();

        // Without shouldRebuild the cancelled task is not replaced, and no further names arrive
        // until rebuildNumberNameMap runs.
        if (shouldRebuild) {
            mBuildMapTask = CounterpartInfoLoadTask.createAndExecute(mContext, mDisplayNameUpdater, this, list);
        }
    }

    /**
     * Stops at the first failed delivery status.
     */
    private boolean areThereAnyFailedDeliveries(List<UspPaging> list) {
        boolean result = false;

        if (list == null) {
            return result;
        }

        for (UspPaging uspPaging : list) {
            if(MessageMgrDeliveryStatus.isFailed(uspPaging.getDeliveryStatus())){
                result = true;
                break;
            }
        }
        return result;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused as is, so it has to be a ConversationThreadItemView.
        if (view == null) {
            view = new ConversationThreadItemView(getContext());
        }
        UspPaging uspPaging = getItem(position);
        String formattedTimeStamp = null;
        if (uspPaging != null) {
            boolean selected = mSelectedThreads.contains(uspPaging);

            String counterpart = uspPaging.getCounterpart();
            if (mNbrOfUnreadConversationsMap.containsKey(counterpart)) {
                ((ConversationThreadItemView) view).setUnreadCount(mNbrOfUnreadConversationsMap.get(counterpart).getValue());
            } else {
                ((ConversationThreadItemView) view).setUnreadCount(0);
            }

            formattedTimeStamp = mTimeFormatter.getFormattedTimeStampFromUTC(uspPaging.getTimeStamp());
            ((ConversationThreadItemView) view).setData(uspPaging, mInEditMode, selected, formattedTimeStamp);

            ((ConversationThreadItemView) view).setEditCheckboxListener(mInEditMode ? mOnSelectedListener : null);
            ((ConversationThreadItemView) view).setChatListItemListener(this);
            // The display name is only set once this counterpart has been loaded.
            if (mNumberNameMap.containsKey(uspPaging.getCounterpart())) {
                ((ConversationThreadItemView) view).setName(mNumberNameMap.get(uspPaging.getCounterpart()).getName());
            }
            return view;
        }

        // A null item yields no view.
        return null;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * Leaving edit mode drops the whole selection.
     */
    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;

        if (!inEditMode) {
            mSelectedThreads.clear();
        }

        updateVisibleItems();
    }

    private void updateVisibleItems() {
        notifyDataSetChanged();
    }

    /**
     * Goes through mOnSelectedListener so the no-duplicates rule holds.
     */
    public void selectAll() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            UspPaging thread = getItem(i);
            if (!mSelectedThreads.contains(thread)) {
                mOnSelectedListener.onSelected(thread, true);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            UspPaging thread = getItem(i);
            if (mSelectedThreads.contains(thread)) {
                mOnSelectedListener.onSelected(thread, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy. Changes made by callers alter the selection.
     */
    public List<UspPaging> getSelectedThreads() {
        return mSelectedThreads;
    }

    public int getNumberOfSelectedThreads() {
        return mSelectedThreads.size();
    }

    @Override
    public void onItemClick(View view) {
        if (mParentOnChatListItemListener != null) {
            mParentOnChatListItemListener.onItemClick(view);
        }
    }

    @Override
    public void onEditCheckboxClick() {
        if (mParentOnChatListItemListener != null) {
            mParentOnChatListItemListener.onEditCheckboxClick();
        }
    }

    /**
     * Removes each selected thread from the adapter and drops its counterpart's name. The
     * selection list itself is left unchanged.
     */
    public void deleteSelectedThreads() {
        UspPaging thread;
        int selectedThreadCount = mSelectedThreads.size();
        for (int i = 0; i < selectedThreadCount; i++) {
            thread = mSelectedThreads.get(i);
            remove(thread);
            if (thread.hasCounterpart()) {
                mNumberNameMap.remove(thread.getCounterpart());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The map is cleared first, then names are reloaded for the items currently shown.
     */
    public void rebuildNumberNameMap() {
        Trace.verbose("rebuildNumberNameMap");
        mNumberNameMap.clear();
        if (mBuildMapTask != null) {
            mBuildMapTask.cancel(true /* mayInterruptIfRunning */);
        }
        mBuildMapTask = CounterpartInfoLoadTask.createAndExecute(mContext, mDisplayNameUpdater, this, getItems());
    }

    @Override
    public void onCounterpartInfoLoadCompleted() {
        Trace.verbose("BuildMapTask completed.");
        notifyDataSetChanged();
        // Cleared so a later reload or rebuild does not cancel a finished task.
        mBuildMapTask = null;
    }

    @Override
    public void onCounterpartInfoLoadCancelled() {
        Trace.verbose("BuildMapTask was cancelled.");
        mBuildMapTask = null;
    }

    @Override
    public void onCounterpartLoaded(Counterpart counterpart) {
        mNumberNameMap.put(counterpart.getPhoneNumber(), counterpart);
        // Refreshes per counterpart so names appear as soon as each one is loaded.
        notifyDataSetChanged();
    }

    /**
     * Returns null while the number has not been loaded.
     */
    public Counterpart getNameAndPhoneType(String phoneNumber) {
        Counterpart counterpart = null;
        if (!mNumberNameMap.isEmpty() && mNumberNameMap.containsKey(phoneNumber)) {
            counterpart = mNumberNameMap.get(phoneNumber);
        }
        return counterpart;
    }

    /**
     * Returns false while the number is unknown. The prefix must already be upper case, since it
     * is compared against getNameUpperCase.
     */
    public boolean upperCaseNameStartsWith(String phoneNumber, String upperCaseName) {
        boolean result = false;
        if (!mNumberNameMap.isEmpty() && mNumberNameMap.containsKey(phoneNumber)) {
            Counterpart counterpart = mNumberNameMap.get(phoneNumber);
            result = counterpart.getNameUpperCase().startsWith(upperCaseName);
        }
        return result;
    }

    /**
     * Snapshot copy of the current items in adapter order.
     */
    public List<UspPaging> getItems() {
        List<UspPaging> list = new ArrayList<>();
        int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            list.add(getItem(i));
        }
        return list;
    }
}
