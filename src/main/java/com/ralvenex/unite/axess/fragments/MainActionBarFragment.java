/*
 * The app's top action bar: a more-menu button, a top-priority notification bar, an availability
 * view showing the user's first name and a status icon, and a connectivity problem indicator.
 * Availability comes from one of two sources, chosen by the login-app preference. When that
 * preference is set, an observer on the identity provider is registered in onResume and removed in
 * onPause, and it feeds getAvailabilityStatus. Otherwise the shared AvailabilityController calls
 * onAvailabilityStatusChanged on this fragment as a registered listener. Both paths end in
 * showAvailabilityOnTopBar, which maps the status to an icon. The host passes in listeners, paging
 * entries and problem types through the public methods.
 */
package com.ralvenex.unite.axess.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralvenex.messagingview.interfaces.OnTopPrioBarClickListener;
import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.messagingview.views.AvailabilityView;
import com.ralvenex.messagingview.views.ProblemStatusView;
import com.ralvenex.messagingview.views.TopPrioBarView;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.fragments.bases.IActionBarListener;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.sm.AvailabilityController;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.models.AvailabilityStatus;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.AvailabilityCallbackInterface;
import com.ralvenex.uniteidentityprovider.AvailabilityObserver;
import com.ralvenex.uniteidentityprovider.ContentProviderHelper;
import com.ralvenex.uniteidentityprovider.Utils;
import com.ralvenex.uniteidentityprovider.models.AvailabilityStatusInformation;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.util.List;
import java.util.Objects;

public class MainActionBarFragment extends Fragment implements View.OnClickListener
        , AvailabilityController.AvailabilityControllerCallbacks, AvailabilityCallbackInterface {

    private static final String TAG = MainActionBarFragment.class.getSimpleName();

    private ImageView mMoreMenuButton;
    private IActionBarListener mActionBarListener;
    /**
     * These listeners are kept in fields so the host can set them before the view exists.
     * setUpListeners applies them once the views are bound.
     */
    private OnTopPrioBarClickListener mOnActiveTopBarListener;
    private TopPrioBarView mTopBarView;
    private AvailabilityView mAvailabilityView;
    private AvailabilityView.OnAvailabilityViewClickListener mOnAvailabilityViewClickListener;
    private ProblemStatusView mConnectivityStatusView;

    /**
     * Non-null only between onResume and onPause when the login-app preference is set.
     */
    private AvailabilityObserver availabilityObserver;

    /**
     * Assigned in the instance initializer from the controller's singleton accessor, so every
     * instance of this fragment uses the same controller.
     */
    private final AvailabilityController mAvailabilityController;

    public static MainActionBarFragment newInstance() {
        return new MainActionBarFragment();
    }

    {
        mAvailabilityController = AvailabilityController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_action_bar, container, false);
        mMoreMenuButton = view.findViewById(R.id.menuImageView);
        mTopBarView = view.findViewById(R.id.active_notification_view);
        mAvailabilityView = view.findViewById(R.id.availability_view);
        mConnectivityStatusView = view.findViewById(R.id.connectivityStatus);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        RelativeLayout.LayoutParams connectivityStatusViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The connectivity indicator sits to the right and end of the availability view when the
        // login app is detected or availability is enabled; otherwise it sits next to the
        // top-priority bar. Both RIGHT_OF and END_OF are set so the layout holds in left-to-right
        // and right-to-left languages. This check asks LoginUtilities, while the lifecycle methods
        // read the preference.
        if (LoginUtilities.isAscomLoginAppInstalled(getContext())) {
            connectivityStatusViewParams.addRule(RelativeLayout.RIGHT_OF, mAvailabilityView.getId());
            connectivityStatusViewParams.addRule(RelativeLayout.END_OF, mAvailabilityView.getId());
        } else if (SettingsHelper.isAvailabilityEnabled(preferences)) {
            connectivityStatusViewParams.addRule(RelativeLayout.RIGHT_OF, mAvailabilityView.getId());
            connectivityStatusViewParams.addRule(RelativeLayout.END_OF, mAvailabilityView.getId());
        } else {
            connectivityStatusViewParams.addRule(RelativeLayout.RIGHT_OF, mTopBarView.getId());
            connectivityStatusViewParams.addRule(RelativeLayout.END_OF, mTopBarView.getId());
        }
        mConnectivityStatusView.setLayoutParams(connectivityStatusViewParams);

        // Applies any listeners set before the view existed, then shows the offline icon with the
        // user's name until a real status arrives.
        setUpListeners();
        clearAvailabilityStatus();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (!SettingsHelper.isAscomLoginAppInstalled(preferences)) {
            // Paired with the unregister in onStop. onResume and onPause form a second register
            // and unregister pair for the same listener on the same controller.
            mAvailabilityController.registerListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (SettingsHelper.isAscomLoginAppInstalled(preferences)) {
            // A new observer is created on each resume, with a Handler on the main thread, and
            // kept in the field so onPause can unregister it.
            availabilityObserver = new AvailabilityObserver(new Handler(), this, getContext());
            Utils.registerAvailabilityObserver(getContext(), availabilityObserver);
            try {
                // Reads the current status once, so the icon is right before any change
                // notification arrives. If the provider lookup fails, the error is logged and the
                // icon stays as it was.
                showAvailabilityOnTopBar(AvailabilityStatus.availabilityStatusToString(ContentProviderHelper.getUserAvailabilityStatusInformation(getContext()).getAvailability()));
            } catch (Exception e) {
                e.printStackTrace();
                UniteAscomLogger.d(TAG, "Failed to get the user availability status information: " + e);
            }
        } else {
            mAvailabilityController.registerListener(this);
        }

    }

    @Override
    public void onStop() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (!SettingsHelper.isAscomLoginAppInstalled(preferences)) {
            mAvailabilityController.unregisterListener(this);
        }
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (SettingsHelper.isAscomLoginAppInstalled(preferences)) {
            // The null check covers a pause with no registered observer; clearing the field
            // afterwards stops a second unregister.
            if (availabilityObserver != null) {
                Utils.unregisterAvailabilityObserver(getContext(), availabilityObserver);
                availabilityObserver = null;
            }
        } else {
            mAvailabilityController.unregisterListener(this);
        }
    }

    private void setUpListeners() {
        mConnectivityStatusView.setOnClickListener(this);
        mMoreMenuButton.setOnClickListener(this);
        mTopBarView.setOnActiveNotificationListener(mOnActiveTopBarListener);
        mAvailabilityView.setOnAvailabilityViewClickListener(mOnAvailabilityViewClickListener);

    }

    @Override
    public void onClick(View v) {
        if (v == mMoreMenuButton) {
            if (mActionBarListener != null) {
                // The more-menu tap is passed to the host; without a listener it is ignored.
                mActionBarListener.onActionBarRightButtonPressed(this);
            }
        } else if (v == mConnectivityStatusView) {
            int problemType = mConnectivityStatusView.getProblemType();
            // Sends the problem type currently shown by the indicator to the overlay service,
            // using the application context.
            MedicOverlayService.sendNotificationToMedicOverlayService(requireActivity().getApplicationContext(), problemType);
        }
    }

    public void setActionBarListener(IActionBarListener listener) {
        mActionBarListener = listener;
    }

    public void setOnTopPrioBarClickListener(OnTopPrioBarClickListener listener) {
        mOnActiveTopBarListener = listener;
        // Applies the listener now if the view is bound; otherwise setUpListeners picks it up from
        // the field in onCreateView.
        if (mTopBarView != null) {
            mTopBarView.setOnActiveNotificationListener(listener);
        }
    }

    /**
     * Shows the first notification on the top bar of the action bar and updates the notification bubble
     *
     * @param uspPagingEntries the list of usp paging entries
     */
    public void showAlertOnTopBar(List<UspPagingEntry> uspPagingEntries) {
        // Only the first entry is shown, with the total count; for example, three entries show the
        // first one's paging with count 3, while an empty list passes a null paging and count 0.
        showOnTopBar(uspPagingEntries.isEmpty() ? null : uspPagingEntries.get(0).getPaging(), uspPagingEntries.size());
        // The launcher badge gets the same count, keyed by the MainActivity class name.
        OneAppExperienceUtils.updateNotificationBubble(requireContext(), "com.ralvenex.unite.axess.activities.MainActivity", uspPagingEntries.size());
    }

    /**
     * Displays the paging and the number of unread notification on the top bar of the action bar
     *
     * @param paging              the paging
     * @param numberOfNewMessages number of new messages
     */
    private void showOnTopBar(UspPaging paging, int numberOfNewMessages) {
        // The null checks let this run before onCreateView has bound the views.
        if (mTopBarView != null) {
            mTopBarView.show(paging, numberOfNewMessages);
        }

        if (mAvailabilityView != null) {
            mAvailabilityView.show(numberOfNewMessages);
        }
    }


    public void setAvailabilityEnabled(boolean isAvailabilityEnabled) {
        // The availability view and the top-priority bar are shown one at a time: the one shown is
        // VISIBLE and the other is GONE. Neither helper checks for null, so the views must already
        // be bound.
        if (isAvailabilityEnabled) {
            showAvailability();
        } else {
            hideAvailability();
        }
    }

    public void setOnAvailabilityViewClickListener(AvailabilityView.OnAvailabilityViewClickListener listener) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When the login-app preference is set, the listener is dropped entirely, and the
        // availability view keeps whatever listener it already had.
        if (!SettingsHelper.isAscomLoginAppInstalled(preferences)) {
            mOnAvailabilityViewClickListener = listener;
            if (mAvailabilityView != null) {
                mAvailabilityView.setOnAvailabilityViewClickListener(mOnAvailabilityViewClickListener);
            }
        }
    }

    private void showAvailability() {
        setTopPrioVisibility(View.GONE);
        mAvailabilityView.setVisibility(View.VISIBLE);
    }

    private void hideAvailability() {
        setTopPrioVisibility(View.VISIBLE);
        mAvailabilityView.setVisibility(View.GONE);
    }

    private void setTopPrioVisibility(int visibility) {
        mTopBarView.setVisibility(visibility);
    }

    public void updateProblemType(int problemType) {
        // Returns before the view is bound, so nothing is shown and the provider is not queried.
        if (mConnectivityStatusView == null) return;

        AvailabilityStatusInformation addStatusInformation = null;
        try {
            addStatusInformation = ContentProviderHelper.getUserAvailabilityStatusInformation(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.d(TAG, "Failed to get the user availability status information: " + e);
        }
        // Needs the provider lookup to succeed. If it fails, the value stays null and the
        // availability icon is left as it is; the problem type is still set.
        if (addStatusInformation != null) {
            showAvailabilityOnTopBar(AvailabilityStatus.availabilityStatusToString(addStatusInformation.getAvailability()));
        }
        mConnectivityStatusView.setProblemType(problemType);
    }

    public void showAvailabilityOnTopBar(AvailabilityStatus availabilityStatus) {
        if (mAvailabilityView == null) return;

        // Offline is the fallback for any status other than AVAILABLE, BUSY and DND, null
        // included.
        int iconId = com.ralvenex.messagingviewlib.R.drawable.ic_offline;

        if (availabilityStatus == AvailabilityStatus.AVAILABLE) {
            iconId = com.ralvenex.messagingviewlib.R.drawable.ic_online;
        } else if (availabilityStatus == AvailabilityStatus.BUSY) {
            iconId = com.ralvenex.messagingviewlib.R.drawable.ic_busy;
        } else if (availabilityStatus == AvailabilityStatus.DND) {
            iconId = com.ralvenex.messagingviewlib.R.drawable.ic_icon_dnd;
        }

        // Sets the icon together with the current first name and the login-app preference, so the
        // name is re-read from the stored credentials on every update.
        mAvailabilityView.setup(iconId, getUserName(), true, SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(getActivity())));
    }

    public void clearAvailabilityStatus() {
        // Uses the same setup call as showAvailabilityOnTopBar but with the offline icon. It has
        // no null check, so it needs onCreateView to have bound the views.
        mAvailabilityView.setup(com.ralvenex.messagingviewlib.R.drawable.ic_offline, getUserName(), true, SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(getActivity())));
    }

    public String getUserName() {
        // Returns an empty string when there are no stored credentials or the first name is null.
        String username = "";
        Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(getContext()));
        if (credentials != null && credentials.getFirstName() != null) {
            username = credentials.getFirstName();
        }
        return username;
    }

    @Override
    public void onAvailabilityStatusChanged(AvailabilityStatus status) {
        // Callback from AvailabilityController when the login-app preference is not set.
        showAvailabilityOnTopBar(status);
    }

    @Override
    public void onAvailabilityStatusRequestFailed() {
        // Unused
    }

    @Override
    public void getAvailabilityStatus(AvailabilityStatusInformation availabilityStatusInformation) {
        UniteAscomLogger.d("MainActionBarFragment - show availability - getAvailabilityStatus = " + availabilityStatusInformation.getAvailability());
        // Observer callback from the identity provider; it converts the provider's value to
        // AvailabilityStatus in the same way as the first read in onResume.
        showAvailabilityOnTopBar(AvailabilityStatus.availabilityStatusToString(Objects.requireNonNull(availabilityStatusInformation).getAvailability()));
    }

    @Override
    public void onAvailabilityConnectionStatusUpdated(int connectionStatus) {
        // Unused
    }
}
