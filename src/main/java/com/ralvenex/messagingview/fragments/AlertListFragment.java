/*
 * Shows the user's alerts in a list that a UspLoader fills. Each finished load comes back through
 * updateAlerts, which uses the loader id to send the results to the adapter, to a single-entry
 * refresh, or to the host's top bar. onAttach stores the host activity as three listener
 * interfaces, and delete, forward and system-status actions are passed to them. The long-press
 * menu saves the chosen paging in mUspPagingForDialog, and the button handler, the delete
 * confirmation and the screenshot receiver read it later. A hint follows one paging id and stays
 * visible while that paging is scrolled out of view. Two observable singletons drive the loading
 * indicator (start/stop) and the system status banner (resume/pause).
 */
package com.ralvenex.messagingview.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.adapters.AlertListViewAdapter;
import com.ralvenex.messagingview.contentobservers.SystemStatusErrorObserver;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.messagingview.interfaces.OnAlertListFragmentActionListener;
import com.ralvenex.messagingview.interfaces.OnAlertListMenuActionListener;
import com.ralvenex.messagingview.utils.AlertsLoadingProgressBarObserver;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.SystemError;
import com.ralvenex.messagingview.utils.SystemErrorUtils;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.CommonIntents;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link AlertViewInteractionListener} interface, {@link
 * OnAlertListMenuActionListener} and {@link OnAlertListFragmentActionListener}
 * <p/>
 */
public class AlertListFragment extends MedicViewFragment implements ConfirmationDialogFragment.OnConfirmationDialogFragmentListener, AbsListView.OnScrollListener, DialogConfig.OnDialogListener, View.OnClickListener, Observer {

    /**
     * Action of the local broadcast that sets off sharing of the alert; the broadcast must carry
     * the screenshot Uri under BUNDLE_URI_KEY.
     */
    public static final String BROADCAST_SCREENSHOT_READY =
            "com.ralvenex.messagingview.fragments.AlertListFragment.screenshot_ready";
    public static final String BUNDLE_URI_KEY =
            "com.ralvenex.messagingview.fragments.AlertListFragment.bundle_uri_key";
    /**
     * Start value for the severity scan before any level is seen; a lower level is more severe, so
     * red (0) wins over yellow (1).
     */
    public static final int NO_ERROR_SEVERITY = -1;
    public static final int SYSTEM_ERROR_SEVERITY_RED = 0;
    public static final int SYSTEM_ERROR_SEVERITY_YELLOW = 1;
    static final String LOG_TAG = AlertListFragment.class.getSimpleName();
    private static final String BUNDLE_USERNAME_KEY = "com.ralvenex.messagingview.fragments.AlertListFragment.bundle_username_key";
    private static final String BUNDLE_UNITE_CONVERSATIONS_IS_DISABLED_KEY = "com.ralvenex.messagingview.fragments.AlertListFragment.bundle_unite_conversations_is_disabled_key";
    private static final String BUNDLE_DIS_ENVIRONMENT_KEY = "com.ralvenex.messagingview.fragments.AlertListFragment.bundle_dis_environment_key";
    /**
     * Value of mShowAlertHintId that means no hint is pending; every hint check returns early when
     * it sees this value.
     */
    private static final long NO_ALERT_HINT = 0;
    private ListView mAlertListView;
    private ProgressBar mProgressBar;

    private AlertViewInteractionListener mAlertViewInteractionListener;
    private AlertListViewAdapter mAlertListViewAdapter;
    // mUspPagingForDialog is needed by the dialog interface because it doesn't pass data to the dialog box on it's own
    // (more than just a string we have to set)
    private UspPaging mUspPagingForDialog;
    private TextView mNoAlertsView;
    private TextView mAlertHintTextView;
    private View mRootView;
    private UspLoader mUspLoader;
    /**
     * Unique id of the paging the hint points at; set by the single-paging reload paths and reset
     * by hideHint.
     */
    private long mShowAlertHintId = NO_ALERT_HINT;
    /**
     * Read from the arguments in onCreateView; when true, the long-press menu leaves out the
     * forward button.
     */
    private boolean mIsUniteConversationsDisabled = false;
    private OnAlertListMenuActionListener mOnAlertListMenuActionListener;
    private OnAlertListFragmentActionListener mOnAlertListFragmentActionListener;
    /**
     * Ids captured when a delete confirmation opens and used up by onPositive; the confirmation
     * callback carries no data, so the ids must be kept here between the two.
     */
    private long[] mPendingUspPagingsIdsToDelete;
    /**
     * Chooses the wording and icon of the empty-list text in updateNoAlertsText.
     */
    private boolean mHasUniteConnectionProblem;
    private boolean showDisBanner = false;
    private TextView mDectReceivingAlertsText;

    // registered when alert details are opened; unregisters itself once the screenshot is ready and shares the alert
    private final BroadcastReceiver screenshotBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before doing any work, so each registration from onDialogButtonClick
            // handles exactly one broadcast.
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(screenshotBroadcastReceiver);
            // Shares the Uri from the broadcast along with the Uris taken from the paging last
            // chosen in the menu and the app's label, so mUspPagingForDialog must still hold that
            // paging when the broadcast arrives.
            CommonIntents.shareAlert(
                    requireActivity(),
                    (Uri) intent.getParcelableExtra(BUNDLE_URI_KEY),
                    MessagingUtils.getDigistatUris(mUspPagingForDialog),
                    "",
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
            );
        }
    };

    /**
     * Called by the adapter when an item's menu is requested; it builds the buttons in display
     * order: delete (id 0), the optional forward (id 5) and delete all (id 1). These ids are the
     * ones onDialogButtonClick switches on.
     */
    private final IMenuDialogViewer mDialogViewer = aUspPaging -> {
        // fill in all the dialog info beforehand
        mUspPagingForDialog = aUspPaging;
        List<DialogConfig.ListButton> buttons = new ArrayList<>();
        // delete alert
        buttons.add(new DialogConfig.ListButton(0, R.drawable.ic_delete_alert));

        // Forwarding is offered only when conversations are enabled; the two-argument factory
        // always disables them.
        if (!mIsUniteConversationsDisabled) {
            // forward alert body as conversation message
            buttons.add(new DialogConfig.ListButton(5));
        }

        // delete all alerts
        buttons.add(new DialogConfig.ListButton(1, R.drawable.ic_delete_all_alerts));
        // This fragment is passed as the dialog listener, so button presses come back to
        // onDialogButtonClick.
        MenuDialog md = MenuDialog.newInstance(new DialogConfig(buttons, AlertListFragment.this));

        // Showing the dialog needs the activity's fragment manager, so while detached the request
        // is dropped with a warning, after the paging has already been saved.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            Trace.warning("%s: Tried to show dialog while detached from activity.", LOG_TAG);
            return;
        }

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        md.show(fragmentManager, "com.ralvenex.messagingview.fragments.MenuDialog");
        // Runs the show transaction at once so the dialog is added before this callback returns.
        fragmentManager.executePendingTransactions();
    };

    /**
     * After completing construction, the next phase for the Fragment is onCreateView().  To ensure that it is defined
     * in every Fragment, we implement the {@link AlertListFragment#newInstance()} pattern.
     *
     * @return A new instance of fragment AlertListFragment.
     */
    public static AlertListFragment newInstance() {
        // Default factory with no user name and conversations enabled; the DIS key is not set, so
        // onCreateView reads false and hides the banner.
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_USERNAME_KEY, null);
        args.putBoolean(BUNDLE_UNITE_CONVERSATIONS_IS_DISABLED_KEY, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiates a new Alert list fragment with conversations disabled.
     *
     * @param isDisEnvironment whether the DIS environment banner is shown
     */
    public static AlertListFragment newInstance(String userName, boolean isDisEnvironment) {
        // Always stores conversations as disabled, unlike the no-argument factory, so this variant
        // never offers forwarding.
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_USERNAME_KEY, userName);
        args.putBoolean(BUNDLE_UNITE_CONVERSATIONS_IS_DISABLED_KEY, true);
        args.putBoolean(BUNDLE_DIS_ENVIRONMENT_KEY, isDisEnvironment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_alert_list, container, false);

        // set the Scroll Indicator for the List view
        View scrollIndicator = mRootView.findViewById(R.id.scrollIndicatorAlertList);
        mAlertHintTextView = (TextView) mRootView.findViewById(R.id.alert_hint);

        // A tap on the hint goes to onClick, which scrolls to the top and hides the hint.
        mAlertHintTextView.setOnClickListener(this);

        mAlertListView = (ListView) mRootView.findViewById(R.id.alertListView);

        // Scroll callbacks go to onScroll, which checks again whether a pending hint should still
        // show.
        mAlertListView.setOnScrollListener(this);

        // The adapter gets the menu callback and the host's interaction listener; onAttach runs
        // before onCreateView, so the listener is already set when the host implements all three
        // interfaces.
        mAlertListViewAdapter = new AlertListViewAdapter(
                requireActivity(),
                R.layout.view_list_alert_item,
                mDialogViewer,
                mAlertViewInteractionListener);
        Bundle args = getArguments();
        // Without arguments the flags keep their defaults and the banner and scroll indicator keep
        // their layout visibility.
        if (null != args) {
            mIsUniteConversationsDisabled = args.getBoolean(BUNDLE_UNITE_CONVERSATIONS_IS_DISABLED_KEY);

            showDisBanner = args.getBoolean(BUNDLE_DIS_ENVIRONMENT_KEY, false);
            // The banner and the scroll indicator are shown or hidden together.
            mRootView.findViewById(R.id.disBanner).setVisibility(showDisBanner ? View.VISIBLE : View.GONE);
            scrollIndicator.setVisibility(showDisBanner ? View.VISIBLE : View.GONE);

            if (showDisBanner) {
                // When the banner is shown, the list's top margin is cleared; the cast requires
                // the list's parent to supply margin layout params.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAlertListView.getLayoutParams();
                lp.topMargin = 0;
                mAlertListView.setLayoutParams(lp);
            }
        }
        mNoAlertsView = (TextView) mRootView.findViewById(R.id.noAlertsView);
        mProgressBar = mRootView.findViewById(R.id.indeterminateProgressBar);
        mDectReceivingAlertsText = mRootView.findViewById(R.id.dect_progress_bar_text);
        mAlertListView.setAdapter(mAlertListViewAdapter);
        mAlertListView.setLongClickable(true);
        return mRootView;
    }

    void handleSystemStatusWarningClick() {
        // The host listeners become null in onDetach, so calls that arrive after detaching do
        // nothing.
        if (mOnAlertListFragmentActionListener != null) {
            mOnAlertListFragmentActionListener.onSystemStatusWarningClick();
        }
    }

    void handleEraseAllAlerts(long[] ids) {
        if (mOnAlertListMenuActionListener != null) {
            mOnAlertListMenuActionListener.onDeleteAllAlerts(ids);
        }
    }

    void handleForwardPagingBodyAsConversationMessage(UspPaging paging) {
        if (mOnAlertListMenuActionListener != null) {
            // Both the listener and the paging must be present before forwarding.
            if (null != paging) {
                mOnAlertListMenuActionListener.onForwardMessageBodyAsConversationMessage(paging);
            }
        }
    }

    /**
     * Builds the confirmation text from a quantity string chosen by alertCount, so 1 and 5 can
     * pick different plural forms. Any confirmation dialog already showing is removed in the same
     * transaction, so only one is on screen.
     */
    private void showDeleteAlertsDialogFragment(int alertCount) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (null != fragmentManager.findFragmentByTag("com.ralvenex.messagingview.fragments.ConfirmationDialog")) {
            // Remove the fragment if it is currently displayed.
            Fragment prevDialog = fragmentManager.findFragmentByTag("com.ralvenex.messagingview.fragments.ConfirmationDialog");
            fragmentTransaction.remove(prevDialog);
        }
        // The transaction joins the back stack only if the activity already has entries there.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentTransaction.addToBackStack(null);
        }
        String confirmationMessage = getResources().getQuantityString(
                R.plurals.alert_count_to_delete,
                alertCount,
                alertCount);

        ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(
                "",
                confirmationMessage,
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel));
        // Delete then reaches onPositive and Cancel reaches onNegative on this fragment.
        dialogFragment.setConfirmationDialogFragmentListener(this);
        dialogFragment.show(fragmentTransaction, "com.ralvenex.messagingview.fragments.ConfirmationDialog");
    }

    /**
     * Applies a reloaded entry only when it is marked deleted or its paging has no counterpart;
     * entries whose paging has a counterpart are left as they are. For example, if entry 42 is
     * deleted while the hint points at 42, the adapter is updated, the hint is hidden and the host
     * gets onRefresh.
     */
    private void refreshPaging(UspPagingEntry uspPagingEntry) {
        if (uspPagingEntry == null || mAlertListViewAdapter == null) {
            return;
        }
        UspPaging uspPaging = uspPagingEntry.getPaging();
        if (uspPagingEntry.isDeleted() || !uspPaging.hasCounterpart()) {
            mAlertListViewAdapter.insertOrUpdatePaging(uspPagingEntry);
            long id = uspPagingEntry.getId();
            if (id == mShowAlertHintId) {
                hideHint();
            }
            mAlertViewInteractionListener.onRefresh(uspPaging, id);
        }
    }

    @Override
    public void onAttach(Context aContext) {
        super.onAttach(aContext);
        Trace.verbose("%s: onAttach()", LOG_TAG);
        // Make sure the calling Activity implements the expected interfaces to communicate with this Fragment
        if (!(aContext instanceof AlertViewInteractionListener && aContext instanceof OnAlertListMenuActionListener && aContext instanceof OnAlertListFragmentActionListener)) {
            // Logged at fatal level while execution continues, so the listener fields keep their
            // previous values.
            Trace.fatal("%s: %s must implement AlertViewInteractionListener, OnAlertListMenuActionListener, OnAlertListFragmentActionListener, ", LOG_TAG, aContext.toString());
        } else {
            mAlertViewInteractionListener = (AlertViewInteractionListener) aContext;
            mOnAlertListMenuActionListener = (OnAlertListMenuActionListener) aContext;
            mOnAlertListFragmentActionListener = (OnAlertListFragmentActionListener) aContext;
        }

        // A new loader is created on every attach and is cancelled and dropped in onDetach, so it
        // exists only between attach and detach.
        mUspLoader = new UspLoader((Activity) aContext, mOnAlertListFragmentActionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Trace.verbose("%s: onPause()", LOG_TAG);
        // Stops system status updates while paused; onResume adds the observer again, so each add
        // has a matching delete.
        SystemStatusErrorObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Trace.verbose("%s: onResume()", LOG_TAG);
        // Each resume reloads the list and the top bar, so changes made while paused show up.
        updateAllAlerts();
        mUspLoader.refreshTopBar();
        SystemStatusErrorObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDetach() {
        Trace.verbose("%s: onDetach()", LOG_TAG);
        mOnAlertListMenuActionListener = null;
        mOnAlertListFragmentActionListener = null;
        mAlertViewInteractionListener = null;
        // Pending loads are cancelled before the loader is dropped; afterwards the restart,
        // update, filtered and by-ids entry points log and return because the loader is null.
        mUspLoader.cancelLoaders();
        mUspLoader = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear all the view vars so they do not reference the detached views
        mAlertListView = null;
        mNoAlertsView = null;
    }

    void handleDeleteAlert(UspPaging aUspPaging) {
        if (null != aUspPaging) {
            // A single delete is stored as a one-element array, so onPositive handles one alert
            // and all alerts the same way.
            mPendingUspPagingsIdsToDelete = new long[1];
            mPendingUspPagingsIdsToDelete[0] = aUspPaging.getUniqueId();
            showDeleteAlertsDialogFragment(1);
        }
    }

    void handleDeleteAlerts() {
        // An empty list opens no dialog, so the user is never asked to delete zero alerts.
        if (!mAlertListViewAdapter.isEmpty()) {
            prepareToDeleteAllAlerts();
            int alertCount = mAlertListViewAdapter.getCount();
            showDeleteAlertsDialogFragment(alertCount);
        }
    }

    /**
     * Copies the adapter's current ids in list order; a null item leaves 0 in its slot. For
     * example, three items with ids 7, 8 and 9 give {7, 8, 9}.
     */
    void prepareToDeleteAllAlerts() {
        int count = mAlertListViewAdapter.getCount();
        mPendingUspPagingsIdsToDelete = new long[count];
        for (int i = 0; i < count; i++) {
            UspPaging uspPaging = mAlertListViewAdapter.getItem(i);
            if (uspPaging != null) {
                mPendingUspPagingsIdsToDelete[i] = uspPaging.getUniqueId();
            }
        }
    }

    @Override
    public void onPositive() {
        // Null when no delete is pending. The ids are cleared after use, so a later confirmation
        // cannot repeat the delete. Single and bulk deletes both reach the host through
        // onDeleteAllAlerts.
        if (mPendingUspPagingsIdsToDelete != null) {
            handleEraseAllAlerts(mPendingUspPagingsIdsToDelete);
            mPendingUspPagingsIdsToDelete = null;
        }
    }

    @Override
    public void onNegative() {
        // no action necessary on delete alert(s) cancel
    }

    public void refreshAlertList() {
        // Skipped when not added, because the adapter is created only in onCreateView.
        if (isAdded()) {
            mAlertListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list hides the banner. Above SystemErrorUtils.SINGLE_SYSTEM_ERROR errors,
     * the title is the count plus a fixed phrase, such as 3 followed by the multiple-warnings
     * text. At exactly that count, it is the HTML banner text for the first error's fault type.
     */
    public void initializeSystemStatusErrorBanner(List<SystemError> problemsList) {
        if (isAdded()) {
            RelativeLayout systemStatusWarning = mRootView.findViewById(R.id.system_status_warning_layout);
            if (problemsList != null && problemsList.size() > 0) {
                systemStatusWarning.setVisibility(View.VISIBLE);
                setSystemBackgroundColorAndIcon(problemsList, systemStatusWarning);
                TextView text = mRootView.findViewById(R.id.system_status_warning_title);
                View moreButton = mRootView.findViewById(R.id.system_status_warning_more);
                // The listener is set again on every banner update; it sends the tap to the host
                // through handleSystemStatusWarningClick.
                moreButton.setOnClickListener(v -> handleSystemStatusWarningClick());
                if (problemsList.size() > SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
                    text.setText(problemsList.size() + " " + getResources().getString(R.string.multiple_system_status_warnings));
                } else if (problemsList.size() == SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
                    text.setText(fromHtml(SystemErrorUtils.getBannerTextForSystemErrorType(getContext(), problemsList.get(0).getFaultType())));
                }
            } else {
                systemStatusWarning.setVisibility(View.GONE);
            }
        }
    }

    private Spanned fromHtml(String text) {
        // Legacy mode parses the banner text as HTML, so its markup is rendered as styled text.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Finds the lowest level among the errors, because lower means more severe. For example,
     * levels 1, 0, 1 give 0, which means a red background and icon. A lowest level that is neither
     * 0 nor 1 leaves the background and icon as they were.
     */
    private void setSystemBackgroundColorAndIcon(List<SystemError> errors, RelativeLayout systemStatusLayout) {
        int minSystemStatusErrorId = NO_ERROR_SEVERITY; //severity 0 is red and severity 1 is yellow
        for (SystemError systemError : errors) {
            // The first error seeds the minimum, and later errors replace it only with a smaller
            // level.
            if (minSystemStatusErrorId == NO_ERROR_SEVERITY) {
                minSystemStatusErrorId = systemError.getLevel();
            } else if (minSystemStatusErrorId > systemError.getLevel()) {
                minSystemStatusErrorId = systemError.getLevel();
            }
        }
        if (minSystemStatusErrorId == SYSTEM_ERROR_SEVERITY_RED) {
            if (getContext() != null) {
                systemStatusLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.system_status_error_red_background));
            }
            mRootView.findViewById(R.id.system_status_error_icon)
                    .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_system_error_red));
        } else if (minSystemStatusErrorId == SYSTEM_ERROR_SEVERITY_YELLOW) {
            if (getContext() != null) {
                systemStatusLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.system_status_error_yellow_background));
            }
            mRootView.findViewById(R.id.system_status_error_icon)
                    .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_system_error_yellow));
        }

    }

    /**
     * Reloads the list of alerts and the top bar alerts.
     */
    public void restartAlertLoader() {
        // Logged and skipped when called outside attach and detach.
        if (mUspLoader == null) {
            Trace.error("UspLoader was null during alert loader restart");
            return;
        }

        mUspLoader.refreshList();
        mUspLoader.refreshTopBar();
    }

    /**
     * Returns the method name of the frame that comes right after the first frame named
     * getStackTrace, or null if there is none. For example, frames getStackTrace, onResume,
     * performResume give onResume.
     */
    public static String trace(StackTraceElement[] trace) {
        boolean next = false;
        for (StackTraceElement stackItem : trace) {
            if (next) {
                return stackItem.getMethodName();
            }
            next = stackItem.getMethodName().equals("getStackTrace");
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll checks a pending hint again, so once the hinted alert scrolls into view the
        // hint disappears.
        if (NO_ALERT_HINT != mShowAlertHintId) {
            showAlertHintIfNeeded(mShowAlertHintId);
        }
    }

    /**
     * This function updates the list of alerts when the loader has finished.
     *
     * @param aLoader - our loader which polls and gets UspPaging objects
     * @param aAlerts - the list of UspPaging objects
     */
    public void updateAlerts(Loader<List<UspPagingEntry>> aLoader, List<UspPagingEntry> aAlerts) {
        // Missing results or a missing loader are only logged, and the empty-text update is
        // skipped as well.
        if (aAlerts == null || aLoader == null) {
            Trace.extreme("%s: aAlerts == null or aLoader == null!", LOG_TAG);
            return;
        }

        // Results that arrive while the fragment is not added are dropped, since its views and
        // resources may not be available.
        if (!isAdded()) {
            return;
        }

        Trace.extreme("%s: Loaded %d alerts.", LOG_TAG, aAlerts.size());

        // The loader id decides how the results are applied: a full list, one entry, a batch of
        // entries, or top-bar data for the host.
        int loaderId = aLoader.getId();
        switch (loaderId) {
            case UspLoader.LOADER_ALL_ALERTS_ID: // all alerts
                Trace.extreme("%s: Reloaded All alerts.", LOG_TAG);
                if (mAlertListViewAdapter != null) {
                    // A pending hint survives a full reload only if its paging is among the new
                    // results; otherwise it is hidden. The on-screen check runs before reload,
                    // against the adapter's previous contents.
                    if (mShowAlertHintId != NO_ALERT_HINT) {
                        boolean isHintPagingLoaded = false;
                        for (UspPagingEntry uspPagingEntry : aAlerts) {
                            if (mShowAlertHintId == uspPagingEntry.getPaging().getUniqueId()) {
                                isHintPagingLoaded = true;
                                break;
                            }
                        }
                        if (isHintPagingLoaded) {
                            showAlertHintIfNeeded(mShowAlertHintId);
                        } else {
                            hideHint();
                        }
                    }
                    mAlertListViewAdapter.reload(aAlerts);
                }
                break;
            case UspLoader.LOADER_ONE_ALERT_ID: // one alert
                Trace.extreme("%s: Reloaded One alert.", LOG_TAG);
                // Send the reloaded One Paging to the appropriate view for refresh
                if (aAlerts.size() == 0 || mAlertListViewAdapter == null) {
                    break;
                }

                UspPagingEntry uspPagingEntry = aAlerts.get(0);
                refreshPaging(uspPagingEntry);
                UspPaging uspPaging = uspPagingEntry.getPaging();
                if (null != uspPaging) {
                    if (mAlertListViewAdapter.isEmpty()) {
                        break;
                    }
                    // The hint is recorded only for an unread paging with no counterpart that now
                    // sits at adapter position 0. For example, a new unread alert with id 15 at
                    // the top sets mShowAlertHintId to 15, and the hint shows unless item 15 is on
                    // screen.
                    boolean isPagingUnread = !uspPaging.isRead();
                    boolean isPagingRepliedTo = uspPaging.hasCounterpart();
                    boolean isUnreadPagingNotRepliedTo = isPagingUnread && !isPagingRepliedTo;
                    UspPaging firstPaging = mAlertListViewAdapter.getItem(0);
                    boolean isPagingAtTop = (firstPaging != null && (firstPaging.getUniqueId() == uspPaging.getUniqueId()));
                    if (isUnreadPagingNotRepliedTo && isPagingAtTop) {
                        // record the id for the hint icon
                        mShowAlertHintId = uspPaging.getUniqueId();
                        showAlertHintIfNeeded(mShowAlertHintId);
                    }
                }
                break;
            case UspLoader.LOADER_ALERTS_BY_IDS_ID: // alerts by ids
                if (mAlertListViewAdapter != null) {
                    // Each entry of a by-ids load goes straight to the adapter, with no
                    // counterpart check and no hint handling.
                    for (UspPagingEntry uspPagingEntry2 : aAlerts) {
                        mAlertListViewAdapter.insertOrUpdatePaging(uspPagingEntry2);
                    }
                }
                break;
            case UspLoader.LOADER_GET_TOPBAR_ALERTS_ID: // top bar alerts
                Trace.extreme("%s: Reloaded Top Bar alerts.", LOG_TAG);
                // Top-bar results go to the host rather than to the list adapter.
                if (mOnAlertListFragmentActionListener != null) {
                    mOnAlertListFragmentActionListener.onShowAlertOnTopBar(aAlerts);
                }
                break;
            default:
                break;
        }

        // Runs after every loader id, top-bar loads included, so the empty text always follows the
        // adapter's count.
        updateNoAlertsText();
    }

    private void updateNoAlertsText() {
        if (null != mNoAlertsView && null != mAlertListViewAdapter) {
            // The text shows only when the adapter holds no items; its wording and top icon depend
            // on mHasUniteConnectionProblem.
            int visibilityNew = mAlertListViewAdapter.getCount() > 0 ? View.GONE : View.VISIBLE;
            mNoAlertsView.setVisibility(visibilityNew);
            if (mHasUniteConnectionProblem) {
                mNoAlertsView.setText(getResources().getText(R.string.you_will_not_receive_any_alerts));
                mNoAlertsView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.system_red_full, 0, 0);
            } else {
                mNoAlertsView.setText(getResources().getText(R.string.no_alerts));
                mNoAlertsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    public void setBackgroundColorResource(int resourceId) {
        // Needs onCreateView to have run first, because mRootView is set there.
        mRootView.setBackgroundColor(getResources().getColor(resourceId));
    }


    /**
     * Kick off a reload of the alert list and refresh the displayed list.
     */
    public void updateAllAlerts() {
        if (mUspLoader == null) {
            Trace.error("UspLoader was null during alert loader update");
            return;
        }

        mUspLoader.refreshList();
        refreshAlertList();
    }

    /**
     * Reload alerts filtered by mode.
     *
     * @param mode the mode in which to filter the alerts
     */
    public void reloadFilteredAlertList(int mode) {
        if (mUspLoader == null) {
            Trace.warning("UspLoader was null during filtered alert list reload");
            return;
        }

        mUspLoader.refreshFilteredList(mode);
        refreshAlertList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts as soon as the view exists, so results can reach the adapter
        // created in onCreateView.
        updateAllAlerts();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setHasUniteConnectionProblem(boolean hasUniteConnectionProblem) {
        // Updates the empty text right away instead of waiting for the next load.
        mHasUniteConnectionProblem = hasUniteConnectionProblem;
        updateNoAlertsText();
    }

    @Override
    public void onDialogButtonClick(int buttonID) {
        // Every branch acts on mUspPagingForDialog, the paging saved when the menu was built.
        switch (buttonID) {
            case 0: // delete alert
                handleDeleteAlert(mUspPagingForDialog);
                break;
            case 5: // forward as conversation message
                handleForwardPagingBodyAsConversationMessage(mUspPagingForDialog);
                break;
            case 9: // open alert details and share its screenshot
                // The receiver is registered before the alert is opened, so it is in place for the
                // screenshot broadcast; it unregisters itself when that broadcast arrives.
                LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(screenshotBroadcastReceiver, new IntentFilter(BROADCAST_SCREENSHOT_READY));
                MedicViewIntents.openAlert(requireActivity(), mUspPagingForDialog.getUniqueId(), true);
                break;
            case 1: // delete all alerts
                handleDeleteAlerts();
                break;
            default:
                break;
        }
    }

    public void reloadOnePaging(long pagingId) {
        // While resumed, the work goes through the loader and its results come back through
        // updateAlerts. Otherwise the paging is queried directly on the calling thread and applied
        // at once.
        if (isResumed()) {
            mUspLoader.refreshTopBar();
            mUspLoader.enqueueOnePagingLoad(pagingId);
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Trace.warning("Cannot reload paging since the activity is detached.");
                return;
            }
            List<UspPaging> newPagingList = UspLoader.loadPagings(activity, new QueryOnePaging(pagingId, 0L));
            UspPaging newPaging;
            // An empty query result becomes an entry with a null paging.
            if (newPagingList.size() == 0) {
                newPaging = null;
            } else {
                newPaging = newPagingList.get(0);
            }

            UspPagingEntry uspPagingEntry = new UspPagingEntry(pagingId, newPaging);
            refreshPaging(uspPagingEntry);

            // record the id for the hint icon if the paging was not marked as replied.
            if (newPaging != null && !newPaging.isRead() && !newPaging.hasCounterpart()) {
                mShowAlertHintId = pagingId;
            }
        }
    }

    public void reloadPagingsByIds(long[] pagingIds) {
        if (mUspLoader == null) {
            Trace.error("UspLoader was null during paging ids reloading");
            return;
        }

        mUspLoader.refreshTopBar();
        // The top bar is refreshed along with the batch, and the batch results arrive through the
        // by-ids case of updateAlerts.
        mUspLoader.enqueuePagingsByIdsLoad(pagingIds);
    }

    @Override
    public void onClick(View aView) {
        // Scrolls to the top, where the loader path places the hinted alert, then clears the hint.
        mAlertListView.smoothScrollToPosition(0);
        hideHint();
    }

    /**
     * Shows the hint while the hinted paging is off screen and clears it once the paging is
     * visible.
     */
    private void showAlertHintIfNeeded(long aShowAlertHintId) {
        if (NO_ALERT_HINT == aShowAlertHintId) {
            return;
        }

        if (!isItemOnScreen(aShowAlertHintId)) {
            mAlertHintTextView.setVisibility(View.VISIBLE);
        } else {
            hideHint();
        }
    }

    /**
     * Checks the adapter items from the first to the last visible position, both included; for
     * example, positions 4 to 9 check six items. An empty or missing list counts as not on screen.
     */
    private boolean isItemOnScreen(long aId) {
        if (mAlertListView != null && mAlertListViewAdapter != null && !mAlertListViewAdapter.isEmpty()) {
            int firstVisiblePosition = mAlertListView.getFirstVisiblePosition();
            int lastVisiblePosition = mAlertListView.getLastVisiblePosition();

            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                UspPaging uspPaging = mAlertListViewAdapter.getItem(i);
                if (uspPaging != null && (aId == uspPaging.getUniqueId())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void hideHint() {
        mAlertHintTextView.setVisibility(View.GONE);
        // Clearing the id as well makes later scrolls stop checking.
        mShowAlertHintId = NO_ALERT_HINT;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading-progress observer is active between start and stop, apart from the
        // resume/pause system status registration.
        AlertsLoadingProgressBarObserver.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AlertsLoadingProgressBarObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // A Boolean argument toggles the spinner and its text, where true hides both. These view
        // changes are posted to the UI thread because updates may arrive on another thread. A List
        // argument is treated as the current system errors.
        if (arg instanceof Boolean) {
            boolean dismiss = (boolean) arg;
            requireActivity().runOnUiThread(() -> {
                if (mProgressBar != null) {
                    if (dismiss) {
                        mProgressBar.setVisibility(View.GONE);
                        mDectReceivingAlertsText.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mDectReceivingAlertsText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (arg instanceof List<?>) {
            Trace.verbose("Received new system status update = " + arg );
            // Unchecked cast: the list's elements are assumed to be SystemError.
            initializeSystemStatusErrorBanner((List<SystemError>) arg);
        }
    }

}
