/*
 * Builds a context bar with Sort and Filter buttons, a Cancel Filters button that appears while
 * filtering is not at its defaults, and a status block naming the current sort and filter. The
 * Configuration passed to newInstance is stored as a serializable argument and decides which
 * buttons and status lines appear. Icons and status text come from FilterAndSortSettingsHelper and
 * ToStringMapper. updateMenuItems rebuilds the buttons from those settings, and each button click
 * is forwarded to the host activity's onOptionsItemSelected as if it had been chosen from the
 * options menu.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.ToStringMapper;

public class ContextBarFragment extends Fragment implements View.OnClickListener {
    public static final String BUTTON_CONFIG =
        "com.ralvenex.unite.axess.fragments.ContextBarFragment.config";
    /**
     * Shown when no sort order or filter maps to a readable label.
     */
    private static final String DEFAULT_STATUS = "-";
    private ViewGroup mView;
    /**
     * Read from the arguments in onCreate; the switch in onCreateView and updateMenuItems both
     * rely on it being set.
     */
    private Configuration mConfiguration;
    /**
     * Each item stays null until added; once added it is the item whose action view sits in one of
     * the two layouts.
     */
    private MenuItem mSort;
    private MenuItem mFilter;
    private MenuItem mCancelFilters;
    private TextView mSortStatus;
    private TextView mFilterStatus;
    private LinearLayout mStatusLayout;
    private LinearLayout mLeftLayout;
    private LinearLayout mRightLayout;

    /**
     * Method to get a ContextBarFragment instance
     */
    public static ContextBarFragment newInstance(Configuration configuration) {
        ContextBarFragment fragment = new ContextBarFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUTTON_CONFIG, configuration);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on newInstance having put the configuration into the arguments.
        mConfiguration = (Configuration) getArguments().getSerializable(BUTTON_CONFIG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_context_bar, container, false);

        // initializing the views
        mLeftLayout = mView.findViewById(R.id.fragment_context_bar_left_layout);
        mRightLayout = mView.findViewById(R.id.fragment_context_bar_right_layout);
        // Inflating with a root attaches the status layout to mLeftLayout and returns that root,
        // so the lookups below search the left layout.
        View layout = inflater.inflate(R.layout.view_context_bar_status, mLeftLayout);
        mStatusLayout = layout.findViewById(R.id.context_bar_status_root);
        mSortStatus = layout.findViewById(R.id.context_bar_status_sort);
        mFilterStatus = layout.findViewById(R.id.context_bar_status_filter);

        // Adding Sort, Filter and Cancel Filter buttons
        updateMenuItems();
        getFilterStatus();

        // removing the status bar if BUTTON Config sets different options
        switch (mConfiguration) {
        case NONE:
            // removing Sort and Filter buttons and statuses
            removeItem(mSort);
            removeItem(mFilter);
            mSortStatus.setVisibility(View.GONE);
            mFilterStatus.setVisibility(View.GONE);
            break;
        case FILTER_ONLY:
            // removing Sort button and status
            removeItem(mSort);
            mSortStatus.setVisibility(View.GONE);
            break;
        case SORT_ONLY:
            // removing Filter button and status
            removeItem(mFilter);
            mFilterStatus.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
        // The tag set in add holds the menu item, so the activity receives it with its item id,
        // for example R.id.sort.
        MenuItem item = (MenuItem) view.getTag();
        getActivity().onOptionsItemSelected(item);
    }

    @SuppressWarnings("WeakerAccess")
    public MenuItem add(int titleRes, int iconRes, int itemId, Alignment alignment, ViewGroup parentLayout) {

        ContextBarMenuItem menuitem = new ContextBarMenuItem(getActivity(), titleRes, iconRes, itemId, parentLayout);
        // The action view gets this fragment as its click listener and the item itself as its tag,
        // which onClick relies on.
        menuitem.getActionView().setOnClickListener(this);
        menuitem.getActionView().setTag(menuitem);
        View view = menuitem.getActionView();

        // RIGHT items get wrap-content params with right gravity and go into mRightLayout; any
        // other alignment goes into mLeftLayout with the view's own params.
        if (Alignment.RIGHT == alignment) {
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            view.setLayoutParams(lp);
            mRightLayout.addView(view);
        } else {
            mLeftLayout.addView(view);
        }
        return menuitem;
    }

    private void removeItem(MenuItem item) {
        // Removes the view from both layouts because it may sit in either; a null item or a
        // fragment with no view does nothing.
        if (item != null && mView != null) {
            mRightLayout.removeView(item.getActionView());
            mLeftLayout.removeView(item.getActionView());
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void updateMenuItems() {
        // remove them first
        removeItem(mSort);
        removeItem(mFilter);
        removeItem(mCancelFilters);
        mLeftLayout.removeView(mStatusLayout);

        // NONE returns with no buttons and without re-adding the status block.
        if (mConfiguration == Configuration.NONE) {
            return;
        }

        // BOTH and SORT_ONLY add Sort; BOTH and FILTER_ONLY add Filter.
        if (mConfiguration != Configuration.FILTER_ONLY) {
            addSortToContextBar();
        }

        if (mConfiguration != Configuration.SORT_ONLY) {
            mFilter = add(R.string.alerts_menu_filter, R.drawable.btn_filter_normal,
                R.id.filter, Alignment.LEFT, mView);

            FilterAndSortSettingsHelper.loadFilterByCategory(getActivity());

            // Cancel Filters is added on the right only while filtering differs from the default.
            if (!FilterAndSortSettingsHelper.isDefaultFiltering(getActivity())) {
                mCancelFilters = add(R.string.alerts_menu_cancel_filters,
                    R.drawable.button_close, R.id.cancel_filters, Alignment.RIGHT, mView);
            }

            updateFilterStatus(getFilterStatus());
        }

        // adding the Status layout back to the left layout
        mLeftLayout.addView(mStatusLayout);
    }

    private void addSortToContextBar() {
        int sortOrder = FilterAndSortSettingsHelper.loadSortOrder(getActivity());
        int sortIconDrawable = R.drawable.btn_sort_normal;

        // Setting the default text first means an unknown code keeps "-" and the generic sort
        // icon; code 2, for example, switches to the priority icon and the text "<sorting by>: <by
        // priority>".
        updateSortStatus(DEFAULT_STATUS);
        // 1: by time, 2: by priority, 3: by category
        if (sortOrder == 1) {
            sortIconDrawable = R.drawable.btn_time_normal;
            updateSortStatus(getString(R.string.sort_by_time));
        } else if (sortOrder == 2) {
            sortIconDrawable = R.drawable.btn_priority_normal;
            updateSortStatus(getString(R.string.sort_by_priority));
        } else if (sortOrder == 3) {
            sortIconDrawable = R.drawable.btn_category_normal;
            updateSortStatus(getString(R.string.sort_by_category));
        }

        mSort = add(R.string.alerts_menu_sort, sortIconDrawable, R.id.sort, Alignment.LEFT, mView);
    }

    private void updateSortStatus(String sortStatus) {
        // Checks that the status view has been bound before writing to it.
        if (mSortStatus != null) {
            String sortBy = getString(R.string.alerts_menu_sorting_by) + ": " + sortStatus;
            mSortStatus.setText(sortBy);
        }
    }

    /**
     * Picks one label in the order category, priority, status. The checks form a single else-if
     * chain, so only the first non-default setting is tried: with category -1 and priority 3 only
     * mapFilterPriority(3) is asked, and an empty result there falls through to "-" without trying
     * status.
     */
    private String getFilterStatus() {
        int category = FilterAndSortSettingsHelper.loadFilterByCategory(getActivity());
        int priority = FilterAndSortSettingsHelper.loadFilterByPrio(getActivity());
        int status = FilterAndSortSettingsHelper.loadFilterByStatus(getActivity());

        String filterStateString;
        // categories are default so we'll go with them
        if (category != -1) {
            filterStateString = ToStringMapper.mapFilterCategory(category, getActivity());
            if (!TextUtils.isEmpty(filterStateString)) {
                return filterStateString;
            }
        }
        // if not then we hope to find something else
        else if (priority != 0) {
            filterStateString = ToStringMapper.mapFilterPriority(priority, getActivity());
            if (!TextUtils.isEmpty(filterStateString)) {
                return filterStateString;
            }
        // last chance to find something good
        } else if (status != 0) {
            filterStateString = ToStringMapper.mapFilterStatus(status, getActivity());
            if (!TextUtils.isEmpty(filterStateString)) {
                return filterStateString;
            }
        }

        // if all else fails, we return the default
        return DEFAULT_STATUS;
    }

    private void updateFilterStatus(String filterStatus) {
        // Same guard as the sort status; the text becomes the filtering-by label, ": " and the
        // filter label.
        if (mFilterStatus != null) {
            String filterBy = getString(R.string.alerts_menu_filtering_by) + ": " + filterStatus;
            mFilterStatus.setText(filterBy);
        }
    }

    /**
     * Which side of the bar add places a view on.
     */
    private enum Alignment {
        LEFT,
        RIGHT
    }

    /*
     * Inner enum class for different types of configuration options for this Fragment
     * FILTER_ONLY: only shows 'Filter' options
     * SORT_ONLY: only shows 'Sort' options
     * BOTH: shows both 'Sort' and 'Filter' options
     * NONE: shows nothing
     */
    public enum Configuration {
        SORT_ONLY,
        FILTER_ONLY,
        BOTH,
        NONE
    }
}
