package com.ralvenex.messagingview.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralvenex.application.Syslog;
import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.adapters.ChatListViewAdapter;
import com.ralvenex.messagingview.interfaces.IDisplayNameUpdater;
import com.ralvenex.messagingview.interfaces.OnActiveSearchButtonClickListener;
import com.ralvenex.messagingview.interfaces.OnChatDeletePagingsListener;
import com.ralvenex.messagingview.interfaces.OnChatFragmentActionListener;
import com.ralvenex.messagingview.interfaces.OnChatListItemListener;
import com.ralvenex.messagingview.interfaces.OnLoginInfoListener;
import com.ralvenex.messagingview.interfaces.OnMedicViewStateChangeListener;
import com.ralvenex.messagingview.interfaces.OnScrollDownListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.views.ActiveSearchView;
import com.ralvenex.messagingview.views.ConversationThreadItemView;
import com.ralvenex.messagingview.views.InterceptRelativeLayout;
import com.ralvenex.messagingview.views.LoginInfoView;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllUnreadIncomingConversations;
import com.ralvenex.unite.library.mm.query.QueryLatestInAllConversationThreads;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.UniteLoginState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChatFragment extends CollaborationFragment
        implements LoaderManager.LoaderCallbacks<List<UspPaging>>,
        ConfirmationDialogFragment.OnConfirmationDialogFragmentListener,
        OnChatListItemListener, OnActiveSearchButtonClickListener, OnMedicViewStateChangeListener, OnScrollDownListener, AbsListView.OnScrollListener {
    private static final String LOG_TAG = "ChatFragment";

    final static private int ON_RESUME_LOADER_ID = 666;
    final static private int CONTENT_OBSERVER_ON_CHANGE_LOADER_ID = 667;
    final static private int ALL_UNREAD_CONVERSATIONS_LOADER_ID = 668;

    private static final String CHAT_FRAGMENT_DISPLAY_NAME_UPDATER = IDisplayNameUpdater.class.getName();

    private List<UspPaging> mPagings = new ArrayList<>();
    private List<UspPaging> mSearchHits = new ArrayList<>();
    private OnChatDeletePagingsListener mOnChatDeletePagingsListener;
    private OnChatFragmentActionListener mOnChatFragmentActionListener;
    private OnLoginInfoListener mOnLoginInfoListener;

    private ChatListViewAdapter mChatListViewAdapter;

    private ListView mContactListView;
    private LinearLayout mButtonLayoutEdit, mButtonLayoutNormal;
    private FrameLayout mLoginLayoutContainer;
    private LoginInfoView mLoginInfoView;
    private View mTopView, mScrollIndicator;
    private View mRootView;
    private View mCloseSearchView;
    private ActiveSearchView mActiveSearchView;

    private ImageView mNewButton, mSearchButton, mHomeButton, mEditButton;
    private Button mSelectAllButton, mDeleteButton;
    private TextView mNoConversationsTextView;
    private final Handler mHandler = new Handler();
    private ContactsContentObserver mContactsContentObserver;

    private boolean mHasUniteConnectionProblem;
    private boolean mIsLoginActive;
    private boolean mHasPun;


    public ChatFragment() {
    }

    void rebuildAdapterNumberNameMap() {
        mChatListViewAdapter.rebuildNumberNameMap();
    }

    /**
     * The updater travels in the arguments bundle, so it is available again when the framework
     * recreates the fragment.
     */
    public static ChatFragment newInstance(IDisplayNameUpdater displayNameUpdater) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHAT_FRAGMENT_DISPLAY_NAME_UPDATER, displayNameUpdater);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Trace.verbose("%s - onCreateView", LOG_TAG);
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);

        mNoConversationsTextView = (TextView) mRootView.findViewById(R.id.noConversationTextView);

        mActiveSearchView = (ActiveSearchView) mRootView.findViewById(R.id.activeSearchView);
        mActiveSearchView.setActiveSearchButtonClickListener(this);

        setButtonListeners();

        mContactListView = (ListView) mRootView.findViewById(R.id.contactListView);
        mChatListViewAdapter = new ChatListViewAdapter(getActivity(), R.layout.view_contact_list_item, getDisplayNameUpdater());
        mContactListView.setAdapter(mChatListViewAdapter);
        mChatListViewAdapter.setParentOnChatListItemListener(this);

        mTopView = mRootView.findViewById(R.id.topView);
        mButtonLayoutNormal = (LinearLayout) mRootView.findViewById(R.id.buttonContainerNormal);
        mButtonLayoutEdit = (LinearLayout) mRootView.findViewById(R.id.buttonContainerEdit);
        mLoginLayoutContainer = (FrameLayout) mRootView.findViewById(R.id.loginInfoLayoutContainer);
        mLoginInfoView = (LoginInfoView) mRootView.findViewById(R.id.loginFragmentChat);
        mLoginInfoView.setOnLoginInfoListener(mOnLoginInfoListener);
        mScrollIndicator = mRootView.findViewById(R.id.scrollIndicator);
        mContactListView.setOnScrollListener(this);
        updateButtonLayoutForEditMode();

        // The root layout reports downward scrolls, which hide the keyboard while search is open.
        InterceptRelativeLayout relativeLayout = (InterceptRelativeLayout) mRootView;
        if (relativeLayout != null) {
            relativeLayout.setOnScrollDownListener(this);
        }

        // All three loaders are initialised before any forceLoad call. onResume, refreshList and
        // onLoadFinished look them up by id and rely on them being present.
        final LoaderManager lm = getLoaderManager();
        lm.initLoader(CONTENT_OBSERVER_ON_CHANGE_LOADER_ID, null, this);
        lm.initLoader(ON_RESUME_LOADER_ID, null, this);
        lm.initLoader(ALL_UNREAD_CONVERSATIONS_LOADER_ID, null, this);

        return mRootView;
    }

    /**
     * Fails when the fragment was created without arguments, so newInstance must be used.
     */
    private IDisplayNameUpdater getDisplayNameUpdater() {
        return getArguments().getParcelable(CHAT_FRAGMENT_DISPLAY_NAME_UPDATER);
    }

    public void registerContentObserver() {
        Trace.verbose("registerContentObservers");
        // Without this guard getActivity() would be null when the fragment is not attached.
        if (!isAdded()){
            return;
        }
        if (mContactsContentObserver == null) {
            mContactsContentObserver = new ContactsContentObserver(this);
            getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsContentObserver);
        }
    }

    @Override
    public void onPause() {
        Trace.verbose("ChatFragment:onPause");
        LoaderManager lm = getLoaderManager();
        // Any in-flight load is cancelled while paused, so no result is delivered to a fragment
        // that is not showing. onResume forces a fresh load.
        if (lm.getLoader(ON_RESUME_LOADER_ID) != null) {
            lm.getLoader(ON_RESUME_LOADER_ID).cancelLoad();
        }
        if (lm.getLoader(CONTENT_OBSERVER_ON_CHANGE_LOADER_ID) != null) {
            lm.getLoader(CONTENT_OBSERVER_ON_CHANGE_LOADER_ID).cancelLoad();
        }
        if (lm.getLoader(ALL_UNREAD_CONVERSATIONS_LOADER_ID) != null) {
            lm.getLoader(ALL_UNREAD_CONVERSATIONS_LOADER_ID).cancelLoad();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Trace.verbose("ChatFragment:onResume");
        // The observer is registered here, not in onCreateView, and only once. It stays registered
        // across pause and resume until onDestroy.
        registerContentObserver();
        // The loader exists here because onCreateView, which calls initLoader, always runs before
        // onResume. forceLoad reloads even when a cached result is present.
        getLoaderManager().getLoader(ON_RESUME_LOADER_ID).forceLoad();
        updateLoginView();
        super.onResume();
    }

    /**
     * Returns false when no action listener is attached, so nothing navigates.
     */
    @Override
    public boolean show() {
        if (mOnChatFragmentActionListener != null) {
            mOnChatFragmentActionListener.onGoToScreen(2);
            return true;
        }
        return false;
    }

    public void refreshList() {
        Trace.verbose("ChatFragment:refreshList.");
        if (!isAdded()) {
            return;
        }
        // This forces the content-change loader, not the resume loader, so an empty result here
        // closes the conversation screen.
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            lm.getLoader(CONTENT_OBSERVER_ON_CHANGE_LOADER_ID).forceLoad();
        }
    }

    void handleNewMessageButtonPress() {
        mOnChatFragmentActionListener.onShowConversationDialog("", "");
    }

    void handleEditButtonPress() {
        mChatListViewAdapter.setInEditMode(true);
        updateButtonLayoutForEditMode();
    }

    /**
     * Toggles search, then refreshes the adapter with every paging through updateSearch("").
     */
    void handleSearchButtonPress() {
        mActiveSearchView.toggle();
        mNewButton.setEnabled(!mActiveSearchView.isOnScreen());
        boolean noConversations = mPagings.isEmpty();
        mEditButton.setVisibility(!mActiveSearchView.isOnScreen() && !noConversations ? View.VISIBLE : View.GONE);
        updateButtonLayoutForSearch();
        mTopView.setBackgroundResource(R.drawable.topbar_conversationview_edit);
        updateSearch("");
        mChatListViewAdapter.notifyDataSetChanged();
    }

    void cancelSearchMode() {
        mActiveSearchView.hide();
        mNewButton.setEnabled(true);
        boolean noConversations = mPagings.isEmpty();
        mEditButton.setVisibility(noConversations ? View.GONE : View.VISIBLE);
        mTopView.setBackgroundResource(R.drawable.topbar_conversationview);
        updateButtonLayoutForSearch();
        updateSearch("");
        mChatListViewAdapter.notifyDataSetChanged();
    }

    private void cancelEditMode() {
        handleCancelButtonPress();
    }

    void updateButtonLayoutForSearch() {
        if (!isAdded()) {
            return;
        }

        if (mActiveSearchView == null) {
            return;
        }

        // While search is open both button bars are hidden and swipe is locked. Swipe is unlocked
        // in handleCancelButtonPress.
        boolean isOnScreen = mActiveSearchView.isOnScreen();

        if (isOnScreen) {
            mButtonLayoutEdit.setVisibility(View.GONE);
            mButtonLayoutNormal.setVisibility(View.GONE);
            if (mOnChatFragmentActionListener != null) {
                mOnChatFragmentActionListener.onSwipeLock(true);
            }
        } else {
            mButtonLayoutNormal.setVisibility(View.VISIBLE);
        }

        mDeleteButton.setVisibility(isOnScreen ? View.GONE : View.VISIBLE);
        mDeleteButton.requestLayout();
        mSelectAllButton.setVisibility(isOnScreen ? View.GONE : View.VISIBLE);

        mButtonLayoutEdit.requestLayout();
        mButtonLayoutNormal.requestLayout();

        mCloseSearchView.setVisibility(isOnScreen ? View.VISIBLE : View.GONE);
        mHomeButton.setVisibility(mActiveSearchView.isOnScreen() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Search always runs over the full mPagings list and replaces the adapter content with the
     * hits, so the adapter list is lost until the next reload or search.
     */
    void updateSearch(String text) {
        mSearchHits.clear();
        // Upper-cased with the default locale before matching. An empty string passes startsWith
        // for every counterpart, so "" lists every paging.
        text = text.toUpperCase(Locale.getDefault());
        // A paging matches either by the adapter's upper-case name check or by a plain prefix of
        // its counterpart. It is added at most once.
        for (UspPaging paging : mPagings) {
            if (mChatListViewAdapter.upperCaseNameStartsWith(paging.getCounterpart(), text)) {
                mSearchHits.add(paging);
            } else if (paging.getCounterpart().startsWith(text)) {
                mSearchHits.add(paging);
            }
        }
        mChatListViewAdapter.reload(mSearchHits, false);
    }

    /**
     * Leaves edit mode, restores the normal top bar and home button, and releases the swipe lock
     * set for search.
     */
    void handleCancelButtonPress() {
        mChatListViewAdapter.setInEditMode(false);
        updateButtonLayoutForEditMode();
        mHomeButton.setVisibility(View.VISIBLE);
        mTopView.setBackgroundResource(R.drawable.topbar_conversationview);
        if (mOnChatFragmentActionListener != null) {
            mOnChatFragmentActionListener.onSwipeLock(false);
        }
    }

    void handleSelectAllButtonPress() {
        boolean allSelected = ((mChatListViewAdapter.getNumberOfSelectedThreads()) == mChatListViewAdapter.getCount());
        if (allSelected) {
            mChatListViewAdapter.deselectAll();
        } else {
            mChatListViewAdapter.selectAll();
        }

        updateSelectAllButtonText(!allSelected);
    }

    void updateSelectAllButtonText(boolean allSelected) {
        mSelectAllButton.setText(allSelected ? getResources().getString(R.string.deselect_all) : getResources().getString(R.string.select_all));
        mSelectAllButton.requestLayout();
    }

    void handleDeleteButtonPress() {
        showDeleteConfirmationDialogFragment();
    }

    private void showDeleteConfirmationDialogFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under this tag is removed in the same transaction, so at most
        // one confirmation dialog is open.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("com.ralvenex.messagingview.fragments.ConfirmationDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction joins the back stack only when the back stack already has entries.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ft.addToBackStack(null);
        }
        // The selected count serves both as the plural quantity and as the format argument. For 3
        // selected threads the plural form for 3 is used and 3 is inserted.
        int conversations = mChatListViewAdapter.getNumberOfSelectedThreads();
        ConfirmationDialogFragment confirmDialog = ConfirmationDialogFragment
                .newInstance(
                        "",
                        getResources().getQuantityString(R.plurals.conversation_count_to_delete, conversations, conversations),
                        getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        confirmDialog.setConfirmationDialogFragmentListener(this);
        confirmDialog.show(ft, "com.ralvenex.messagingview.fragments.ConfirmationDialog");
    }

    private void updateButtonLayoutForEditMode() {
        // Skipped while login is active so that showLoginView's hidden button bars are not shown
        // again.
        if (mIsLoginActive) {
            return;
        }

        if (mChatListViewAdapter.isInEditMode()) {
            mButtonLayoutEdit.setVisibility(View.VISIBLE);
            mButtonLayoutNormal.setVisibility(View.GONE);
            mTopView.setBackgroundResource(R.drawable.topbar_conversationview_edit);
            mHomeButton.setVisibility(View.GONE);
        } else {
            mButtonLayoutEdit.setVisibility(View.GONE);
            mButtonLayoutNormal.setVisibility(View.VISIBLE);
            mTopView.setBackgroundResource(R.drawable.topbar_conversationview);
            mHomeButton.setVisibility(View.VISIBLE);
        }

        mNewButton.setEnabled(!mActiveSearchView.isOnScreen());
        // The edit button is hidden when the list is empty or search is open.
        mEditButton.setVisibility(mChatListViewAdapter.isEmpty() || mActiveSearchView.isOnScreen() ? View.GONE : View.VISIBLE);

        boolean hasSelectedMessage = mChatListViewAdapter.isInEditMode() && (mChatListViewAdapter.getNumberOfSelectedThreads() > 0);
        // Outside edit mode the delete button is INVISIBLE rather than GONE, so it keeps its space
        // in the layout. It is enabled only with at least one selection.
        mDeleteButton.setVisibility(mChatListViewAdapter.isInEditMode() ? View.VISIBLE : View.INVISIBLE);
        mDeleteButton.setEnabled(mChatListViewAdapter.getNumberOfSelectedThreads() > 0);
        mDeleteButton.requestLayout();
        mSelectAllButton.setVisibility(hasSelectedMessage ? View.INVISIBLE : View.VISIBLE);
        updateSelectAllButtonText((mChatListViewAdapter.getNumberOfSelectedThreads()) == mChatListViewAdapter.getCount());

        mButtonLayoutEdit.requestLayout();
        mButtonLayoutNormal.requestLayout();
    }

    private void hideButtonLayouts() {
        mButtonLayoutNormal.setVisibility(View.GONE);
        mButtonLayoutEdit.setVisibility(View.GONE);
    }

    /**
     * Search and edit mode are both cancelled before the conversation opens, so the list is
     * restored on return.
     */
    void handleItemClick(ConversationThreadItemView convThreadItemView) {
        handleCancelActiveSearch();
        String counterpart = convThreadItemView.getPaging().getCounterpart();
        Trace.verbose("counterpart -> %s , status -> %d", counterpart, convThreadItemView.getPaging().getDeliveryStatus());
        mOnChatFragmentActionListener.onShowConversationDialog(counterpart, "");

    }

    /**
     * Clearing the search with "" refills the adapter with every paging before the view is hidden.
     */
    void handleCancelActiveSearch() {
        updateSearch("");
        mActiveSearchView.hide();
        updateButtonLayoutForSearch();
        handleCancelButtonPress();
    }

    void handleHomeButtonClick() {
        Trace.verbose("Clicked on home button");
        if (mOnChatFragmentActionListener != null) {
            mOnChatFragmentActionListener.onGoToScreen(1);
        }
        UiUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        handleDeleteAllSelectedThreads();
    }

    void handleDeleteAllSelectedThreads() {
        // Counterparts are collected before the adapter deletes the selected threads, because the
        // selection is read from the adapter.
        List<UspPaging> toDelete = mChatListViewAdapter.getSelectedThreads();
        int nbrToDelete = toDelete.size();
        List<String> paging2Delete = new ArrayList<>();
        for (int indx = 0; indx < nbrToDelete; indx++) {
            paging2Delete.add(toDelete.get(indx).getCounterpart());
        }
        // Drafts are removed first, then the listener deletes the pagings, then the adapter rows
        // go and edit mode ends.
        deleteDrafts(paging2Delete);
        mOnChatDeletePagingsListener.onDeletePagings(paging2Delete);
        mChatListViewAdapter.deleteSelectedThreads();
        mContactListView.requestLayout();
        mChatListViewAdapter.setInEditMode(false);
        updateButtonLayoutForEditMode();
    }

    /**
     * Drafts live in the "conversation_draft" preferences keyed by counterpart. Null counterparts
     * are skipped. apply() writes asynchronously.
     */
    private void deleteDrafts(List<String> paging2Delete) {
        SharedPreferences settings = getActivity().getSharedPreferences("conversation_draft", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (String counterpart : paging2Delete) {
            if (counterpart != null) {
                editor.remove(counterpart);
            }
        }
        editor.apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OnChatListItemListener Implementation
    @Override
    public void onItemClick(View convThreadItem) {
        handleItemClick((ConversationThreadItemView) convThreadItem);
    }

    @Override
    public void onEditCheckboxClick() {
        Trace.verbose("onEditCheckboxClick, count %d", (mChatListViewAdapter.getNumberOfSelectedThreads()));
        mDeleteButton.setEnabled(mChatListViewAdapter.getNumberOfSelectedThreads() > 0);
        mDeleteButton.requestLayout();

        updateSelectAllButtonText((mChatListViewAdapter.getNumberOfSelectedThreads()) == mChatListViewAdapter.getCount());
    }


    private void setButtonListeners() {
        mNewButton = (ImageView) mRootView.findViewById(R.id.newMessageButton);
        mNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNewMessageButtonPress();
            }
        });

        mSearchButton = (ImageView) mRootView.findViewById(R.id.searchButton);
        mSearchButton.setAlpha(1.0f);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSearchButtonPress();
            }
        });

        mEditButton = (ImageView) mRootView.findViewById(R.id.editButton);
        mEditButton.setAlpha(1.0f);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEditButtonPress();
            }
        });

        Button mCancelButton = (Button) mRootView.findViewById(R.id.editCancelButton);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelButtonPress();
            }
        });

        mSelectAllButton = (Button) mRootView.findViewById(R.id.editSelectAllButton);
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectAllButtonPress();
            }
        });

        mDeleteButton = (Button) mRootView.findViewById(R.id.editDeleteButton);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDeleteButtonPress();
            }
        });

        mCloseSearchView = mRootView.findViewById(R.id.closeSearchView);
        mCloseSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelActiveSearch();
            }
        });

        mHomeButton = (ImageView) mRootView.findViewById(R.id.homeImageView);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHomeButtonClick();
            }
        });

        mNoConversationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNoConnectivityIconClick();
            }
        });
    }

    void handleNoConnectivityIconClick() {
        if (mOnChatFragmentActionListener != null) {
            mOnChatFragmentActionListener.onNoConnectionIconClick();
        }
    }

    @Override
    public void onClick(String text) { //callback after text was entered in the edit field of ActiveSearch
        Trace.verbose("ActiveSearch onClick -> %s", text);
        updateSearch(text);
        mChatListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Trace.verbose("ChatFragment: onAttach()");
        // Listeners are taken from the activity only when not already set. If any of the three is
        // still missing, a fatal trace is written.
        if (mOnChatDeletePagingsListener == null) {
            if (activity instanceof OnChatDeletePagingsListener) {
                mOnChatDeletePagingsListener = (OnChatDeletePagingsListener) activity;
            }
        }
        if (mOnChatFragmentActionListener == null) {
            if (activity instanceof OnChatFragmentActionListener) {
                mOnChatFragmentActionListener = (OnChatFragmentActionListener) activity;
            }
        }
        if (mOnLoginInfoListener == null) {
            if (activity instanceof OnLoginInfoListener) {
                mOnLoginInfoListener = (OnLoginInfoListener) activity;
            }
        }
        if ((mOnChatDeletePagingsListener == null) ||
                (mOnChatFragmentActionListener == null) ||
                (mOnLoginInfoListener == null)) {
            Trace.fatal("%s must implement OnChatDeletePagingsListener, mOnChatFragmentActionListener, and OnLoginInfoListener", activity.toString());
        }
    }

    @Override
    public void onDetach() {
        Trace.verbose("ChatFragment: onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pending posts are removed and listeners cleared before unregistering the contacts
        // observer, so deferred runnables cannot reach a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        mOnChatDeletePagingsListener = null;
        mOnChatFragmentActionListener = null;
        mOnLoginInfoListener = null;
        if (mContactsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContactsContentObserver);
            mContactsContentObserver = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the adapter's number-to-name map whenever anything under the Contacts URI changes,
     * including descendant URIs.
     */
    private static class ContactsContentObserver extends ContentObserver {

        /**
         * The weak reference keeps the observer from holding the fragment alive once it is gone.
         * onChange then does nothing.
         */
        private final WeakReference<ChatFragment> mChatFragmentRef;

        ContactsContentObserver(ChatFragment chatFragment) {
            // A null Handler means onChange is called directly on whatever thread delivers the
            // notification, not posted to the main thread.
            super(null);
            mChatFragmentRef = new WeakReference<>(chatFragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Trace.verbose("ContactsContentObserver: Change detected in contacts. Rebuilding number name map.");

            ChatFragment chatFragment = mChatFragmentRef.get();
            if (chatFragment != null) {
                chatFragment.rebuildAdapterNumberNameMap();
            }
        }
    }

    public Counterpart getNameAndPhoneType(String number) {
        if (!isAdded()) {
            return null;
        }
        return mChatListViewAdapter != null ? mChatListViewAdapter.getNameAndPhoneType(number) : null;
    }

    /**
     * Posted through mHandler, so a pending update is dropped by onDestroy.
     */
    void postChatConversationViewUpdate(final int unreadConversations) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyUnhandledEventCount(unreadConversations);
            }
        });
    }

    @Override
    public Loader<List<UspPaging>> onCreateLoader(int id, Bundle args) {
        Trace.verbose("onCreateLoader Id %d: ", id);
        Loader loaderToUse = null;
        switch (id) {
            case CONTENT_OBSERVER_ON_CHANGE_LOADER_ID: // FALLTHROUGH
            case ON_RESUME_LOADER_ID:
                loaderToUse = new PagingLoader(getActivity());
                break;
            case ALL_UNREAD_CONVERSATIONS_LOADER_ID:
                loaderToUse = new UnreadConversationsLoader(getActivity());
                break;
        }

        return loaderToUse;
    }

    @Override
    public void onLoadFinished(Loader<List<UspPaging>> loader, List<UspPaging> pagings) {
        Trace.verbose("%s - onLoadFinished for loader Id: %d, count: %d", LOG_TAG, loader.getId(), pagings.size());

        // Both paging loaders share this branch. The ON_RESUME one runs on every resume and the
        // CONTENT_OBSERVER one on refreshList(), so each keeps its own loader instance and cached
        // result.
        if ((loader.getId() == ON_RESUME_LOADER_ID) || (loader.getId() == CONTENT_OBSERVER_ON_CHANGE_LOADER_ID)) {
            if (pagings.size() == 0) {
                mPagings = pagings;
                mChatListViewAdapter.reload(pagings, false);
                // close the conversation screen if onChange signals no more conversations
                if (mOnChatFragmentActionListener != null && loader.getId() == CONTENT_OBSERVER_ON_CHANGE_LOADER_ID) {
                    // Deferred through mHandler so the close runs after onLoadFinished returns.
                    // The listener is checked again inside because onDestroy may clear it before
                    // the post runs. onDestroy also removes pending posts.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnChatFragmentActionListener != null) {
                                mOnChatFragmentActionListener.onCloseConversationDialog();
                            }
                        }
                    });
                }
            } else {
                Trace.verbose("Loaded %d threads for loader Id: %d.", pagings.size(), loader.getId());
                mPagings = pagings;
                mChatListViewAdapter.reload(pagings, true);
            }

            mEditButton.setVisibility(mChatListViewAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            updateNoConversationsText(mIsLoginActive);

            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                Trace.verbose("Start loader for all unread conversation messages.");
                // The unread-count load is chained after every paging load, so the counts always
                // follow the latest paging list rather than running on their own schedule.
                loaderManager.getLoader(ALL_UNREAD_CONVERSATIONS_LOADER_ID).forceLoad();
            }
        } else if (loader.getId() == ALL_UNREAD_CONVERSATIONS_LOADER_ID) {
            Trace.verbose("Finished loading all unread conversation messages. Count: %d", pagings.size());
            Set<String> countParties = new HashSet<>();
            for (UspPaging paging : mPagings) {
                countParties.add(paging.getCounterpart());
            }

            // The unhandled event count is -1 whenever the adapter reports a failed delivery.
            // Otherwise it is the number of unread incoming pagings, not the number of distinct
            // counterparts.
            postChatConversationViewUpdate(mChatListViewAdapter.hasFailedDeliveries() ? -1 : pagings.size());
            // Counts unread pagings per counterpart. For example, three unread from "A" and one
            // from "B" give {A: 3, B: 1}. A counterpart with no unread pagings gets no entry.
            Map<String, MessagingUtils.MutableInt> nbrOfUnreadConversations = new HashMap<>();
            for (UspPaging paging : pagings) {
                String counterpart = paging.getCounterpart();
                if (nbrOfUnreadConversations.containsKey(counterpart)) {
                    nbrOfUnreadConversations.get(counterpart).increase();
                } else {
                    nbrOfUnreadConversations.put(counterpart, new MessagingUtils.MutableInt(1));
                }
            }
            mChatListViewAdapter.setNbrOfUnreadConversationsMap(nbrOfUnreadConversations);
        }

        // This runs after every loader, including the unread one. While login is active the button
        // bars stay hidden. Otherwise any finished load leaves edit mode.
        if (mIsLoginActive) {
            hideButtonLayouts();
        } else {
            mSearchButton.setVisibility(mChatListViewAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            if (mChatListViewAdapter.isInEditMode()) {
                cancelEditMode();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<UspPaging>> loader) {
        Trace.verbose("onLoaderReset");
    }

    @Override
    public void onLeave() {
        cancelEditAndSearchMode();
    }

    @Override
    public void onScrollDown() {
        if (mActiveSearchView.isOnScreen()) {
            UiUtils.hideKeyboard(mActiveSearchView);
        }
    }

    private void updateNoConversationsText(boolean loginRequired) {
        Trace.verbose("updateNoConversationsText");
        if (mChatListViewAdapter == null || mNoConversationsTextView == null) {
            return;
        }
        // The empty-state text is shown only when the list is empty and no login is required. A
        // connection problem switches it to the warning text and icon.
        if ((mChatListViewAdapter.getCount() <= 0) && !loginRequired) {
            mNoConversationsTextView.setVisibility(View.VISIBLE);
            if (mHasUniteConnectionProblem) {
                mNoConversationsTextView.setText(getResources().getString(R.string.you_will_not_receive_any_conversation_messages));
                mNoConversationsTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.system_red_full, 0, 0);
            } else {
                mNoConversationsTextView.setText(getResources().getString(R.string.no_conversations));
                mNoConversationsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            mNoConversationsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginStateChanged(UniteLoginState uniteLoginState, boolean hasPun) {
        // The login view is refreshed only when the PUN flag actually changes. Other login state
        // changes are ignored here.
        boolean punUpdated = hasPun != mHasPun;
        mHasPun = hasPun;

        if (punUpdated) {
            updateLoginView();
        }
    }

    @Override
    public void onUniteUserLoginChanged(boolean canLogin) {
        if (mLoginInfoView == null) {
            return;
        }
        mLoginInfoView.setLoginButtonEnabled(canLogin);
    }

    /**
     * The list, scroll indicator and button bars are hidden and edit mode is cancelled. The flag
     * set in onLoginStarted keeps later loads from showing the buttons again.
     */
    private void showLoginView(final int loginType) {
        if (mContactListView == null || mLoginLayoutContainer == null) {
            Trace.verbose("layouts are null. Will not show login info view.");
            return;
        }

        mContactListView.setVisibility(View.GONE);
        mLoginLayoutContainer.setVisibility(View.VISIBLE);
        mLoginInfoView.setLoginType(loginType);
        cancelEditMode();
        mScrollIndicator.setVisibility(View.GONE);
        hideButtonLayouts();
    }

    @Override
    public void onLoginStarted(final int loginType) {
        mIsLoginActive = true;
        showLoginView(loginType);
    }

    private void hideLoginView() {
        if (mContactListView == null || mLoginLayoutContainer == null) {
            Trace.verbose("layouts are null. Will not hide login info view.");
            return;
        }
        // This returns early if the login view is already hidden, so repeated calls do not force
        // the normal button bar visible.
        if (mLoginLayoutContainer.getVisibility() == View.GONE) {
            return;
        }

        mContactListView.setVisibility(View.VISIBLE);
        mLoginLayoutContainer.setVisibility(View.GONE);
        mButtonLayoutNormal.setVisibility(View.VISIBLE);
        mScrollIndicator.setVisibility(View.VISIBLE);
        updateButtonLayoutForSearch();
    }

    @Override
    public void onLoginCompleted() {
        mIsLoginActive = false;
        hideLoginView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The indicator is hidden when the list is empty, or when the first row is visible with
        // its top exactly at 0. Any scroll away from the top shows it.
        if ((totalItemCount == 0) || ((firstVisibleItem == 0) && (visibleItemCount > 0) && (mContactListView.getChildAt(0).getTop() == 0))) {
            mScrollIndicator.setVisibility(View.GONE);
        } else {
            mScrollIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Search is cancelled first, then edit mode.
     */
    public void cancelEditAndSearchMode() {
        cancelSearchMode();
        cancelEditMode();
    }

    /**
     * The flag is stored even when the fragment is not added. The next updateNoConversationsText
     * call picks it up.
     */
    public void setHasUniteConnectionProblem(boolean hasUniteConnectionProblem) {
        mHasUniteConnectionProblem = hasUniteConnectionProblem;
        if (!isAdded()) {
            return;
        }
        updateNoConversationsText(mIsLoginActive);
    }

    /**
     * The login type passed to the login view is 2 when a PUN is present and 1 otherwise.
     */
    private void updateLoginView() {
        if (mIsLoginActive) {
            showLoginView(mHasPun ? 2 : 1);
        } else {
            hideLoginView();
        }
    }

    public static class PagingLoader extends AsyncTaskLoader<List<UspPaging>> {
        private List<UspPaging> mThreads;

        public PagingLoader(Context context) {
            super(context);
        }

        @Override
        public List<UspPaging> loadInBackground() {
            Trace.verbose("loadInBackground");
            List<UspPaging> threads = new ArrayList<>();

            Cursor threadsCursor = null;
            try {
                UspPagingAccessor accessor = new UspPagingAccessor(getContext().getContentResolver());
                threadsCursor = accessor.read(QueryLatestInAllConversationThreads.getInstance());
                if (threadsCursor != null && threadsCursor.moveToFirst()) {
                    while (!threadsCursor.isAfterLast()) {
                        UspPaging thread = accessor.createFromCursor(threadsCursor);
                        threads.add(thread);
                        threadsCursor.moveToNext();
                    }
                }
            } catch (MessageAccessException e) {
                Trace.error("Failed Query latest in all conversation threads: %s", e);
                Syslog.error("Failed to read conversation from message database");
            } finally {
                if (threadsCursor != null) {
                    threadsCursor.close();
                }
            }
            return threads;

        }

        @Override
        public void deliverResult(List<UspPaging> threads) {
            if (isReset()) {
                // The Loader has been reset; ignore the result and invalidate the data.
                if (threads != null) {
                    onReleaseResources(threads);
                }
            }

            List<UspPaging> oldApps = threads;
            mThreads = threads;

            if (isStarted()) {
                // If the Loader is in a started state, deliver the results to the
                // client. The superclass method does this for us.
                super.deliverResult(threads);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered again on start. A new load runs only when content
            // changed or nothing is cached.
            if (mThreads != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mThreads);
            }

            if (takeContentChanged() || mThreads == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        public void onCanceled(List<UspPaging> threads) {
            super.onCanceled(threads);
            // At this point we can release the resources associated with 'threads'
            // if needed.
            onReleaseResources(threads);
        }

        @Override
        protected void onReset() {
            // The loader is stopped and its cached list dropped, so the next start loads again.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with the held threads
            // if needed.
            if (mThreads != null) {
                onReleaseResources(mThreads);
                mThreads = null;
            }

        }

        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(List<UspPaging> threads) {
            // For a simple List, there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }

    /**
     * Reuses PagingLoader's caching and lifecycle. Only the query differs: all unread incoming
     * conversations instead of the latest paging per thread.
     */
    public static class UnreadConversationsLoader extends PagingLoader {

        public UnreadConversationsLoader(Context context) {
            super(context);
        }

        @Override
        public List<UspPaging> loadInBackground() {
            Trace.verbose("UnreadConversationsLoader: loadInBackground");
            List<UspPaging> threads = new ArrayList<>();

            Cursor threadsCursor = null;
            try {
                UspPagingAccessor accessor = new UspPagingAccessor(getContext().getContentResolver());

                // As in PagingLoader, a failed query yields an empty list rather than null.
                threadsCursor = accessor.read(QueryAllUnreadIncomingConversations.getInstance());
                if (threadsCursor != null && threadsCursor.moveToFirst()) {
                    while (!threadsCursor.isAfterLast()) {
                        UspPaging thread = accessor.createFromCursor(threadsCursor);
                        threads.add(thread);
                        threadsCursor.moveToNext();
                    }
                }

            } catch (MessageAccessException e) {
                Trace.error("Failed Query latest in all conversation threads: %s", e);
                Syslog.error("Failed to read conversation from message database");
            } finally {
                if (threadsCursor != null) {
                    threadsCursor.close();
                }
            }
            return threads;
        }
    }
}
