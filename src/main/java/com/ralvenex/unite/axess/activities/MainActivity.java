/*
 * Hosts the main alert list screen. On create it checks for stored credentials and sends the user
 * to login when there are none; otherwise it briefly shows a profile card and routes the launch
 * intent through onNewIntent, which acts according to the intent action. When the overlay service
 * connects, the activity builds an AlertHandler with a dialog delegate and registers a
 * content-change handler whose callbacks reload the AlertListFragment; onResume registers the
 * delegate again and onPause unregisters it. Accept, reject, data-response IM options and call
 * setups that need a response start an AlertViewShowProgress timer kept in mAlertTimer, and
 * onRefresh cancels matching timers. Filter and sort choices are stored through
 * FilterAndSortSettingsHelper and pushed to the list and the context bar, while a LockLayout can
 * cover the window in front-of-lockscreen mode.
 */
package com.ralvenex.unite.axess.activities;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.contentobservers.UspMessageContentChangeHandler;
import com.ralvenex.messagingview.fragments.AlertListFragment;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.IImageDownloader;
import com.ralvenex.messagingview.interfaces.ImageDownloadDependencyProvider;
import com.ralvenex.messagingview.interfaces.OnAlertListFragmentActionListener;
import com.ralvenex.messagingview.interfaces.OnAlertListMenuActionListener;
import com.ralvenex.messagingview.interfaces.OnConfirmationListener;
import com.ralvenex.messagingview.interfaces.OnMarkPagingsAsReadListener;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.interfaces.OnTopPrioBarClickListener;
import com.ralvenex.messagingview.servicedecorator.DecoratedMessageMgr;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.messagingview.services.MedicOverlayServiceBase;
import com.ralvenex.messagingview.utils.AlertHandler;
import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.messagingview.views.AlertViewShowProgress;
import com.ralvenex.messagingview.views.AvailabilityView;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.base.MedicViewActivity;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.fragments.AboutFragment;
import com.ralvenex.unite.axess.fragments.ContextBarFragment;
import com.ralvenex.unite.axess.fragments.FilterFragment;
import com.ralvenex.unite.axess.fragments.HelpFragment;
import com.ralvenex.unite.axess.fragments.MainActionBarFragment;
import com.ralvenex.unite.axess.fragments.SettingsFragmentWrapper;
import com.ralvenex.unite.axess.fragments.SortOrderFragment;
import com.ralvenex.unite.axess.fragments.SystemWarningsFragment;
import com.ralvenex.unite.axess.fragments.bases.IActionBarListener;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.axess.utilities.FragmentHelper;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.axess.views.LockLayout;
import com.ralvenex.unite.axess.views.ProfileView;
import com.ralvenex.unite.axess.views.utils.AxessImageDownloader;
import com.ralvenex.unite.capability.Capability;
import com.ralvenex.unite.nm.AxessNotificationHandler;
import com.ralvenex.unite.sm.SupervisionManager;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.LogoutReason;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteoneappexperiencelibrary.view.BottomNavigation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry Point of application administration.
 * 
 * <p>It is started by invoking startActivity from {@link MainActivity#startNewTask}.
 * This class displays three main Fragments: ActionBar, ContextBar and AlertList. 
 * This class is responsible to receive UspPaging and display the alert.
 * This class handle Filtering, Sorting and Logging out actions.</p>
 * This class manage {@link LockLayout} when the messages are shown in "InFrontOfLockscreen" mode.
 *
 */

public class MainActivity extends MedicViewActivity
    implements ImageDownloadDependencyProvider, IActionBarListener,
    LockLayout.OnUnlockListener, SortOrderFragment.SortOrderListener, FilterFragment.FilterListener,
    OnTopPrioBarClickListener, OnOptionListener, OnAlertListMenuActionListener,
    OnConfirmationListener, OnMarkPagingsAsReadListener,
    OnAlertListFragmentActionListener, AlertViewInteractionListener,
    MedicOverlayServiceBase.MedicOverlayListener, AvailabilityView.OnAvailabilityViewClickListener
{

    /** Defines the class name of the containing activity for external launch requests. */
    public static final String ACTIVITY_COMPONENT_CLASS =
                               "com.ralvenex.unite.axess.activities.MainActivity";
    /** The name of the logoutEvent. */
    public static final String MAIN_ACTIVITY_ASCOM_LOGOUT_EVENT = "MainActivityAscomLogoutEvent";
    /** Name of main activity background handler name. */
    private static final String MAIN_ACTIVITY_BACKGROUND_HANDLER = "MainActivityBackgroundHandler";
    /** Name of extra info which is set to true when the screen will be switched off. */
    public static final String KEY_IS_SCREEN_GOING_OFF = "key_is_screen_going_off";
    /** Value used for profile timeout. */
    private static final int PROFILE_TIMEOUT = 2000;
    /** Message code for showing an alert dialog or updating the existing one. */
    private static final int SHOW_ALERT_DIALOG_OR_UPDATE_EXISTING = 1244;
    /** Log tag. */
    private static final String TAG = "MainActivity";

    /**
     * Used to start MainActivity.
     * @param context the current context
     */
    public static void startNewTask(final Context context)
    {
        // The show_paging action sends this intent into the onNewIntent branch that dismisses open
        // dialogs and reads KEY_IS_SCREEN_GOING_OFF. FLAG_ACTIVITY_NEW_TASK is needed because the
        // caller may pass a context that is not an activity, and Android refuses such starts
        // without it.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.ralvenex.unite.axess.show_paging");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Reference to the alert dialog delegate */
    private AlertHandlerDelegate mAlertDialogDelegate;

    /** Reference to delegate AlertListFragment */
    private AlertHandler mAlertListAlertHandler;

    /** The handler to the background thread */
    private Handler mBackgroundThreadHandler;

    /** Reference to message manager */
    private DecoratedMessageMgr mDecoratedMessageMgr;

    /** Needed for handling database changes  */
    private UspMessageContentChangeHandler mMainActivityContentChangeHandler;

    /** The main thread handler */
    private Handler mMainThreadHandler;

    /** Needed for calling asynchronously method from the MedicOverlayService */
    private MedicOverlayService mMedicOverlayService;
    // Designed to keep the progress of the confirmed UspPaging
    private HashMap<UspPaging, AlertViewShowProgress> mAlertTimer;

    /** Reference to LockLayout view */
    private LockLayout mLockLayout;

    /** Reference to Lockscreen runner */
    private LockscreenRunner mLockscreenRunner;

    /**
     * Used for indication that screen was switched off. It is used in {@link #onResume()}
     * to decide whether the {@link LockLayout} is added.
     */
    private boolean mScreenWasSwitchedOff = false;

    /**
     * Entry of the more menu that opens the logger settings. Its visibility is set in
     * initializeMenuLayout and computed again each time onActionBarRightButtonPressed opens the
     * menu, so a change to the hidden-menu flag shows up on the next opening.
     */
    private TextView loggerSettings;

    /**
     * Overflow menu container, assigned only in initializeMenuLayout. onCreate runs onNewIntent
     * before initializeMenuLayout, so a system-error intent reaches hideMenuIfVisible while this
     * is still null; that is why hideMenuIfVisible checks it for null.
     */
    private FrameLayout moreMenuLayout;

    /**
     * Used for closing the profile after PROFILE_TIMEOUT milliseconds.
     */
    private final Runnable mCloseProfileTimer = () ->
    {
        // The profile view is looked up by id on each run, so the runnable removes whichever card
        // showUserProfile added. When no card exists, because showUserProfile skipped it or an
        // earlier run removed it, the runnable does nothing, which lets onCreate, onStart and
        // onResume all post it.
        final View profileInstance = findViewById(R.id.profile_view);
        if (profileInstance != null)
        {
            final RelativeLayout activityMainLayout = (RelativeLayout) profileInstance.getParent();
            activityMainLayout.removeView(profileInstance);
        }
    };
    /**
     * A new receiver is created on every registerAscomLogoutBroadcastReceiver call from onResume,
     * and onPause unregisters it.
     */
    private BroadcastReceiver ascomLogoutReceiver;
    /**
     * Initialized in onResume and finalized in onPause, both only when SettingsHelper reports the
     * separate login app as installed.
     */
    private BottomNavigation bottomNavigation;

    /**
     * Builds a new AlertHandler on each connection but creates the dialog delegate only when none
     * exists, so one delegate survives until onMedicOverlayServiceDisconnected clears it. The
     * delegate is registered here and again in onResume, which covers both orders in which
     * connection and resume can arrive.
     */
    @Override
    protected void onMedicOverlayServiceConnected(final MedicOverlayService aMedicOverlayService)
    {
        // We got the service, use it!
        mMedicOverlayService = aMedicOverlayService;
        // Makes this activity the service's overlay listener, so onProblemTypesUpdated and the
        // other MedicOverlayListener callbacks reach it.
        mMedicOverlayService.setMedicOverlayListener(this);
        mDecoratedMessageMgr = mMedicOverlayService.getDecoratedMessageMgr();
        final DecoratedPhoneCallMgr decoratedCallMgr = mMedicOverlayService.getDecoratedPhoneCallMgr();
        mAlertListAlertHandler =
            new AlertHandler(getApplicationContext(), mDecoratedMessageMgr,
                decoratedCallMgr, new AxessNotificationHandler(getApplicationContext()));

        if (mAlertDialogDelegate == null)
        {
            mAlertDialogDelegate =
                new AlertDialogDelegate(this, getSupportFragmentManager(), mAlertListAlertHandler);
        }

        mAlertListAlertHandler.registerDelegate(mAlertDialogDelegate);

        // Has to come after the handler and delegate are set up; the registration itself returns
        // early when the base class has no service.
        registerUspMessageContentChangeListener();
    }

    /**
     * Unregisters through the service instance passed in rather than through mMedicOverlayService,
     * which onMedicOverlayServiceDisconnected sets to null later.
     */
    @Override
    protected void onMedicOverlayServiceDisconnecting(final MedicOverlayService aMedicOverlayService)
    {
        super.onMedicOverlayServiceDisconnecting(aMedicOverlayService);
        aMedicOverlayService.unregisterUspMessageContentChangeHandler(mMainActivityContentChangeHandler);
    }

    @Override
    protected void onMedicOverlayServiceDisconnected()
    {
        // Unregisters the delegate before the references are nulled. Afterwards each callback that
        // forwards to mAlertListAlertHandler or mDecoratedMessageMgr finds null and does nothing.
        mAlertListAlertHandler.unregisterDelegate(mAlertDialogDelegate);
        mMedicOverlayService = null;
        mDecoratedMessageMgr = null;
        mAlertListAlertHandler = null;
        mAlertDialogDelegate = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The lockscreen runner is run before any layout is set, and onResume runs it again on
        // every return to the foreground.
        mLockscreenRunner = new ActivityLockscreenRunner(this);
        mLockscreenRunner.runConditonally();

        setContentView(R.layout.activity_main);

        // Created before the credentials check, so the map exists even when onCreate leaves early.
        mAlertTimer = new HashMap<>();

        // Check if we have the credentials, if not go to login activity.
        Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(this));
        // Without credentials the login activity starts in a cleared task, and this activity
        // finishes and returns. The handlers, bottom navigation and menu fields then stay unset.
        if (credentials == null)
        {
            final Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);

        // Create a background handler and thread, for running long term processing.
        HandlerThread backgroundThread = new HandlerThread(MAIN_ACTIVITY_BACKGROUND_HANDLER);
        backgroundThread.start();
        mBackgroundThreadHandler = new Handler(backgroundThread.getLooper());

        // The profile card appears at once and mCloseProfileTimer removes it PROFILE_TIMEOUT (2000
        // ms) later.
        showUserProfile(credentials);
        // The main handler must exist before onNewIntent on the next lines, because the
        // ACTION_VIEW branch posts a message to it through showAlertDialogOrUpdateExisting.
        mMainThreadHandler = new MainThreadHandler(this);
        mMainThreadHandler.postDelayed(mCloseProfileTimer, PROFILE_TIMEOUT);

        // Run the according logic based on Intent data
        final Intent intent = getIntent();
        if (intent != null)
        {
            // Feeds the launch intent through the same action dispatch that later intents use, so
            // a first launch and a relaunch with the same action behave alike.
            onNewIntent(intent);
        }

        initializeMenuLayout();
    }

    /**
     * Finds the more-menu entries, sets the logger entry's visibility and attaches click
     * listeners, including listeners on the three fragment containers that close the menu when
     * tapped.
     */
    private void initializeMenuLayout()
    {
        moreMenuLayout = findViewById(R.id.more_menu_layout);
        TextView profileButton = findViewById(R.id.my_profile);
        TextView helpButton = findViewById(R.id.help_button);
        TextView aboutButton = findViewById(R.id.about_button);
        loggerSettings = findViewById(R.id.logger_settings_button);
        TextView settingsButton = findViewById(R.id.settings_button);
        TextView logout = findViewById(R.id.logout);
        boolean isHiddenMenuShown = UniteAscomLogger.isHiddenMenuShown(this);
        loggerSettings.setVisibility(isHiddenMenuShown ? View.VISIBLE : View.GONE);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        profileButton.setOnClickListener(view -> {
            LoginUtilities.openMyProfileFromAscomLogin(MainActivity.this);
        });


        // Help, about and settings each open only when FragmentHelper finds no existing dialog, so
        // repeated taps do not stack copies. They set overlay state 1 and close the menu only in
        // that case.
        helpButton.setOnClickListener(view -> {
            DialogFragment helpFragment = FragmentHelper.getHelpFragment(fragmentManager);
            if (helpFragment == null)
            {
                showDialogFragment(HelpFragment.newInstance(), HelpFragment.HELP_PAGE_DIALOG);
                setMedicOverlayServiceState(1);
                moreMenuLayout.setVisibility(View.GONE);
            }
        });

        aboutButton.setOnClickListener(view -> {
            DialogFragment aboutFragment = FragmentHelper.getAboutFragment(fragmentManager);
            if (aboutFragment == null)
            {
                showDialogFragment(AboutFragment.newInstance(), AboutFragment.ABOUT_PAGE_DIALOG);
                setMedicOverlayServiceState(1);
                moreMenuLayout.setVisibility(View.GONE);
            }
        });

        // The logger settings dialog needs a session id. With no stored credentials or no session
        // id the tap does nothing and the menu stays open.
        loggerSettings.setOnClickListener(view -> {
            Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(this));
            if (credentials == null)
            {
                return;
            }
            String sessionId = credentials.getSessionId();
            if (sessionId == null)
            {
                return;
            }
            UniteAscomLogger.showSettingsDialog(getSupportFragmentManager(), sessionId);

            moreMenuLayout.setVisibility(View.GONE);
        });

        settingsButton.setOnClickListener(view -> {
            DialogFragment settingsFragment = FragmentHelper.getSettingsFragment(fragmentManager);
            if (settingsFragment == null)
            {
                showDialogFragment(SettingsFragmentWrapper.newInstance(),
                        SettingsFragmentWrapper.SETTINGS_PAGE_DIALOG);
                setMedicOverlayServiceState(1);
                moreMenuLayout.setVisibility(View.GONE);
            }
        });

        logout.setOnClickListener(view->
            LoginUtilities.startLogoutFromAscomLogin(MainActivity.this));

        // A tap anywhere on the list, the action bar or the context bar container closes an open
        // more menu.
        final View.OnClickListener hideMenuListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideMenuIfVisible();
            }
        };

        FrameLayout fragmentAlertListContainer = findViewById(R.id.fragment_alert_list);
        FrameLayout fragmentMainBarContainer = findViewById(R.id.fragment_action_bar_main);
        FrameLayout fragmentContextBarContainer = findViewById(R.id.fragment_context_bar_main);


        fragmentAlertListContainer.setOnClickListener(hideMenuListener);
        fragmentMainBarContainer.setOnClickListener(hideMenuListener);
        fragmentContextBarContainer.setOnClickListener(hideMenuListener);

    }

    /** Checks if filtering is set to other than default and applies if needed. */
    private void applyFilteringIfNeeded()
    {
        // Returns 0 when every filter preference is at its default, and a non-default filter is
        // applied only when one is stored. Running after the fragments are initialized in onResume
        // lets the stored filter reach the new list.
        final int filteringMethod = getFilteringMethod(this);

        if (filteringMethod != 0)
        {
            refreshFilterChanges(filteringMethod);
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The supervision state request and the capability request are sent on every start.
        // Notifications other than problems are cleared only when the service is already bound at
        // this point.
        SupervisionManager.stateRequest(this);
        if (mMedicOverlayService != null)
        {
            mMedicOverlayService.clearAllNotificationsExceptProblems();
        }
        Capability.sendRequest(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean newLoginPerformed = SettingsHelper.getNewLoginPerformed(sharedPref);

        TextView isTestEnvironment = findViewById(R.id.is_test_environment_text);
        if (SettingsHelper.getIsTestEnvironment(sharedPref))
        {
            isTestEnvironment.setVisibility(View.VISIBLE);
        }
        else
        {
            isTestEnvironment.setVisibility(View.GONE);
        }

        // The new-login flag is reset right away, so the profile card appears once per login and
        // not on every start.
        if (newLoginPerformed)
        {
            SettingsHelper.setNewLoginPerformed(sharedPref, false);
            showUserProfile(SettingsHelper.getCredentials(sharedPref));
            // Replaces the main handler and posts the profile removal on the new one.
            mMainThreadHandler = new MainThreadHandler(this);
            mMainThreadHandler.postDelayed(mCloseProfileTimer, PROFILE_TIMEOUT);
        }
    }

    /**
     * Initializes the fragments, adds or disposes the LockLayout view depending on the
     * "InFrontOfLockscreen" mode, and registers the logout broadcast receiver when the
     * Ascom Login app is installed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The three fragments are initialized on every resume. applyFilteringIfNeeded follows
        // because it looks up the alert list and context bar fragments that these calls set up.
        FragmentHelper.initializeMainActionBar(this);
        FragmentHelper.initializeMainPage(this);
        FragmentHelper.initializeContextBar(this);
        applyFilteringIfNeeded();
        // Sets overlay state 2 while in the foreground. Dialogs opened from the menu set 1 and
        // onDestroy sets 0; getOwnedStates lists 1, 2 and 3.
        setMedicOverlayServiceState(2);
        // The profile removal is posted again on each resume and does nothing once the card is
        // gone.
        mMainThreadHandler.postDelayed(mCloseProfileTimer, PROFILE_TIMEOUT);

        // Help, about and settings dialogs do not survive a resume.
        closeAllFragments();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs in Front Of Lock Screen if the user selected so from Setting
        // menu.
        if (SettingsHelper.isRunAppInFrontOfLockscreenEnabled(sharedPref))
        {
            final KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // The cover is added only while the keyguard is up and the screen-off flag is set. For
            // example, a show_paging intent with KEY_IS_SCREEN_GOING_OFF true sets the flag; the
            // next resume on a locked device adds the LockLayout and clears the flag, so a later
            // locked resume does not add another. An unlocked keyguard, or the setting being off,
            // removes any cover.
            if (keyguardManager.inKeyguardRestrictedInputMode())
            {
                if (mScreenWasSwitchedOff)
                {
                    addCoveringLayout();
                    mScreenWasSwitchedOff = false;
                }
            }
            else
            {
                removeCoveringLayoutIfExists();
            }
        }
        else
        {
            removeCoveringLayoutIfExists();
        }
        mLockscreenRunner.runConditonally();
        // onPause unregistered the delegate, so it is registered again on each resume once the
        // service is connected.
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.registerDelegate(mAlertDialogDelegate);
        }

        // We have lost credentials somehow, go to the splash activity
        if (SettingsHelper.getCredentials(sharedPref) == null)
        {
            final Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Updates the connectivity indicators only when the service is already bound;
        // onProblemTypesUpdated covers later changes.
        updateConnectivityStatusIcon();

        // The bottom navigation and the logout receiver exist only when the separate login app is
        // installed, and onPause undoes both under the same preference check.
        if (SettingsHelper.isAscomLoginAppInstalled(sharedPref))
        {
            bottomNavigation.initialize(this);
            registerAscomLogoutBroadcastReceiver();
        }

        // Rebuilds the system-error banner from the database on every resume.
        initializeSystemStatusErrorsBanner();
    }

    /**
     * Register the broadcast receiver that receives intent actions
     */
    private void registerAscomLogoutBroadcastReceiver()
    {
        // Listens only for MAIN_ACTIVITY_ASCOM_LOGOUT_EVENT. On receipt it opens the login
        // activity in a cleared task and finishes this activity, much like the missing-credentials
        // path in onCreate.
        final IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(MAIN_ACTIVITY_ASCOM_LOGOUT_EVENT);
        ascomLogoutReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // logout requested, navigate to LoginActivity
                final Intent logoutIntent = new Intent(MainActivity.this, LoginActivity.class);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logoutIntent);
                finish();
            }
        };
        // On API 26 and up the receiver is registered with the exported flag so broadcasts from
        // other apps can reach it; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            registerReceiver(ascomLogoutReceiver, intentfilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(ascomLogoutReceiver, intentfilter);
        }
    }

    /**
     * Unregister the broadcast receiver that receives intent actions
     */
    private void unregisterAscomLogoutBroadcastReceiver()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The field is never cleared, so a repeated call lands in this catch and only
        // logs.
        try
        {
            if (ascomLogoutReceiver != null)
            {
                unregisterReceiver(ascomLogoutReceiver);
            }
        }
        catch (Exception e)
        {
            UniteAscomLogger.e("Exception due to unregister receiver. The exception message is: " + e.getMessage());
        }
    }

    /** Unregister dialog delegate from the alert handler. */
    @Override
    public void onPause()
    {
        // Stops a pending profile removal while paused and unregisters the dialog delegate until
        // onResume registers it again.
        mMainThreadHandler.removeCallbacks(mCloseProfileTimer);
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.unregisterDelegate(mAlertDialogDelegate);
        }

        if (SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)))
        {
            // Mirrors the registration done in onResume under the same preference check.
            bottomNavigation.finalize(this);
            unregisterAscomLogoutBroadcastReceiver();
        }

        super.onPause();
    }

    /**
     * Resets the medic overlay service state.
     */
    @Override
    public void onDestroy()
    {
        // Sets overlay state 0 and ends the background HandlerThread by quitting its looper. The
        // handler is null when onCreate returned early for missing credentials.
        setMedicOverlayServiceState(0);
        if (mBackgroundThreadHandler != null)
        {
            mBackgroundThreadHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Handles the intents sent to this activity:
     * 1. Clicked notification
     * 2. Logout
     * 3. View of a paging
     * 4. Run app
     * 5. Remote view intent, forwarded to the service
     * 6. System error more info screen
     * 7. Problem types sent by the overlay service
     */
    @Override
    protected void onNewIntent(Intent aIntent)
    {
        super.onNewIntent(aIntent);
        // A null intent is ignored. Otherwise the action string picks at most one branch, and
        // unknown actions do nothing.
        if (aIntent == null)
        {
            return;
        }
        String action = aIntent.getAction();

        if ("com.ralvenex.medicview.action.CLICKED_ON_NOTIFY".equals(action))
        {
            // A notification click carries the paging as a parcelable extra, and a click without
            // one is ignored.
            final UspPaging clickedPaging =
                (UspPaging) aIntent.getParcelableExtra("com.ralvenex.medicview.ClickedPaging");
            if (clickedPaging != null)
            {
                handleClickedNotificationOverlay(clickedPaging);
            }
        }
        else if ("perform_logout".equals(action))
        {
            // The logout reason comes from the intent extras and is passed on to handleLogout,
            // which forwards it to the login screen.
            final LogoutReason reasonFromCommunicationLibrary =
                UserManagementWorker.getLogoutReasonExtra(aIntent);
            handleLogout(reasonFromCommunicationLibrary);
        }
        else if (Intent.ACTION_VIEW.equals(action))
        {
            MyLog.v(TAG, Intent.ACTION_VIEW);
            // Get the paging that has been clicked from the scheme of the issued intent
            final Uri clickedUri = aIntent.getData();
            final UspPaging paging = (UspPaging) aIntent.getParcelableExtra("com.ralvenex.notificationmgr.UspPaging");
            // A view intent shows the alert only when it has no data Uri and its paging has no
            // counterpart. For example, an intent with a Uri is logged and nothing else happens.
            if (clickedUri == null && paging != null && !paging.hasCounterpart())
            {
                showAlertDialogOrUpdateExisting(paging);
            }
        }
        else if ("com.ralvenex.unite.axess.show_paging".equals(action))
        {
            MyLog.v(TAG, "Requested to run app.");
            closeAllFragments();
            // Records whether the screen is going off; onResume reads this flag to decide whether
            // to add the LockLayout.
            mScreenWasSwitchedOff = aIntent.getBooleanExtra(KEY_IS_SCREEN_GOING_OFF, false);
        }
        else if ("com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT".equals(action))
        {
            // Retargets the same intent at the component named by MedicViewIntents and starts that
            // as a service, so the overlay side handles remote view requests.
            aIntent.setClassName(MedicViewIntents.getComponentPackage(), MedicViewIntents.getComponentClassName());
            startService(aIntent);
        }
        else if ("com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN"
            .equals(action))
        {
            onSystemStatusWarningClick();
        }
        else if ("com.ralvenex.medicview.action.PROBLEM".equals(action))
        {
            final MainActionBarFragment actionBarFragment = FragmentHelper.getMainActionBarFragment(getSupportFragmentManager());
            if (actionBarFragment != null)
            {
                // A missing problem-type extra is read as 0 and still forwarded to the action bar.
                actionBarFragment.updateProblemType(aIntent.getIntExtra("com.ralvenex.medicview.ProblemType", 0));
            }
        }
    }

    /** Add LockLayout to the view if the messages shown in "InFrontOfLockscreen" mode. */
    private void addCoveringLayout()
    {
        // The null check keeps a single LockLayout. It is laid over the whole window through
        // addContentView, with this activity as its unlock listener, so onUnlock can remove it.
        MyLog.i(TAG, "onPostResumeInFrontOfLockscreen()");
        if (mLockLayout == null)
        {
            // Create lock layout for displaying alerts in locked screen
            mLockLayout = new LockLayout(this, this);
            RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            Window window = getWindow();
            if (window != null)
            {
                window.addContentView(mLockLayout, rlp);
            }

        }
    }

    /** Dispose LockLayout view if the messages not shown in "InFrontOfLockscreen" mode. */
    private void removeCoveringLayoutIfExists()
    {
        // Clearing the field after removal also ends the volume-key blocking in dispatchKeyEvent.
        MyLog.v(TAG, "onPostResumeNormally()");
        if (mLockLayout != null)
        {
            mLockLayout.remove();
            mLockLayout = null;
        }
    }

    /** If the about, help or settings fragments are already shown they are dismissed. */
    private void closeAllFragments()
    {
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // dismissAllowingStateLoss does not throw when the fragment manager has already saved its
        // state, which can be the case when onNewIntent calls this.
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment aboutFragment = FragmentHelper.getAboutFragment(fm);
        if (aboutFragment != null)
        {
            aboutFragment.dismissAllowingStateLoss();
        }

        DialogFragment helpFragment = FragmentHelper.getHelpFragment(fm);
        if (helpFragment != null)
        {
            helpFragment.dismissAllowingStateLoss();
        }

        DialogFragment settingsFragment = FragmentHelper.getSettingsFragment(fm);
        if (settingsFragment != null)
        {
            settingsFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Determines if notification was clicked.
     * Gets an UspPaging instance passed via Intent data and handles the paging depending
     * on it command.
     *
     * @param clickedPaging clickedPaging received from the notification
     */
    private void handleClickedNotificationOverlay(final UspPaging clickedPaging)
    {
        MyLog.d(TAG, "handleClickedNotificationOverlay");
        if (clickedPaging == null)
        {
            return;
        }

        // Pagings with a counterpart are left alone. isAlertDialogShowing returns false, so every
        // other paging is passed on to showAlertDialogOrUpdateExisting.
        if (clickedPaging.hasCounterpart() || isAlertDialogShowing(clickedPaging))
        {
            // Nothing to do.
        }
        else
        {
            showAlertDialogOrUpdateExisting(clickedPaging);
        }
    }

    /**
     * Called when the back key is pressed.
     * If SortOrder and Filter fragments are active they will be hidden.
     * Otherwise the home screen is launched.
     */
    @Override
    public void onBackPressed()
    {
        MyLog.v(TAG, "onBackPressed");
        // Each back press hides one panel: first the sort panel if visible, else the filter panel.
        // Only when both are hidden or absent does it act as the home button.
        final SortOrderFragment sortOrderFragment = FragmentHelper.getSortOrderFragment(getSupportFragmentManager());
        final FilterFragment filterFragment = FragmentHelper.getFilterFragment(getSupportFragmentManager());
        // Check if sorting and filtering fragments are there
        if (sortOrderFragment != null && !sortOrderFragment.isHidden())
        {
            sortOrderFragment.hide();
        }
        else if (filterFragment != null && !filterFragment.isHidden())
        {
            filterFragment.hide();
        }
        else
        {
            // No fragment to hide: behave like the home button.
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // A home intent fired from an activity still needs NEW_TASK to start the launcher
            // outside this task. Failures are logged and not rethrown.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(homeIntent);
            }
            catch (SecurityException e)
            {
                MyLog.e(TAG, "Unable to launch HOME intent: " + e.getMessage());
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "Unexpected error in onBackPressed: " + e.getMessage());
            }
        }
    }

    /** Process the menu item of filtering and sorting. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu ids map to cancel filters, sort and filter. The result of the superclass is
        // returned in every case, including the handled ones.
        if (item.getItemId() == R.id.cancel_filters)
        {
            MyLog.i(TAG, "User pressed cancel filters");
            onOptionCancelFilters();
        }
        else if (item.getItemId() == R.id.sort)
        {
            MyLog.i(TAG, "User pressed sort button");
            onOptionSort();
        }
        else if (item.getItemId() == R.id.filter)
        {
            MyLog.i(TAG, "User pressed filter by button");
            showFilterAndHideSort();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Set<Integer> getOwnedStates()
    {
        // Builds a fresh set on every call, with the three state values this activity declares as
        // its own.
        Set<Integer> ownedStates = new HashSet<>();
        ownedStates.add(1);
        ownedStates.add(2);
        ownedStates.add(3);
        return ownedStates;
    }

    @Override
    public void onDeleteMessage(UspPaging aUspPaging)
    {
        // Deleting needs the message manager from the bound service; without it the request is
        // logged and dropped. Both the unique id and the counterpart of the paging are passed.
        if (mDecoratedMessageMgr == null)
        {
            MyLog.w(TAG, "Not connected to MessageMgrService. Will not be able to delete paging.");
            return;
        }
        mDecoratedMessageMgr.deleteOneMessage(aUspPaging.getUniqueId(), aUspPaging.getCounterpart());

    }

    @Override
    public void onShowAlert(UspPaging aClickedPaging)
    {
        hideMenuIfVisible();
        showAlert(aClickedPaging);
    }

    /**
     * Launches alert page.
     *
     * @param clickedPaging
     *            clickedPaging from which alert will be opened.
     */
    public void showAlert(final UspPaging clickedPaging)
    {
        // The menu is closed before the alert screen is launched, and MainThreadHandler also calls
        // this for pagings from notifications and view intents.
        hideMenuIfVisible();
        AlertActivityIntents.launch(this, clickedPaging, false);
    }

    @Override
    public void onShowAlertOnTopBar(List<UspPagingEntry> paging)
    {
        // Forwards the top-bar entries to the action bar when that fragment exists.
        final MainActionBarFragment mainActionBarFragment = FragmentHelper.getMainActionBarFragment(getSupportFragmentManager());
        if (mainActionBarFragment != null)
        {
            mainActionBarFragment.showAlertOnTopBar(paging);
        }
    }

    @Override
    public void onNoConnectionIconClick()
    {
        // Sends the service's current problem type back to it through the static helper; without a
        // bound service the tap does nothing.
        if (mMedicOverlayService != null)
        {
            MedicOverlayService.sendNotificationToMedicOverlayService(this.getApplicationContext(), mMedicOverlayService.getProblemType());
        }
    }

    @Override
    public void onSystemStatusWarningClick()
    {
        hideMenuIfVisible();
        // showDialogFragment skips the dialog when one with the same tag is already added, so
        // repeated taps open a single warnings dialog.
        showDialogFragment(SystemWarningsFragment.newInstance(), SystemWarningsFragment.SYSTEM_WARNING_DIALOG);
    }

    @Override
    public void onMarkPagingsAsRead(List<UspPaging> aPagings)
    {
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.onMarkPagingsAsRead(aPagings);
        }
    }

    @Override
    public void onMarkPagingAsRead(UspPaging aUspPaging)
    {
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.onMarkPagingAsRead(aUspPaging);
        }
    }

    /**
     * The accept is not sent here. The AlertViewShowProgress is stored in mAlertTimer under this
     * confirmation, and its timerStarted callback sets request state 1, refreshes the list,
     * forwards the accept and shows a toast; timerExpired sets state 0 and refreshes again. The
     * entry stays in the map until cancelTimerForAlert removes it.
     */
    @Override
    public void onAccepted(final UspConfirmation aUspConfirmation)
    {
        hideMenuIfVisible();

        if (mAlertListAlertHandler != null)
        {
            final AlertViewShowProgress alertViewShowProgress =
                new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates()
                {
                    @Override
                    public void timerStarted()
                    {
                        aUspConfirmation.setRequestState(1);
                        refreshAlertsList();
                        mAlertListAlertHandler.onAccepted(aUspConfirmation);
                        Toast.makeText(MainActivity.this,
                            getString(com.ralvenex.messagingviewlib.R.string.overlay_toast_accepted), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void timerExpired()
                    {
                        aUspConfirmation.setRequestState(0);
                        refreshAlertsList();
                    }
                });
            mAlertTimer.put(aUspConfirmation, alertViewShowProgress);
            // The DECT availability from MessagingManager is passed to the progress timer.
            alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
        }
    }

    /**
     * Checks for null because moreMenuLayout is assigned only at the end of onCreate, after
     * onNewIntent may already have called into this.
     */
    private void hideMenuIfVisible()
    {
        if (moreMenuLayout != null && moreMenuLayout.getVisibility() == View.VISIBLE)
        {
            moreMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same timer flow as onAccepted, except timerStarted forwards a reject and shows the rejected
     * toast.
     */
    @Override
    public void onRejected(final UspConfirmation aUspConfirmation)
    {
        hideMenuIfVisible();

        if (mAlertListAlertHandler != null)
        {
            final AlertViewShowProgress alertViewShowProgress =
                new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates()
                {
                    @Override
                    public void timerStarted()
                    {
                        aUspConfirmation.setRequestState(1);
                        refreshAlertsList();
                        mAlertListAlertHandler.onRejected(aUspConfirmation);
                        Toast.makeText(MainActivity.this,
                            getString(com.ralvenex.messagingviewlib.R.string.overlay_toast_rejected), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void timerExpired()
                    {
                        aUspConfirmation.setRequestState(0);
                        refreshAlertsList();
                    }
                });
            mAlertTimer.put(aUspConfirmation, alertViewShowProgress);
            alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));

        }
    }

    /** Gets reference to the {@link AlertListFragment} and refresh it. */
    private void refreshAlertsList()
    {
        // Every timer callback calls this so the list redraws with the new request state; nothing
        // happens when the fragment is absent.
        AlertListFragment alfl = FragmentHelper.getAlertListFragment(getSupportFragmentManager());
        if (alfl != null)
        {
            alfl.refreshAlertList();
        }

    }

    /** Initializes Banner Indicator with events from db. **/
    private void initializeSystemStatusErrorsBanner()
    {
        // A new AlertDbHelper is created on each call, and all stored system errors are handed to
        // the banner.
        AlertListFragment alfl = FragmentHelper.getAlertListFragment(getSupportFragmentManager());
        if (alfl != null)
        {
            AlertDbHelper alertDbHelper = new AlertDbHelper(this);
            alfl.initializeSystemStatusErrorBanner(alertDbHelper.queryAllSystemErrorsFromDb());
        }
    }

    /**
     * Given the paging that it needs to stop its timer, first check is the hashMap contains the needed item.
     * In case that it does, start canceling the timer of the corresponding progress view.
     *
     * @param clickedPaging
     *            the paging whose request state is going to change.
     * @param uniqueId
     *            the unique id of the paging.
     */
    private void cancelTimerForAlert(UspPaging clickedPaging, long uniqueId)
    {

        // Entries match by axess id when a paging is given, otherwise by unique id. Every match
        // has its timer cancelled and is removed through the iterator, which avoids a
        // ConcurrentModificationException. For example, with entries of axess id 42 and 7, a
        // paging with id 42 removes only the first and sets its request state to 3; with a null
        // paging and unique id 9, entries with unique id 9 are removed and no state is set.
        AlertViewShowProgress alertProgressView = null;
        Iterator<Map.Entry<UspPaging, AlertViewShowProgress>> iterator = mAlertTimer.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<UspPaging, AlertViewShowProgress> entry = iterator.next();
            UspPaging paging = entry.getKey();
            if (clickedPaging != null)
            {

                if (paging.getAxessId() == clickedPaging.getAxessId())
                {
                    alertProgressView = entry.getValue();
                    alertProgressView.cancelTimer();
                    iterator.remove(); // remove the item from the hashmap
                }

            }
            else
            {
                if (paging.getUniqueId() == uniqueId)
                {
                    alertProgressView = entry.getValue();
                    alertProgressView.cancelTimer();
                    iterator.remove(); // remove the item from the hashmap
                }
            }
        }

        if (alertProgressView != null) // alert view found in the hashMap
        {
            if (clickedPaging != null)
            {
                clickedPaging.setRequestState(3);
            }
        }
    }

    @Override
    public void onRefresh(UspPaging clickedPaging, long uniqueId)
    {
        // Cancels pending progress timers before forwarding the refresh, so an expiring timer
        // cannot later reset the state of the refreshed paging. Nothing happens without an alert
        // handler.
        if (mAlertListAlertHandler != null)
        {
            cancelTimerForAlert(clickedPaging, uniqueId);
            mAlertListAlertHandler.onRefresh(clickedPaging, uniqueId);
        }
    }

    @Override
    public void onDeleteAllAlerts(long[] uniqueIds)
    {
        // Bulk delete also needs the message manager; without it the request is logged and
        // dropped.
        if (mDecoratedMessageMgr == null)
        {
            MyLog.w(TAG, "Not connected to MessageMgrService. Will not be able to delete all alerts.");
            return;
        }
        mDecoratedMessageMgr.deleteMessages(uniqueIds);

    }

    @Override
    public void onImOptionSelected(UspIm clickedIm, UspImOption clickedImOption,
        boolean isPromptResponseAvailable, boolean isMoreInfoRequested)
    {
        // Only options that have a data response and come with neither a prompt response nor a
        // more-info request go through the progress timer, which later forwards with both flags
        // false. Every other option is forwarded at once with the flags as received. Without an
        // alert handler the call is traced as an error.
        hideMenuIfVisible();
        if (mAlertListAlertHandler != null)
        {
            // Options with a data response are sent after the progress timer has started
            if (clickedImOption != null && clickedImOption.hasDataResponse()
                && !isPromptResponseAvailable && !isMoreInfoRequested)
            {
                final AlertViewShowProgress alertViewShowProgress =
                    new AlertViewShowProgress(this,
                        new AlertViewShowProgress.TimerStates()
                        {
                            @Override
                            public void timerStarted()
                            {
                                clickedIm.setRequestState(1);
                                refreshAlertsList();
                                mAlertListAlertHandler.onImOptionSelected(clickedIm, clickedImOption, false, false);
                            }

                            @Override
                            public void timerExpired()
                            {
                                clickedIm.setRequestState(0);
                                refreshAlertsList();
                            }
                        });
                mAlertTimer.put(clickedIm, alertViewShowProgress);
                alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
            }
            else
            {
                mAlertListAlertHandler.onImOptionSelected(clickedIm, clickedImOption, isPromptResponseAvailable,
                    isMoreInfoRequested);
            }
        }
        else
        {
            Trace.error("%s: onImOptionSelected - alert handler is null.", TAG);
        }
    }

    @Override
    public void onPromptResponse(UspIm aUspIm, UspImOption aUspImOption, String aPromptValue)
    {
        // Prompt values are forwarded only while the alert handler exists.
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.onPromptResponse(aUspIm, aUspImOption, aPromptValue);
        }
    }

    @Override
    public void onForwardMessageBodyAsConversationMessage(UspPaging aUspPaging)
    {
    }

    @Override
    public void onOverflow(UspIm aUspIm, UspImOption aUspImOption)
    {
        // Overflow requests are forwarded only while the alert handler exists.
        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.onOverflow(aUspIm, aUspImOption);
        }
    }

    @Override
    public IImageDownloader getImageDownloader()
    {
        // Every call returns a new AxessImageDownloader.
        return new AxessImageDownloader();
    }

    /** Updates Connectivity status. */
    private void updateConnectivityStatusIcon()
    {
        if (mMedicOverlayService != null)
        {
            // Only problem type 1 counts as a connection problem for the list. For example, type 1
            // sets the flag, while 0 or any other value clears it; the action bar always receives
            // the raw type.
            final int problemType = mMedicOverlayService.getProblemType();
            final boolean hasProblem = (1 == problemType);

            FragmentManager fm = getSupportFragmentManager();

            AlertListFragment alfl = FragmentHelper.getAlertListFragment(fm);
            if (alfl != null)
            {
                alfl.setHasUniteConnectionProblem(hasProblem);
            }

            MainActionBarFragment actionBarFragment = FragmentHelper.getMainActionBarFragment(fm);
            if (actionBarFragment != null)
            {
                actionBarFragment.updateProblemType(problemType);
            }

        }
    }

    @Override
    public void onUnlock()
    {
        // Called by the LockLayout when the user unlocks. Clearing the field lets onResume add a
        // new cover later and stops dispatchKeyEvent from swallowing volume keys.
        if (mLockLayout != null)
        {
            mLockLayout.remove();
            mLockLayout = null;
        }
    }

    /**
     * Show DialogFragment paired by its tag name.
     * @param toShow
     *            a DialogFragment that will be shown.
     * @param tag
     *            the tag name of the DialogFragment.
     */
    private void showDialogFragment(DialogFragment toShow, String tag)
    {
        MyLog.i(TAG, "Showing dialog " + tag);
        final FragmentManager fm = getSupportFragmentManager();

        // Nothing is shown when a fragment with the same tag is already added. The dialog joins
        // the back stack only when the stack already has entries; for example, with a count of 0
        // it is shown without a back-stack entry.
        final DialogFragment alreadyAddedFragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (alreadyAddedFragment == null || !alreadyAddedFragment.isAdded())
        {
            final FragmentTransaction ft = fm.beginTransaction();

            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                ft.addToBackStack(null); // Add the fragment to back stack
                                         // so that system back button may be
                                         // pressed
            }

            toShow.show(ft, tag);

        }
    }

    /**
     * Logout from the application.
     * @param reason LogoutReason
     */
    public void handleLogout(final LogoutReason reason)
    {
        // go back to the login screen
        final Intent reExecuteIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing login activity. The reason travels as the
        // reason extra, and notifications other than problems are cleared before this activity
        // finishes.
        reExecuteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add the reason for the logout so that the
        // display can be handled accordingly
        reExecuteIntent.putExtra("reason", reason);
        startActivity(reExecuteIntent);

        // get rid of all notifications
        if (mMedicOverlayService != null)
        {
            mMedicOverlayService.clearAllNotificationsExceptProblems();
        }

        finish();
    }

    @Override
    public void onClick(UspPaging clickedPaging)
    {
        // The menu closes even for a null paging. Only pagings without a counterpart open the
        // alert screen.
        hideMenuIfVisible();

        if (clickedPaging == null)
        {
            return;
        }
        if (!clickedPaging.hasCounterpart())
        {
            showAlert(clickedPaging);
        }
    }

    /**
     * Checks whether the alert dialog is showing; the check is not implemented.
     * @param clickedPaging
     *            the current UpsPaging which data it will be checked
     * @return always false
     */
    private boolean isAlertDialogShowing(UspPaging clickedPaging)
    {
        // TODO: Implement.
        return false;
    }

    /**
     * Posts a message with code {@link #SHOW_ALERT_DIALOG_OR_UPDATE_EXISTING} to the main thread handler.
     * @param clickedPaging
     *            the clickedPaging that will be passed with the message
     */
    private void showAlertDialogOrUpdateExisting(UspPaging clickedPaging)
    {
        MyLog.d(TAG, "AlertDialogFragment need to be shown");
        // Posting through the main handler defers showAlert until the current callback returns,
        // and it needs mMainThreadHandler to exist before onNewIntent runs.
        Message msg = new Message();
        msg.what = SHOW_ALERT_DIALOG_OR_UPDATE_EXISTING;
        msg.obj = clickedPaging;
        mMainThreadHandler.sendMessage(msg);
    }

    /** Handle onClick event for the Cancel button. */
    private void onOptionCancelFilters()
    {
        // Resets every filter and refreshes with method 0, which also restores the white
        // background. The filter panel is hidden only when it is added.
        setDefaultFiltering();
        refreshFilterChanges(0);
        final FilterFragment ff = FragmentHelper.getFilterFragment(getSupportFragmentManager());
        if (ff != null && ff.isAdded())
        {
            ff.hide();
        }

    }

    /** Handle onClick event for the Sort order buttom. */
    private void onOptionSort()
    {
        hideMenuIfVisible();

        // Does nothing when the sort fragment does not exist. Showing the sort panel hides the
        // filter panel, so at most one of them is open; the loaded sort order is only logged.
        final SortOrderFragment sof = FragmentHelper.getSortOrderFragment(getSupportFragmentManager());

        if (sof == null)
        {
            return;
        }

        if (sof.isHidden())
        {
            final int selectedSortOrder = FilterAndSortSettingsHelper.loadSortOrder(this);
            MyLog.v(TAG, "Selected sort order: " + selectedSortOrder);
            sof.show();

            final FilterFragment ff = FragmentHelper.getFilterFragment(getSupportFragmentManager());
            if (ff != null)
            {
                ff.hide();
            }
        }
        else
        {
            sof.hide();
        }
    }

    /** Handle onClick event for the Filter By button. */
    private void showFilterAndHideSort()
    {
        hideMenuIfVisible();

        // Mirror of onOptionSort: showing the filter panel hides the sort panel, and a second
        // press hides the filter panel.
        final FilterFragment ff = FragmentHelper.getFilterFragment(getSupportFragmentManager());

        if (ff == null)
        {
            return;
        }

        if (ff.isHidden())
        {
            ff.show();

            final SortOrderFragment sof = FragmentHelper.getSortOrderFragment(getSupportFragmentManager());
            if (sof != null)
            {
                sof.hide();
            }
        }
        else
        {
            ff.hide();
        }
    }

    @Override
    public void onSortOrder(int aSortOrder)
    {
        hideMenuIfVisible();
        // The new sort order is stored first, so the reload with the current filtering method
        // reads it. The context bar menu items are then updated.
        FilterAndSortSettingsHelper.storeSortOrder(this, aSortOrder);

        int filteringMethod = getFilteringMethod(this);

        final AlertListFragment fragmentAlertList = FragmentHelper.getAlertListFragment(getSupportFragmentManager());
        if (fragmentAlertList != null)
        {
            fragmentAlertList.reloadFilteredAlertList(filteringMethod);
        }

        final ContextBarFragment fragmentActionBar = FragmentHelper.getContextBarFragment(getSupportFragmentManager());
        if (fragmentActionBar != null)
        {
            fragmentActionBar.updateMenuItems();
        }

    }

    public void setDefaultFiltering()
    {
        FilterAndSortSettingsHelper.storeFilterDefaults(this);
    }

    /**
     * Refreshing of alert list is needed when filter changes.
     * Sets the background color, reloads the filtered alert list
     * and updates the menu items of the context bar.
     * @param filteringMethod
     *            filtering method
     */
    private void refreshFilterChanges(final int filteringMethod)
    {
        // The list turns grey whenever the stored filters differ from the defaults; that check
        // reads the preferences, not the method passed in.
        final int bkColorId = !FilterAndSortSettingsHelper.isDefaultFiltering(this) ? R.color.gray_39 : R.color.white;

        final AlertListFragment fragmentAlertList = FragmentHelper.getAlertListFragment(getSupportFragmentManager());
        if (fragmentAlertList != null)
        {
            fragmentAlertList.setBackgroundColorResource(bkColorId);
            fragmentAlertList.reloadFilteredAlertList(filteringMethod);
        }
        final ContextBarFragment fragmentActionBar = FragmentHelper.getContextBarFragment(getSupportFragmentManager());
        if (fragmentActionBar != null)
        {
            fragmentActionBar.updateMenuItems();
        }
    }

    @Override
    public void onFilterByPrio(int aFilterByPrioValue)
    {
        // Every filter handler resets all filters before storing its own value, so only one filter
        // is active at a time. The numbers 1, 2 and 3 passed to refreshFilterChanges follow the
        // order that getFilteringMethod uses.
        setDefaultFiltering();
        FilterAndSortSettingsHelper.storeFilterByPrio(this, aFilterByPrioValue);
        refreshFilterChanges(1);
    }

    @Override
    public void onFilterByStatus(int aFilterByStatusValue)
    {
        // Same reset-then-store pattern as onFilterByPrio, for status with method 2.
        setDefaultFiltering();
        FilterAndSortSettingsHelper.storeFilterByStatus(this, aFilterByStatusValue);
        refreshFilterChanges(2);

    }

    @Override
    public void onFilterByCategory(int aFilterByCategoryValue)
    {
        // Same reset-then-store pattern, for category with method 3.
        setDefaultFiltering();
        FilterAndSortSettingsHelper.storeFilterByCategory(this, aFilterByCategoryValue);
        refreshFilterChanges(3);
    }

    /**
     * The user profile shown when the user log in.
     * Creates a new {@link ProfileView} instance and sets it to the object.
     * Creates {@link RelativeLayout.LayoutParams} instance and sets the parameters
     */
    private void showUserProfile(Credentials credentials)
    {
        // Do not show the profile if AscomLogin app is installed
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)))
        {
            // The view gets R.id.profile_view so mCloseProfileTimer can find and remove it, and it
            // is centred in the main layout. No card is added when the separate login app is
            // installed.
            ProfileView profileView = new ProfileView(this);
            profileView.setId(R.id.profile_view);
            profileView.setCredentials(credentials);

            final RelativeLayout activityMainLayout = findViewById(R.id.activity_main_layout);
            RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            activityMainLayout.addView(profileView, layoutParams);
        }
    }

    /**
     * Extract the filter method possibilities.
     * @param context the current context.
     * @return the filtering method: 0 default, 1 priority, 2 status, 3 category.
     */
    private static int getFilteringMethod(final Context context)
    {
        // The first non-default filter wins, checked in the order priority, status, category. For
        // example, with priority at its default and both status and category changed, the result
        // is 2; with all three at their defaults it is 0.
        int filteringMethod = 0;
        boolean isDefaultFilterByPrio = FilterAndSortSettingsHelper.isDefaultFilterByPrio(context);
        boolean isDefaultFilterByStatus = FilterAndSortSettingsHelper.isDefaultFilterByStatus(context);
        boolean isDefaultFilterByCategory = FilterAndSortSettingsHelper.isDefaultFilterByCategory(context);

        if (!isDefaultFilterByPrio)
        {
            filteringMethod = 1;
        }
        else if (!isDefaultFilterByStatus)
        {
            filteringMethod = 2;
        }
        else if (!isDefaultFilterByCategory)
        {
            filteringMethod = 3;
        }

        return filteringMethod;
    }

    @Override
    public void onLoadedAlerts(Loader<List<UspPagingEntry>> loader, List<UspPagingEntry> alerts)
    {
        final AlertListFragment alfl = FragmentHelper.getAlertListFragment(getSupportFragmentManager());
        if (alfl != null)
        {
            final int filteringMethod = getFilteringMethod(this);
            // When the loader's id is 777 and a filter or a non-default sort order is active, the
            // list is reloaded in filtered form before updateAlerts receives the raw result. Other
            // loaders skip the reload.
            final boolean isAlertLoader = (loader != null && loader.getId() == 777);
            final boolean isFiltering = (filteringMethod != 0);

            final boolean isDefaultSortOrder = FilterAndSortSettingsHelper.isDefaultSortOrder(this);
            if (isAlertLoader && (isFiltering || !isDefaultSortOrder))
            {
                alfl.reloadFilteredAlertList(filteringMethod);
            }

            alfl.updateAlerts(loader, alerts);
        }
    }

    /** Register the listeners for database changes */
    private void registerUspMessageContentChangeListener()
    {
        // Returns early without a bound service. The handler is created once and reused, so the
        // instance unregistered in onMedicOverlayServiceDisconnecting is the one registered here.
        MedicOverlayService service = getMedicOverlayService();
        if (service == null)
        {
            return;
        }
        MyLog.d(TAG, "registerUspMessageContentChangeListener");
        if (mMainActivityContentChangeHandler == null)
        {
            mMainActivityContentChangeHandler = new MainActivityContentChangeHandler();
        }
        service.registerUspMessageContentChangeHandler(this.mMainActivityContentChangeHandler);
    }

    /**
     * Content change handler for main activity.
     */
    private final class MainActivityContentChangeHandler implements UspMessageContentChangeHandler
    {
        /**
         * Empty constructor
         */
        MainActivityContentChangeHandler()
        {
        }

        /**
         * Each callback looks up the alert list fragment again and does nothing when it is absent.
         * A single id reloads one paging, an id array reloads those pagings, and a general update
         * restarts the loader.
         */
        @Override
        public void handleSingleMessageChanged(final long uniqueId)
        {
            AlertListFragment alertListFragment = FragmentHelper.getAlertListFragment(MainActivity.this
                .getSupportFragmentManager());
            if (alertListFragment != null)
            {
                alertListFragment.reloadOnePaging(uniqueId);
            }
        }

        @Override
        public void handleMultipleMessagesChanged(final long[] aUniqueIds)
        {
            AlertListFragment alertListFragment = FragmentHelper.getAlertListFragment(MainActivity.this
                .getSupportFragmentManager());
            if (alertListFragment != null)
            {
                alertListFragment.reloadPagingsByIds(aUniqueIds);
            }
        }

        @Override
        public void handleGeneralDatabaseUpdate()
        {
            AlertListFragment alertListFragment = FragmentHelper.getAlertListFragment(MainActivity.this
                .getSupportFragmentManager());
            if (alertListFragment != null)
            {
                alertListFragment.restartAlertLoader();
            }
        }
    }

    @Override
    public void onAlertViewClicked(UspPaging paging)
    {
        // Alert view clicks are forwarded only while the alert handler exists.
        hideMenuIfVisible();

        if (mAlertListAlertHandler != null)
        {
            mAlertListAlertHandler.onAlertViewClicked(paging);
        }
    }

    @Override
    public void onClick(final int buttonId, final UspCallSetup aUspCallSetup)
    {
        hideMenuIfVisible();

        // A call setup that needs a response goes through the same timer flow as accept and
        // reject, and nothing happens without an alert handler. Otherwise the list refreshes, the
        // click is forwarded when possible and the toast shows anyway. In both paths buttonId is
        // passed to getString, so it must be a string resource id.
        if (aUspCallSetup.isCallResponseRequested())
        {
            if (mAlertListAlertHandler != null)
            {
                final AlertViewShowProgress alertViewShowProgress =
                    new AlertViewShowProgress(this, new AlertViewShowProgress.TimerStates()
                    {
                        @Override
                        public void timerStarted()
                        {
                            aUspCallSetup.setRequestState(1);
                            refreshAlertsList();
                            mAlertListAlertHandler.onClick(buttonId, aUspCallSetup);
                            Toast.makeText(MainActivity.this, getString(buttonId), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void timerExpired()
                        {
                            aUspCallSetup.setRequestState(0);
                            refreshAlertsList();
                        }

                    });
                mAlertTimer.put(aUspCallSetup, alertViewShowProgress);
                alertViewShowProgress.startTimer(MessagingManager.isDectAvailable(this));
            }
        }
        else
        {
            refreshAlertsList();
            if (mAlertListAlertHandler != null)
            {
                mAlertListAlertHandler.onClick(buttonId, aUspCallSetup);
            }
            Toast.makeText(MainActivity.this, getString(buttonId), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProblemTypesUpdated(final int problemType, final boolean error)
    {
        // Both parameters are ignored; the indicators read the current problem type from the
        // service again.
        updateConnectivityStatusIcon();
    }

    @Override
    public void onClick()
    {
        // The availability screen is started after the menu closes.
        hideMenuIfVisible();
        startActivity(new Intent(this, AvailabilityActivity.class));
    }

    @Override
    public void onActionBarLeftButtonPressed(Fragment fragment)
    {
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Only the alert-display code is handled here, while runnables posted with
     * postDelayed, such as mCloseProfileTimer, run through the normal Handler dispatch. It binds
     * to the looper of the thread that creates it.
     */
    private static class MainThreadHandler extends Handler
    {
        private final WeakReference<MainActivity> mActivity;

        MainThreadHandler(final MainActivity activity)
        {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            final MainActivity activity = mActivity.get();
            if (msg.what == SHOW_ALERT_DIALOG_OR_UPDATE_EXISTING && activity != null)
            {
                activity.showAlert((UspPaging) msg.obj);
            }
        }
    }

    @Override
    public void onActionBarRightButtonPressed(Fragment fragment)
    {
        // Toggles the more menu. The logger entry's visibility is recomputed only when the menu
        // opens.
        int visibility = moreMenuLayout.getVisibility();
        if (visibility == View.VISIBLE)
        {
            moreMenuLayout.setVisibility(View.GONE);
        }
        else
        {
            loggerSettings.setVisibility(UniteAscomLogger.isHiddenMenuShown(this) ? View.VISIBLE : View.GONE);
            moreMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopPrioBarReady()
    {
    }

    /**
     * Dispatches key events for the activity.
     * While the LockLayout is shown and volume adjusting is not allowed,
     * volume key down events are consumed.
     * @param event
     * The key event to be handled.
     * @return
     * true if the event was consumed, otherwise the result of the parent activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        final boolean dispatched;
        // Keys pass through unchanged unless a LockLayout is shown and volume adjustment is not
        // allowed. In that case a volume up or down press is consumed by returning true, its
        // key-up is still dispatched, and every other key goes to the superclass.
        if (mLockLayout == null || PlatformUtilities.isVolumeAdjustAllowed(this))
        {
            dispatched = super.dispatchKeyEvent(event);
        }
        else
        {
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                {
                    // do not dispatch the event to the upper class so that the volume is not adjusted
                    if (action == KeyEvent.ACTION_DOWN)
                    {
                        return true;
                    }
                    dispatched = super.dispatchKeyEvent(event);
                    break;
                }
                default:
                {
                    return super.dispatchKeyEvent(event);
                }
            }
        }
        return dispatched;
    }

}
