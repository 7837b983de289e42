/*
 * Builds the fragments of the main activity's screen and finds them again by fixed tags.
 * initializeMainPage places the alert list, sort order and filter fragments, and
 * initializeContextBar then finds the sort and filter fragments by tag to attach the activity as
 * their listener, so it must run after initializeMainPage on the same fragment manager. Every
 * setup commits with commitNow, so the new fragments are attached before the methods call into
 * them. The getters return null for a null manager or when no fragment has the tag.
 */
package com.ralvenex.unite.axess.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.messagingview.fragments.AlertListFragment;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.fragments.AboutFragment;
import com.ralvenex.unite.axess.fragments.ContextBarFragment;
import com.ralvenex.unite.axess.fragments.FilterFragment;
import com.ralvenex.unite.axess.fragments.HelpFragment;
import com.ralvenex.unite.axess.fragments.MainActionBarFragment;
import com.ralvenex.unite.axess.fragments.SettingsFragmentWrapper;
import com.ralvenex.unite.axess.fragments.SortOrderFragment;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.util.Objects;

/**This class handles the initialization and lookup of the fragments shown by the MainActivity.*/
public final class FragmentHelper {
    /**
     * These tags are given to fragments when they are added, and the getters and
     * initializeContextBar look fragments up by the same strings, so both sides must use the same
     * value.
     */
    static final String MAIN_ACTION_BAR_FRAGMENT = "MainActionBarFragment";
    static final String CONTEXT_BAR = "ContextBar";
    static final String ALERT_LIST_FRAGMENT = "AlertListFragment";
    static final String SORT_ORDER_FRAGMENT = "SortOrderFragment";
    static final String FILTER_FRAGMENT = "FilterFragment";

    private FragmentHelper(){
    }

    /**
     * commitNow runs the transaction before returning, which is why callers can use the new
     * fragments and tag lookups on the next line; it cannot be combined with addToBackStack, and
     * none of the transactions here use the back stack.
     */
    static void commitTransaction(FragmentTransaction fragmentTransaction, FragmentManager fragmentManager) {
        // Make a non asynchronous commit for the Fragment Transaction,
        // which can ensure the fragment was initialized completely.
        fragmentTransaction.commitNow();
    }

    public static void initializeMainPage(MainActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Credentials credentials = SettingsHelper.getCredentials(sharedPref);

        // DIS mode is on only when the DIS flag is set and the test environment flag is not; for
        // example, DIS true and test true gives false.
        boolean isDisEnv = SettingsHelper.isDisEnvironment(sharedPref) && !SettingsHelper.getIsTestEnvironment(sharedPref);

        AlertListFragment alertListFragment;
        // With no stored credentials the alert list gets an empty display name rather than null.
        if (credentials != null) {
            alertListFragment = AlertListFragment.newInstance(credentials.getDisplayName(), isDisEnv);
        } else{
            alertListFragment = AlertListFragment.newInstance("", isDisEnv);
        }

        // All three fragments are replaced in one transaction, so they become attached together.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_alert_list, alertListFragment, ALERT_LIST_FRAGMENT);

        SortOrderFragment sortOrderFragment = SortOrderFragment.newInstance();
        fragmentTransaction.replace(R.id.fragment_context_bar_sort, sortOrderFragment, SORT_ORDER_FRAGMENT);
        FilterFragment filterFragment = FilterFragment.newInstance();
        fragmentTransaction.replace(R.id.fragment_context_bar_filter, filterFragment, FILTER_FRAGMENT);
        commitTransaction(fragmentTransaction, fragmentManager);

        // This runs after the commit so the alert list fragment is attached; its error banner
        // starts from the system errors already stored in the database.
        alertListFragment.initializeSystemStatusErrorBanner(new AlertDbHelper(activity).queryAllSystemErrorsFromDb());
    }

    public static void initializeMainActionBar(MainActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MainActionBarFragment mainActionBarFragment = MainActionBarFragment.newInstance();

        fragmentTransaction.replace(R.id.fragment_action_bar_main, mainActionBarFragment, MAIN_ACTION_BAR_FRAGMENT);
        commitTransaction(fragmentTransaction, fragmentManager);

        // Listeners are set on the instance that was just created and committed, so the activity
        // must implement all three listener types.
        mainActionBarFragment.setActionBarListener(activity);
        mainActionBarFragment.setOnTopPrioBarClickListener(activity);
        mainActionBarFragment.setOnAvailabilityViewClickListener(activity);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The availability view follows the setting as it is at setup time.
        mainActionBarFragment.setAvailabilityEnabled(SettingsHelper.isAvailabilityEnabled(sharedPreferences));
    }

    public static void initializeContextBar(MainActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isHideSort = SettingsHelper.getHideAlertSort(sharedPreferences);
        boolean isHideFilter = SettingsHelper.getHideAlertFilter(sharedPreferences);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ContextBarFragment contextBarFragment;
        // Both hidden gives NONE, only the filter hidden gives SORT_ONLY, only sort hidden gives
        // FILTER_ONLY, and neither gives BOTH; for example, hideSort false and hideFilter true
        // gives SORT_ONLY. The both-hidden case is tested first because otherwise it would fall
        // into the SORT_ONLY branch.
        if (isHideSort && isHideFilter) {
            contextBarFragment = ContextBarFragment.newInstance(ContextBarFragment.Configuration.NONE);
        } else if (isHideFilter) {
            contextBarFragment = ContextBarFragment.newInstance(ContextBarFragment.Configuration.SORT_ONLY);
        } else if (isHideSort) {
            contextBarFragment = ContextBarFragment.newInstance(ContextBarFragment.Configuration.FILTER_ONLY);
        } else {
            contextBarFragment = ContextBarFragment.newInstance(ContextBarFragment.Configuration.BOTH);
        }

        fragmentTransaction.replace(R.id.fragment_context_bar_main, contextBarFragment, CONTEXT_BAR);
        commitTransaction(fragmentTransaction, fragmentManager);

        // requireNonNull throws NullPointerException when initializeMainPage has not yet placed
        // these fragments, which enforces the call order.
        SortOrderFragment sortOrderFragment = (SortOrderFragment) fragmentManager.findFragmentByTag(SORT_ORDER_FRAGMENT);
        Objects.requireNonNull(sortOrderFragment).setSortOrderListener(activity);
        FilterFragment filterFragment = (FilterFragment) fragmentManager.findFragmentByTag(FILTER_FRAGMENT);
        Objects.requireNonNull(filterFragment).setFilterListener(activity);
        // Both start hidden once their listeners are attached, whatever configuration the context
        // bar was given.
        sortOrderFragment.hide();
        filterFragment.hide();
    }

    /**
     * Each getter casts the fragment found under its tag, so a fragment of another type under the
     * same tag would throw ClassCastException instead of returning null.
     */
    @Nullable
    public static HelpFragment getHelpFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        // The three dialog tags come from the dialog fragment classes themselves, not from the
        // constants above.
        return (HelpFragment) fragmentManager.findFragmentByTag(HelpFragment.HELP_PAGE_DIALOG);
    }

    @Nullable
    public static SettingsFragmentWrapper getSettingsFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (SettingsFragmentWrapper) fragmentManager.findFragmentByTag(SettingsFragmentWrapper.SETTINGS_PAGE_DIALOG);
    }

    @Nullable
    public static AboutFragment getAboutFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (AboutFragment) fragmentManager.findFragmentByTag(AboutFragment.ABOUT_PAGE_DIALOG);
    }

    @Nullable
    public static AlertListFragment getAlertListFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (AlertListFragment) fragmentManager.findFragmentByTag(ALERT_LIST_FRAGMENT);
    }

    @Nullable
    public static ContextBarFragment getContextBarFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (ContextBarFragment) fragmentManager.findFragmentByTag(CONTEXT_BAR);
    }

    @Nullable
    public static MainActionBarFragment getMainActionBarFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (MainActionBarFragment) fragmentManager.findFragmentByTag(MAIN_ACTION_BAR_FRAGMENT);
    }

    @Nullable
    public static SortOrderFragment getSortOrderFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (SortOrderFragment) fragmentManager.findFragmentByTag(SORT_ORDER_FRAGMENT);
    }

    @Nullable
    public static FilterFragment getFilterFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (FilterFragment) fragmentManager.findFragmentByTag(FILTER_FRAGMENT);
    }
}
