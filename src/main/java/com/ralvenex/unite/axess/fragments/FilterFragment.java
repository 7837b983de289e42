/*
 * Builds a filter panel with three radio groups (priority, status and category) and reports the
 * user's choice to a FilterListener. onCreate fills three lists of ButtonHolder entries, and
 * onCreateView turns each entry into a RadioButton whose view id is the entry's id. show() calls
 * updateView, which restores the stored selections from FilterAndSortSettingsHelper and hides
 * every category not found among the tags in the message database; it then reveals the fragment. A
 * check in any group hands the checked id to the listener and hides the fragment again. The
 * required order is onCreate, then onCreateView, then show, with setFilterListener called before
 * the user picks anything.
 */
package com.ralvenex.unite.axess.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.TagAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllTags;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.elements.AlertCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays Filter dialog.<br/>
 * On user choice calls appropriate interface's methods.
 *
 */
public class FilterFragment extends Fragment implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Log tag passed to every MyLog call in this class.
     */
    private static final String TAG = "FilterFragment";

    /**
     * Will be called from this Fragment when user updates filter settings.
     */
    public interface FilterListener
    {

        /**
         * Called when user selects new Prio to apply filter.
         * 
         */
        void onFilterByPrio(int prio);


        /**
         * Called when user selects new Status to apply filter.
         * 
         */
        void onFilterByStatus(int status);


        /**
         * Called when user selects new Category to apply filter.
         * 
         */
        void onFilterByCategory(int category);
    }

    /** Method to create Filter fragment.<br/>
     * @return Created fragment instance.
     */
    static public FilterFragment newInstance()
    {
        // No arguments bundle is attached; all state is built in onCreate and read from settings
        // in show().
        FilterFragment res = new FilterFragment();        
        return res;        
    }

    /**
     * Default constructor.
     */
    public FilterFragment()
    {
        // Padding values are raw pixels, because setPadding in addRadioButton takes pixels. The
        // lists start empty here; they cannot be filled in the constructor because ButtonHolder
        // calls getResources(), which needs the fragment to be attached.
        RADIO_BUTTON_GENERAL_PADDING = 12;
        RADIO_BUTTON_LEFT_PADDING = 32;
        mPrios = new ArrayList<ButtonHolder>();
        mStatuses = new ArrayList<ButtonHolder>();
        mCategories = new ArrayList<ButtonHolder>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate");
        // This fragment adds nothing to the options menu.
        setHasOptionsMenu(false);

        // create possible Prios
        mPrios.add(new ButtonHolder(1, R.string.filter_by_prio_alarm,  0));
        // Priority ids 1 to 4 become the radio button view ids and the values passed to
        // onFilterByPrio. The value loaded by loadFilterByPrio must match one of them for
        // updateView to check a button.
        mPrios.add(new ButtonHolder(2, R.string.filter_by_prio_high,   0));
        mPrios.add(new ButtonHolder(3, R.string.filter_by_prio_normal, 0));
        mPrios.add(new ButtonHolder(4, R.string.filter_by_prio_low,    0));

        // create possible Statuses
        mStatuses.add(new ButtonHolder(1, R.string.filter_by_status_waiting,  0));
        // Status ids 1 and 2 work the same way for onFilterByStatus and loadFilterByStatus.
        mStatuses.add(new ButtonHolder(2, R.string.filter_by_status_answered, 0));

        // create possible Categories
        mCategories.add(new ButtonHolder(0, R.string.filter_by_category_uncategorized, com.ralvenex.messagingviewlib.R.drawable.alert_icon_small_bright));
        // Category ids must match the values AlertCategory.getIdFromTag returns, or
        // hideOrShowAllCategories hides the button. Id 0 matches the 0 that getExistingCategories
        // adds for a null tag. Ids such as 1 or 2 also appear in the priority list without
        // clashing, because each RadioGroup is searched separately.
        mCategories.add(new ButtonHolder(9, R.string.filter_by_category_emergency, com.ralvenex.messagingviewlib.R.drawable.emergencycall_type_small_bright));
        mCategories.add(new ButtonHolder(18, R.string.filter_by_category_code_a, com.ralvenex.messagingviewlib.R.drawable.code_a_type_small_bright));
        mCategories.add(new ButtonHolder(19, R.string.filter_by_category_code_b, com.ralvenex.messagingviewlib.R.drawable.code_b_type_small_bright));
        mCategories.add(new ButtonHolder(7, R.string.filter_by_category_assistance_call, com.ralvenex.messagingviewlib.R.drawable.assistancecall_type_small_bright));
        mCategories.add(new ButtonHolder(119, R.string.filter_by_category_code_blue, com.ralvenex.messagingviewlib.R.drawable.code_b_type_small_bright));
        mCategories.add(new ButtonHolder(2, R.string.filter_by_category_fire, com.ralvenex.messagingviewlib.R.drawable.fire_type_small_bright));
        mCategories.add(new ButtonHolder(3, R.string.filter_by_category_lab, com.ralvenex.messagingviewlib.R.drawable.lab_type_small_bright));
        mCategories.add(new ButtonHolder(8, R.string.filter_by_category_lavatory_call, com.ralvenex.messagingviewlib.R.drawable.lavatorycall_type_small_bright));
        mCategories.add(new ButtonHolder(11, R.string.filter_by_category_medical_call, com.ralvenex.messagingviewlib.R.drawable.medicalcall_type_small_bright));
        mCategories.add(new ButtonHolder(1, R.string.filter_by_category_monitoring, com.ralvenex.messagingviewlib.R.drawable.montoring_type_small_bright));
        mCategories.add(new ButtonHolder(6, R.string.filter_by_category_nurse_call, com.ralvenex.messagingviewlib.R.drawable.nursecall_type_small_bright));
        mCategories.add(new ButtonHolder(5, R.string.filter_by_category_personal, com.ralvenex.messagingviewlib.R.drawable.personal_type_small_bright));
        mCategories.add(new ButtonHolder(12, R.string.filter_by_category_pm_technical, com.ralvenex.messagingviewlib.R.drawable.technical_type_small_bright));
        mCategories.add(new ButtonHolder(10, R.string.filter_by_category_service_call, com.ralvenex.messagingviewlib.R.drawable.servicecall_type_small_bright));
        mCategories.add(new ButtonHolder(4, R.string.filter_by_category_xray, com.ralvenex.messagingviewlib.R.drawable.x_ray_type_small_bright));
        mCategories.add(new ButtonHolder(13, R.string.filter_by_category_a, com.ralvenex.messagingviewlib.R.drawable.category_a_type_small_bright));
        mCategories.add(new ButtonHolder(14, R.string.filter_by_category_b, com.ralvenex.messagingviewlib.R.drawable.category_b_type_small_bright));
        mCategories.add(new ButtonHolder(15, R.string.filter_by_category_c, com.ralvenex.messagingviewlib.R.drawable.category_c_type_small_bright));
        mCategories.add(new ButtonHolder(16, R.string.filter_by_category_d, com.ralvenex.messagingviewlib.R.drawable.category_d_type_small_bright));
        mCategories.add(new ButtonHolder(17, R.string.filter_by_category_e, com.ralvenex.messagingviewlib.R.drawable.category_e_type_small_bright));        
        mCategories.add(new ButtonHolder(20, R.string.filter_by_category_task, com.ralvenex.messagingviewlib.R.drawable.task_small_bright));
        mCategories.add(new ButtonHolder(22, R.string.filter_by_category_blood_filtration, com.ralvenex.messagingviewlib.R.drawable.blood_filter_small_bright));
        mCategories.add(new ButtonHolder(23, R.string.filter_by_category_blood_gas_analyzer, com.ralvenex.messagingviewlib.R.drawable.blood_gas_small_bright));
        mCategories.add(new ButtonHolder(24, R.string.filter_by_category_anesthesia_deliver_unit, com.ralvenex.messagingviewlib.R.drawable.anesthesia_small_bright));
        mCategories.add(new ButtonHolder(28, R.string.filter_by_category_heart_lung_machine, com.ralvenex.messagingviewlib.R.drawable.heart_lung_small_bright));
        mCategories.add(new ButtonHolder(25, R.string.filter_by_category_incubator, com.ralvenex.messagingviewlib.R.drawable.incubator_small_bright));
        mCategories.add(new ButtonHolder(26, R.string.filter_by_category_infusion_pump, com.ralvenex.messagingviewlib.R.drawable.infusion_pump_small_bright));
        mCategories.add(new ButtonHolder(27, R.string.filter_by_category_ventilator, com.ralvenex.messagingviewlib.R.drawable.ventilator_small_bright));
        mCategories.add(new ButtonHolder(29, R.string.filter_by_category_bed, com.ralvenex.messagingviewlib.R.drawable.bed_alert_small_bright));
        mCategories.add(new ButtonHolder(30, R.string.filter_by_category_scale, com.ralvenex.messagingviewlib.R.drawable.scale_small_bright));
        mCategories.add(new ButtonHolder(32, R.string.filter_by_category_volumetric, com.ralvenex.messagingviewlib.R.drawable.volumetric_small_bright));
        mCategories.add(new ButtonHolder(33, R.string.filter_by_category_enteral, com.ralvenex.messagingviewlib.R.drawable.enteral_small_bright));
        mCategories.add(new ButtonHolder(34, R.string.filter_by_category_balloon, com.ralvenex.messagingviewlib.R.drawable.balloon_small_bright));
        mCategories.add(new ButtonHolder(35, R.string.filter_by_category_thermo, com.ralvenex.messagingviewlib.R.drawable.thermo_small_bright));
        mCategories.add(new ButtonHolder(36, R.string.filter_by_category_clinical_decision, com.ralvenex.messagingviewlib.R.drawable.cdss_small_bright));
        mCategories.add(new ButtonHolder(31, R.string.filter_by_category_syringe, com.ralvenex.messagingviewlib.R.drawable.syringe_small_bright));
        mCategories.add(new ButtonHolder(39, R.string.filter_by_category_rtls, com.ralvenex.messagingviewlib.R.drawable.rtls_small_bright));
        mCategories.add(new ButtonHolder(41, R.string.filter_by_category_temperature, com.ralvenex.messagingviewlib.R.drawable.temperature_small_bright));
        mCategories.add(new ButtonHolder(40, R.string.filter_by_category_zone, com.ralvenex.messagingviewlib.R.drawable.zone_small_bright));
        mCategories.add(new ButtonHolder(37, R.string.filter_by_category_push_button_1 , com.ralvenex.messagingviewlib.R.drawable.push_button_1_small_bright));
        mCategories.add(new ButtonHolder(38, R.string.filter_by_category_push_button_2, com.ralvenex.messagingviewlib.R.drawable.push_button_2_small_bright));
        mCategories.add(new ButtonHolder(42, R.string.filter_by_category_workflow, com.ralvenex.messagingviewlib.R.drawable.workflow_small_bright));
        mCategories.add(new ButtonHolder(43, R.string.filter_by_category_workflow_1, com.ralvenex.messagingviewlib.R.drawable.workflow_1_small_bright));
        mCategories.add(new ButtonHolder(44, R.string.filter_by_category_workflow_2, com.ralvenex.messagingviewlib.R.drawable.workflow_2_small_bright));
        mCategories.add(new ButtonHolder(45, R.string.filter_by_category_workflow_3, com.ralvenex.messagingviewlib.R.drawable.workflow_3_small_bright));
        mCategories.add(new ButtonHolder(46, R.string.filter_by_category_workflow_4, com.ralvenex.messagingviewlib.R.drawable.workflow_4_small_bright));
        mCategories.add(new ButtonHolder(47, R.string.filter_by_category_workflow_5, com.ralvenex.messagingviewlib.R.drawable.workflow_5_small_bright));

        // sort Categories (uncategorized, then alphabetically ascending)
        Collections.sort(mCategories, new CategoryHolderComparator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        MyLog.v(TAG, "onCreateView");
        // The view is inflated without being attached to the container, since the fragment manager
        // adds it itself.
        View res = inflater.inflate(R.layout.fragment_filterbydialog, container, false);

        // PRIOS
        mViewPrio = (RadioGroup) res.findViewById(R.id.fragment_filterbydialog_prio_radiogroup);
        for(ButtonHolder b : mPrios) {
            // Each holder's id becomes the button's view id, so checkedId in onCheckedChanged
            // equals the holder id.
            addRadioButton(b.getId(), b.getText(), b.getIcon(), mViewPrio);
        }

        // STATUSES
        mViewStatus = (RadioGroup) res.findViewById(R.id.fragment_filterbydialog_status_radiogroup);
        for(ButtonHolder b : mStatuses) {
            addRadioButton(b.getId(), b.getText(), b.getIcon(), mViewStatus);
        }

        // CATEGORIES
        mViewCategory = (RadioGroup) res.findViewById(R.id.fragment_filterbydialog_category_radiogroup);
        for(ButtonHolder b : mCategories) {
            addRadioButton(b.getId(), b.getText(), b.getIcon(), mViewCategory);
        }

        return res;
    }

    @Override
    public void onDestroy()
    {
        // Dropping the listener here stops any later callback from reaching an object that may no
        // longer be valid.
        mFilterListener = null;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        MyLog.v(TAG, "onCheckedChanged()");
        // The group is matched against the three stored RadioGroup fields to choose which listener
        // method receives the id.
        if (group.equals(mViewPrio)) {

            if (mFilterListener != null) {
                // checkedId is the holder id given to setId in addRadioButton, for example 3 for
                // the normal priority button.
                mFilterListener.onFilterByPrio(checkedId);
                // The fragment hides only when a listener got the choice; with no listener the
                // check stays and the panel remains visible.
                hide();
            }

        } else if (group.equals(mViewStatus)) {

            if (mFilterListener != null) {
                mFilterListener.onFilterByStatus(checkedId);
                hide();
            }

        } else if (group.equals(mViewCategory)) {

            if (mFilterListener != null) {
                mFilterListener.onFilterByCategory(checkedId);
                hide();
            }

        }
    }

    /**
     * Sets an object which implements {@link FilterListener}.
     * 
     * @param listener
     *            object which should be informed about selected menu items
     * 
     */
    public void setFilterListener(FilterListener listener)
    {
        mFilterListener = listener;
    }

    /**
     * Updates Filter menu items and their listener.
     */
    private void updateView()
    {
        MyLog.v(TAG, "updateView");
        // The listeners are removed first because clearCheck and check would otherwise fire
        // onCheckedChanged, which would call the FilterListener and hide the panel while it is
        // being shown. This also needs onCreateView to have run, or these fields are null.
        mViewPrio.setOnCheckedChangeListener(null);
        mViewStatus.setOnCheckedChangeListener(null);
        mViewCategory.setOnCheckedChangeListener(null);

        // Clearing first means that a group whose stored value is the default ends up with no
        // button checked.
        mViewPrio.clearCheck();
        mViewStatus.clearCheck();
        mViewCategory.clearCheck();

        // select the stored filter by PRIO unless it is the default value
        int filterByPrio = FilterAndSortSettingsHelper.loadFilterByPrio(getActivity());
        // The default value means no priority filter, so nothing is selected. Any other value is
        // used directly as a view id in the group.
        if (FilterAndSortSettingsHelper.getDefaultFilterByPrio() != filterByPrio) {
            mViewPrio.check(filterByPrio);
        }

        // select the stored filter by STATUS unless it is the default value
        int filterByStatus = FilterAndSortSettingsHelper.loadFilterByStatus(getActivity());
        if (FilterAndSortSettingsHelper.getDefaultFilterByStatus() != filterByStatus) {
            // The stored status is applied in the same way, using its value as the view id.
            mViewStatus.check(filterByStatus);
        }

        // hide or show CATEGORIES (which will be listed) according to the CATEGORIES existing among user's alerts
        hideOrShowAllCategories();

        // select the stored filter by CATEGORY unless it is the default value
        int filterByCategory = FilterAndSortSettingsHelper.loadFilterByCategory(getActivity());
        if (FilterAndSortSettingsHelper.getDefaultFilterByCategory() != filterByCategory) {
            // The stored category is applied after visibility has been updated, so a stored
            // category can end up checked while its button is hidden.
            mViewCategory.check(filterByCategory);
        }

        // Reattaching only after all checks are applied means only user taps reach the
        // FilterListener.
        mViewPrio.setOnCheckedChangeListener(this);
        mViewStatus.setOnCheckedChangeListener(this);
        mViewCategory.setOnCheckedChangeListener(this);
    }

    /**
     * Checks if there are some CATEGORIES among user's alerts. Every user's CATEGORY shows, the others are hidden.
     */
    private void hideOrShowAllCategories()
    {
        MyLog.v(TAG, "hideOrShowAllCategories()");
        // For example, if the tags read give a list containing 0 and 9, only the Uncategorized and
        // id 9 buttons stay visible and all others become GONE. An empty list hides all
        // categories.
        List<Integer> existingCategories = getExistingCategories();

        // user's CATEGORIES show, the others hide
        for(ButtonHolder b : mCategories) {
            int id = b.getId();

            // contains autoboxes the int id, so matching uses Integer equality. Duplicate ids in
            // the list are harmless.
            if (existingCategories.contains(id)) {
                // findViewById searches only within the category group, so a priority button with
                // the same id is never affected. GONE also frees the layout space.
                mViewCategory.findViewById(id).setVisibility(View.VISIBLE);
            } else {
                mViewCategory.findViewById(id).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads CATEGORIES's id of user's alerts
     * 
     * @return List of User's CATEGORIES ID
     */
    private List<Integer> getExistingCategories()
    {
        MyLog.v(TAG, "getExistingCategories()");
        // The cursor is declared outside the try block so that finally can close it whether or not
        // reading throws.
        Cursor c = null;
        List<Integer> categoryList = new ArrayList<Integer>();
        try {
            // If the fragment is detached, the list stays empty, which hides every category
            // button.
            if (getActivity() != null) {
                TagAccessor reader  = new TagAccessor(getActivity().getContentResolver());
    
                c = reader.read(QueryAllTags.getInstance()); // get all alert categories
                // moveToFirst returns false for an empty cursor, so no ids are added in that case.
                if (c != null && c.moveToFirst()) {
                    do {
                        String item = reader.createFromCursor(c);
                        if (item != null) {
                            // Each tag string is mapped to a category id by
                            // AlertCategory.getIdFromTag.
                            categoryList.add(AlertCategory.getIdFromTag(item));
                        } else {
                            // null means Uncategorized
                            categoryList.add(0);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (MessageAccessException e) {
            // If reading fails, the ids collected so far are still returned, so categories not yet
            // read stay hidden.
            MyLog.e(TAG, "Failed to read tags from message database.", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The list may hold the same id several times, once per tag row.
        return categoryList;
    }

    /**
     * Adds new (filter) radio button.
     * 
     * @param btnId
     *            Button id
     * @param btnTextResourseId
     *            Button text Resource id
     * @param btnIconResourceId
     *            Button icon Resource id
     * @param parent
     *            Parent radiogroup of button
     */
    private void addRadioButton(int btnId, int btnTextResourseId, int btnIconResourceId, RadioGroup parent)
    {
        // Left 32 px, right 0 px and top and bottom 12 px, taken from the fields set in the
        // constructor.
        final int LEFT_PADDING = RADIO_BUTTON_LEFT_PADDING;
        final int RIGHT_PADDING = 0;
        final int GENERAL_PADDING = RADIO_BUTTON_GENERAL_PADDING;

        RadioButton rb = new RadioButton(getActivity());

        // set text before icon
        if (btnTextResourseId != 0) {
            // A text resource of 0 leaves the button without a label.
            rb.setText(btnTextResourseId);
        }

        rb.setTextColor(getResources().getColor(R.color.white));
        // SP units make the 16 text size follow the user's font scale setting.
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, RADIO_BUTTON_TEXT_SIZE_SP);

        // Replaces the platform radio indicator with the app's own drawable.
        rb.setButtonDrawable(R.drawable.axess_radiobutton);

        if (btnIconResourceId != 0) {
            // The icon is drawn to the left of the text, and 0 for the other sides means no
            // drawable there. The 12 px compound padding separates the icon from the text.
            // Priority and status holders pass icon 0 and get no icon.
            rb.setCompoundDrawablesWithIntrinsicBounds(btnIconResourceId, 0, 0, 0);
            rb.setCompoundDrawablePadding(GENERAL_PADDING);
        }

        // This id is what check(), findViewById() and onCheckedChanged rely on, so it must equal
        // the holder id.
        rb.setId(btnId);

        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Padding is applied after the drawables; it adds space around the button content inside
        // the group.
        rb.setPadding(LEFT_PADDING, GENERAL_PADDING, RIGHT_PADDING, GENERAL_PADDING);
        parent.addView(rb, rprms);
    }

    /**
     * Hides this fragment.
     */
    public void hide()
    {
        MyLog.v(TAG, "hide()");
        if (getActivity() != null) {
            // The four animations cover enter, exit, pop-enter and pop-exit.
            // commitAllowingStateLoss lets the commit proceed even after the activity has saved
            // its state, at the cost of the hide being lost if the state is later restored.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.show_dialog, R.anim.hide_dialog, R.anim.show_dialog, R.anim.hide_dialog).hide(this).commitAllowingStateLoss();
        }
    }

    /**
     * Shows this fragment.
     */
    public void show()
    {
        MyLog.v(TAG, "show()");
        // updateView runs before the transaction so the panel appears already showing the stored
        // filters and the current category set.
        updateView();

        if (getActivity() != null) {
            // Uses the same animation set as hide() so showing and hiding mirror each other.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.show_dialog, R.anim.hide_dialog, R.anim.show_dialog, R.anim.hide_dialog).show(this).commitAllowingStateLoss();
        }
    }

    /**
     * View objects for FILTER
     */
    private RadioGroup             mViewPrio, mViewStatus, mViewCategory;

    /**
     * Pixel paddings fixed in the constructor and read only by addRadioButton.
     */
    private final int RADIO_BUTTON_GENERAL_PADDING;
    private final int RADIO_BUTTON_LEFT_PADDING;

    /**
     * Set by setFilterListener and cleared in onDestroy; while it is null, checks are ignored.
     */
    private FilterListener         mFilterListener;
    /**
     * Filled in onCreate and read in onCreateView and hideOrShowAllCategories; the lists
     * themselves are never replaced.
     */
    private final List<ButtonHolder>      mPrios, mStatuses, mCategories;

    /**
     * Text size in scaled pixels for every radio button.
     */
    static private final float     RADIO_BUTTON_TEXT_SIZE_SP = 16.0f;

    /** Helper class for holding parameters needed to create a radiobutton */
    private class ButtonHolder
    {

        /**
         * mId is the radio button view id, and mText and mIcon are resource ids, where 0 means
         * none.
         */
        private int     mId, mText, mIcon;
        /**
         * The resolved title, used only by CategoryHolderComparator. It stays null when the text
         * resource is 0; every category holder built in onCreate passes a string resource.
         */
        private String mKey;

        /**
         *
         * @param id Radiobutton for what action
         * @param text String resource id for e.g. "High priority"
         * @param icon  Icon resource id
         */
        ButtonHolder(int id, int text, int icon)
        {
            // ButtonHolder is an inner class, so getResources() below refers to the enclosing
            // fragment and requires it to be attached.
            setId(id);
            setText(text);
            setIcon(icon);

            if (text != 0) {
                mKey = getResources().getString(text);
            }
        }


        int getId()
        {
            return mId;
        }


        void setId(int mId)
        {
            this.mId = mId;
        }


        int getText()
        {
            return mText;
        }


        void setText(int mText)
        {
            this.mText = mText;
        }


        int getIcon()
        {
            return mIcon;
        }


        void setIcon(int mImg)
        {
            this.mIcon = mImg;
        }

    }

    /**
     * Helper class for comparing Categories. Categories are compared by their text. The category with id 0
     * (Uncategorized) is always first.
     */
    static private class CategoryHolderComparator implements Comparator<ButtonHolder>
    {
        @Override
        public int compare(ButtonHolder left, ButtonHolder right)
        {

            // if both uncategorized
            if ((left.getId() == 0) && (right.getId() == 0)) {
                // Two Uncategorized entries count as equal; onCreate adds only one.
                return 0;
            }

            if (left.getId() == 0) {
                // A negative result puts Uncategorized before any other category, whatever its
                // title.
                return -1; // uncategorized first

            } else if (right.getId() == 0) {
                // This mirrors the case above so the ordering stays consistent when Uncategorized
                // is the right-hand argument.
                return 1; // uncategorized first

            } else {
                // compare lexicographical
                return left.mKey.compareTo(right.mKey);
            }
        }
    }

}
