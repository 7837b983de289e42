/*
 * A bottom navigation bar that reads the available applications through ContentProviderHelper and
 * splits them into up to five bar slots plus an overflow list. When there are more than five, slot
 * index 4 becomes a synthetic "More" slot that opens a ListPopupWindow over the overflow. Item
 * views are rebuilt whenever the view's size changes, and each tap goes through updateItems to the
 * tab listener installed by populateWithData, which opens the tapped app or toggles the popup. A
 * host activity calls initialize to reload data, mark its own slot and register a content
 * observer, then calls finalize to unregister it and the keyboard listener. Badge texts are kept
 * per slot in notifications, saved and restored with instance state, and drawn onto the inflated
 * views by updateNotifications.
 */
package com.ralvenex.uniteoneappexperiencelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteoneappexperiencelibrary.R;
import com.ralvenex.uniteoneappexperiencelibrary.adapter.DropDownAdapter;
import com.ralvenex.uniteoneappexperiencelibrary.model.Application;
import com.ralvenex.uniteoneappexperiencelibrary.model.AvailabilityStatusInformation;
import com.ralvenex.uniteoneappexperiencelibrary.provider.OneAppExperienceContentObserver;
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BottomNavigation extends FrameLayout {
    /**
     * Set as the tag of the More slot's container in createClassicItems; every other slot's
     * container is tagged with its activity path instead.
     */
    public static final String MORE_BUTTON_TAG = "bottom_bar_more_button";
    /**
     * Takes two %d values, the rejected position and the current slot count, and is formatted with
     * Locale.US by both setNotification overloads.
     */
    private static final String EXCEPTION_INDEX_OUT_OF_BOUNDS = "The position (%d) is out of bounds of the items" +
            " (%d elements)";
    /**
     * The bar is built only when there are at least three bottom applications; populateWithData's
     * size > MIN_ITEMS - 1 is the same test.
     */
    private static final int MIN_ITEMS = 3;
    /**
     * Cap on bar slots: with six or more applications, index MAX_ITEMS - 1 (4) becomes More and
     * the rest move to the overflow list.
     */
    private static final int MAX_ITEMS = 5;
    /**
     * Badge counts are clamped in updateBottomNotifications, so a count of 150 shows as "99".
     */
    private static final int MAX_NOTIFICATIONS = 99;
    private static final String TAG = BottomNavigation.class.getSimpleName();
    /**
     * Sentinel passed to updateNotifications to refresh every slot rather than a single index.
     */
    public static final int UPDATE_ALL_NOTIFICATIONS = -1;
    /**
     * Length in milliseconds of the badge scale and fade animations.
     */
    private final long NOTIFICATION_ANIMATION_DURATION = 150;
    /**
     * Inflated item views in slot order, so index i matches mBottomApplications index i;
     * createItems clears and refills it.
     */
    private final ArrayList<View> views = new ArrayList<>();
    private ArrayList<Application> mMoreApplications = new ArrayList<>();
    /**
     * Badge entries indexed by slot, built from MAX_ITEMS; the whole list is replaced when
     * instance state is restored.
     */
    private List<Notification> notifications = Notification.generateEmptyList(MAX_ITEMS);
    private ArrayList<Application> mBottomApplications = new ArrayList<>();
    /**
     * Index of the selected slot; it is -1 after initialize when the host activity is not in the
     * bar, and 4 when the host lives behind More.
     */
    private int currentItem = 0;
    /**
     * Slot that matched the host activity during the last createClassicItems; the tab listener
     * checks it together with currentItem so it does not reopen the current app.
     */
    private int currentItemWhenMoreIsSelected = -1;
    private boolean soundEffectsEnabled = true;
    /**
     * Flipped only by More taps in the tab listener: true when it shows the popup, false when it
     * dismisses it.
     */
    private boolean listPopupIsShowing = false;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    /**
     * Kept so that a repeated initialize and finalize can unregister the observer registered
     * earlier.
     */
    private OneAppExperienceContentObserver oneAppExperienceContentObserver;
    private Resources resources;
    private DropDownAdapter adapter;
    private Context context;
    private OnTabSelectedListener tabSelectedListener;
    private View rootLayout;
    /**
     * Ensures the keyboard layout listener is added only once, however often initialize(Activity,
     * View) is called.
     */
    private boolean isKeyboardListenerAttached = false;

    /**
     * Interface used to customize the behaviour of the taps.
     */
    public interface OnTabSelectedListener {
        /**
         * This take place whenever the user taps any item. {@code justNavigate} is true
         * when the user taps the already selected item.
         */
        boolean onTabSelected(int position, boolean justNavigate);
    }

    /**
     * Each constructor ends in init, so both application lists are read from the provider before
     * the view is first laid out.
     */
    public BottomNavigation(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * populateWithData only ever sets ALWAYS_SHOW. setCurrentItem returns early for ALWAYS_HIDE
     * and SHOW_WHEN_ACTIVE_FORCE, and otherwise repaints only with ALWAYS_SHOW or exactly three
     * items.
     */
    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        SHOW_WHEN_ACTIVE_FORCE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    /**
     * The stored flag is applied to item views when createClassicItems inflates them, so existing
     * items keep the old value until the next rebuild.
     */
    public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
        super.setSoundEffectsEnabled(soundEffectsEnabled);
        this.soundEffectsEnabled = soundEffectsEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createItems();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The keys written here must match the ones read in onRestoreInstanceState.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("current_item", currentItem);
        bundle.putParcelableArrayList("notifications", new ArrayList<>(notifications));
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Badges restored here are not redrawn by this method; they reach the views on the next
        // updateNotifications call.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            currentItem = bundle.getInt("current_item");
            notifications = bundle.getParcelableArrayList("notifications");
            // Unwraps the parent's own state so that super receives what it saved rather than this
            // Bundle.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Uses a fixed bar height from resources with full width, and loads data before the layout
     * params are set.
     */
    private void init(Context context) {
        this.context = context;
        resources = context.getResources();
        int bottomNavigationHeight = (int) resources.getDimension(R.dimen.bottom_navigation_height);
        populateWithData(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomNavigationHeight));
    }

    /**
     * Every call rebuilds the lists, creates a new popup, replaces the adapter field and replaces
     * the tab listener, so initialize overrides whatever init installed.
     */
    private void populateWithData(Context context) {
        updateApplications(context);
        ListPopupWindow listPopupWindow = createListPopupWindow(this, mMoreApplications);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing the overflow entry for the activity that hosts this bar does nothing, so
            // the popup stays open and that app is not relaunched.
            if (!adapter.getItem(position).getActivityPath().equalsIgnoreCase(context.getClass().getName())) {
                OneAppExperienceUtils.openApplication(context, adapter.getItem(position));
                listPopupWindow.dismiss();
            }
        });
        // addItems ignores the list passed to it apart from a size warning and rebuilds from
        // mBottomApplications. ALWAYS_SHOW is needed for setCurrentItem to repaint when there are
        // more than three items.
        if (mBottomApplications.size() > MIN_ITEMS - 1) {
            addItems(mBottomApplications);
            setTitleState(TitleState.ALWAYS_SHOW);
        }
        setOnTabSelectedListener((position, justNavigate) -> {
            // Guards against positions that are stale after the application list shrank; returning
            // false makes updateItems stop without repainting.
            if (!mBottomApplications.isEmpty() && position < mBottomApplications.size()) {
                // Re-tapping a normal app vetoes the tap, while re-tapping More falls through to
                // toggle the popup.
                if (justNavigate && !mBottomApplications.get(position).isMore())
                    return false;
                // Opens an app only for a non-More slot that is not the current one; the else
                // branch covers More taps and taps on the current slot, and toggles the popup when
                // there is any overflow.
                if (!mBottomApplications.get(position).isMore() && (currentItemWhenMoreIsSelected != position && currentItem != position)) {
                    OneAppExperienceUtils.openApplication(context, mBottomApplications.get(position));
                } else if (!mMoreApplications.isEmpty()) {
                    //If user taps more button and the popupList is already displayed, we need to hide it
                    if(listPopupIsShowing && hasFocus()){
                        listPopupIsShowing = false;
                        listPopupWindow.dismiss();
                    }else {
                        listPopupIsShowing = true;
                        listPopupWindow.show();
                    }
                }
                // Returning true lets updateItems go on to repaint the slots and store the new
                // currentItem.
                return true;
            }
            return false;
        });
    }

    /**
     * With five or fewer applications, all of them go in the bar. With seven, More is inserted at
     * index 4, giving eight entries: the bar gets entries 0 to 3 plus More, and the overflow gets
     * the original entries 4 to 6. Both fields are replaced with new lists rather than cleared.
     */
    private void updateApplications(Context context) {
        List<Application> applications = ContentProviderHelper.getAvailableApplications(context);
        mBottomApplications = new ArrayList<>();
        mMoreApplications = new ArrayList<>();
        int sizeApplications = applications.size();
        if (sizeApplications <= MAX_ITEMS) {
            mBottomApplications.addAll(applications);
        } else {
            Application moreButton = new Application();
            // updateUserAvailability recognises this slot by the "More" package name.
            moreButton.setActivityPath("More");
            moreButton.setAppPackageName("More");
            // Inserts into the list returned by getAvailableApplications, so that list must be
            // modifiable.
            applications.add(MAX_ITEMS - 1, moreButton);
            for (int i = 0; i < MAX_ITEMS; i++) {
                mBottomApplications.add(applications.get(i));
            }
            for (int i = MAX_ITEMS; i < applications.size(); i++)
                mMoreApplications.add(applications.get(i));
        }
    }

    /**
     * When items is null, the popup is returned without an anchor or adapter, and the adapter
     * field keeps its previous value. Otherwise the width is measured from the adapter's rows and
     * the popup opens toward the end side.
     */
    private ListPopupWindow createListPopupWindow(View anchor, List<Application> items) {
        ListPopupWindow popup = new ListPopupWindow(context);
        if (items != null) {
            adapter = new DropDownAdapter(items, context);
            popup.setAnchorView(anchor);
            popup.setWidth(OneAppExperienceUtils.measureContentWidth(adapter, anchor.getContext()));
            popup.setDropDownGravity(Gravity.END);
            popup.setAdapter(adapter);
            popup.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.popup_background));
        }
        return popup;
    }

    /**
     * Rebuilds from scratch: all child views and the views list are dropped. With fewer than three
     * bottom apps, or on a device where isDeviceMyco2 is true, the bar is left empty.
     */
    private void createItems() {
        int bottomNavigationHeight = (int) resources.getDimension(R.dimen.bottom_navigation_height);
        removeAllViews();
        views.clear();
        if (mBottomApplications.size() >= MIN_ITEMS && !OneAppExperienceUtils.isDeviceMyco2()) {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomNavigationHeight);
            addView(container, containerParams);
            createClassicItems(container);
            // Posted rather than called directly, so the request runs after the layout pass in
            // which onSizeChanged fired.
            post(this::requestLayout);
        }
    }

    /**
     * True when this context's package appears in either the bar or the overflow list; isVisible
     * depends on it.
     */
    private boolean isApplicationAvailable() {
        for (Application componentHelper : mBottomApplications)
            if (componentHelper.getAppPackageName().equals(context.getPackageName()))
                return true;
        for (Application componentHelper : mMoreApplications)
            if (componentHelper.getAppPackageName().equals(context.getPackageName()))
                return true;
        return false;
    }

    /**
     * The order matters: populateWithData reloads the lists, updateBottomNotifications reloads
     * them again and sets badges, and only then is the current slot found. Any exception is logged
     * and swallowed, which can leave partial state.
     */
    public void initialize(Activity context) {
        try {
            this.context = context;
            populateWithData(context);
            updateBottomNotifications(context);

            boolean contextContainInList = false;
            // Only the bar list is searched, using a contains match on the activity path, so a
            // host found only in the overflow ends with currentItem -1.
            for (int i = 0; i < mBottomApplications.size(); i++) {
                if (mBottomApplications.get(i).getActivityPath().contains(this.context.getClass().getName())) {
                    updateCurrentBottomItem(context);
                    contextContainInList = true;
                    break;
                }
            }
            if (!contextContainInList)
                currentItem = -1;

            // Unregisters the previous observer first, so repeated initialize calls never leave
            // two of them registered.
            if (oneAppExperienceContentObserver != null)
                OneAppExperienceUtils.unregisterBottomContentObserver(context, oneAppExperienceContentObserver);
            // The observer receives this view and the view's own context, not the Activity
            // argument.
            oneAppExperienceContentObserver = new OneAppExperienceContentObserver(new Handler(),
                    this, getContext());
            OneAppExperienceUtils.registerBottomContentObserver(context, oneAppExperienceContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.w("OneAppExperienceLibrary", "Exception in initialize " + e.getMessage());
        }
    }

    /**
     * The keyboard listener is attached only on the first call, but it reads the rootLayout field,
     * so it measures whichever root was passed most recently.
     */
    public void initialize(Activity context, View rootLayout) {
        initialize(context);
        this.rootLayout = rootLayout;
        if (!isKeyboardListenerAttached) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            isKeyboardListenerAttached = true;
        }
    }

    /**
     * Re-reads the applications and rewrites every slot's badge text; a zero count clears the
     * badge. For example, overflow counts of 3 and 120 put 123 on More, which is shown as "99".
     * Exceptions are logged, not thrown.
     */
    public void updateBottomNotifications(Context context) {
        try {
            updateApplications(context);

            int numberMoreNotifications = 0;

            if (!mMoreApplications.isEmpty()) {
                for (Application application : mMoreApplications)
                    numberMoreNotifications += application.getNumberOfUnhandledNotifications();
                // Index 4 is MAX_ITEMS - 1, where updateApplications always puts More whenever the
                // overflow list is non-empty.
                mBottomApplications.get(4).setNumberOfUnhandledNotifications(numberMoreNotifications);
            }
            for (int i = 0; i < mBottomApplications.size(); i++) {
                if (mBottomApplications.get(i).getNumberOfUnhandledNotifications() == 0)
                    setNotification("", i);
                else
                    setNotification(String.valueOf(Math.min(mBottomApplications.get(i).getNumberOfUnhandledNotifications(), MAX_NOTIFICATIONS)), i);
            }
            // The adapter gets a copy of the new overflow list, because updateApplications
            // replaced the field.
            if (adapter != null) {
                adapter.updatesList(new ArrayList<>(mMoreApplications));
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.w("OneAppExperienceLibrary", "Exception in updateBottomNotifications " + e.getMessage());
        }
    }


    /**
     * Redraws user and app icons on every non-More slot without changing the selection. The loop
     * is bounded by both sizes because the lists can be reloaded without rebuilding the views.
     */
    public void updateUserAvailability() {
        for (int i = 0; i < views.size() && i < mBottomApplications.size(); i++) {
            if (!mBottomApplications.get(i).getAppPackageName().equalsIgnoreCase("More")) {
                View view = views.get(i);
                ImageView icon = view.findViewById(R.id.bottom_navigation_item_icon);
                ImageView availabilityIcon = view.findViewById(R.id.availability_icon);
                TextView initials = view.findViewById(R.id.bottom_navigation_initials_text_view);
                setUserIcon(mBottomApplications.get(i), icon, availabilityIcon, initials, false, view);
            }
        }
    }

    /**
     * An overload taking an Activity, separate from Object.finalize. It undoes what initialize
     * registered and is meant to be called when the host is torn down.
     */
    public void finalize(Activity context) {
        if (oneAppExperienceContentObserver != null)
            OneAppExperienceUtils.unregisterBottomContentObserver(context, oneAppExperienceContentObserver);
        if (isKeyboardListenerAttached && rootLayout != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            isKeyboardListenerAttached = false;
        }
    }

    /**
     * Bar entries match by contains and overflow entries by case-insensitive equality, with an
     * overflow match mapping to slot 4. The loops do not break, so the last match wins.
     * currentItem is assigned directly because setCurrentItem can return early because of the
     * title state.
     */
    public void updateCurrentBottomItem(Context context) {
        for (int i = 0; i < mBottomApplications.size(); i++) {
            if (mBottomApplications.get(i).getActivityPath().contains(context.getClass().getName())) {
                setCurrentItem(i, false);
                currentItem = i;
            }
        }
        for (int i = 0; i < mMoreApplications.size(); i++) {
            if (mMoreApplications.get(i).getActivityPath().equalsIgnoreCase(context.getClass().getName())) {
                setCurrentItem(MAX_ITEMS - 1, false);
                currentItem = MAX_ITEMS - 1;
            }
        }
    }

    /**
     * Splits the width evenly and truncates it: 1081 px across 5 apps gives 216.2, so each slot is
     * 216 px. Each slot gets a tag, its selected or unselected styling and a click listener that
     * calls updateItems with userTap true. All badges are redrawn at the end.
     */
    private void createClassicItems(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float itemHeight = resources.getDimension(R.dimen.bottom_navigation_height);
        int containerWidth = getWidth();
        if (containerWidth == 0 || mBottomApplications.size() == 0) return;
        float itemWidth = ((float) containerWidth) / mBottomApplications.size();
        for (int i = 0; i < mBottomApplications.size(); i++) {
            Application application = mBottomApplications.get(i);
            if (inflater == null) continue;
            // The parent is passed only so layout params can be resolved; attachToRoot is false
            // because the view is added to container further down.
            View view = inflater.inflate(R.layout.bottom_navigation_item, this, false);
            FrameLayout container3 = view.findViewById(R.id.bottom_navigation_container);
            ImageView icon = view.findViewById(R.id.bottom_navigation_item_icon);
            TextView title = view.findViewById(R.id.bottom_navigation_item_title);
            ImageView availabilityIcon = view.findViewById(R.id.availability_icon);
            TextView initials = view.findViewById(R.id.bottom_navigation_initials_text_view);
            title.setText(application.getTitle(context));

            if (application.isMore()) {
                container3.setTag(MORE_BUTTON_TAG);
                icon.setVisibility(VISIBLE);
            } else {
                container3.setTag(application.getActivityPath());
                icon.setVisibility(VISIBLE);
            }
            // With titles always shown and more than three slots, horizontal padding is removed to
            // make room for the text.
            if (titleState == TitleState.ALWAYS_SHOW && mBottomApplications.size() > MIN_ITEMS) {
                container3.setPadding(0, container3.getPaddingTop(), 0, container3.getPaddingBottom());
            }
            // findCurrentApp is evaluated for each slot. The slot hosting this context is styled
            // as selected and becomes both currentItem and currentItemWhenMoreIsSelected; a host
            // in the overflow selects slot 4.
            if (findCurrentApp(context) == i) {
                currentItemWhenMoreIsSelected = i;
                currentItem = i;
                view.setSelected(true);
                title.setTypeface(null, Typeface.BOLD);
                container3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBottomNavigationSelected));
                if (application.isMore()) {
                    OneAppExperienceUtils.setIcon(context, icon, null, true);
                } else {
                    setUserIcon(application, icon, availabilityIcon, initials, true, view);
                }
            } else {
                icon.setSelected(false);
                if (application.isMore()) {
                    OneAppExperienceUtils.setIcon(context, icon, null, false);
                    title.setTextColor(AppCompatResources.getColorStateList(context, R.color.colorBottomNavigationText));
                } else {
                    setUserIcon(application, icon, availabilityIcon, initials, false, view);
                }
            }
            // Copied into a local so the click lambda captures this slot's index.
            int position = i;
            view.setOnClickListener(v -> updateItems(position, true));
            view.setSoundEffectsEnabled(soundEffectsEnabled);
            view.setEnabled(true);
            int itemWidthInt = (int) itemWidth;
            LayoutParams params = new LayoutParams(itemWidthInt, (int) itemHeight);
            container.addView(view, params);
            views.add(view);
        }
        updateNotifications(UPDATE_ALL_NOTIFICATIONS);
    }

    /**
     * Only the entry whose activity path contains the common services main activity shows the
     * user's details, a bordered circle and an availability dot; every other entry gets its app
     * icon from setIcon. That branch casts context to Activity, so it requires an Activity
     * context.
     */
    private void setUserIcon(Application application, ImageView icon, ImageView availabilityIcon, TextView initials, boolean isSelected, View view) {
        if (application.getActivityPath().contains("com.ralvenex.unitecommonservicesapp.activities.MainActivity")) {
            LinearLayout border = view.findViewById(R.id.border);
            if (isSelected)
                border.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_with_border_selected));
            else
                border.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_with_border));
            if (icon != null)
                OneAppExperienceUtils.displayUserDetails((Activity) context, icon, initials);

            // A failed availability lookup is only logged, and the dot is left as it was.
            try {
                AvailabilityStatusInformation availabilityStatusInformation = ContentProviderHelper.getUserAvailabilityStatusInformation(context);
                if (availabilityStatusInformation != null && availabilityStatusInformation.getAvailability() != null)
                    OneAppExperienceUtils.setUserAvailability(availabilityStatusInformation.getAvailability(), availabilityIcon);

            } catch (Exception exception) {
                UniteAscomLogger.w("Exception in setUserIcon: " + exception.getMessage());
            }

        } else {
            OneAppExperienceUtils.setIcon(context, icon, application, isSelected);
        }
    }

    /**
     * Uses exact path equality. It returns the bar index, 4 when the host is in the overflow, or
     * -1 when the host is in neither list.
     */
    private int findCurrentApp(Context context) {
        for (int i = 0; i < mBottomApplications.size(); i++) {
            if (context.getClass().getName().equals(mBottomApplications.get(i).getActivityPath()))
                return i;
        }
        for (int i = 0; i < mMoreApplications.size(); i++) {
            if (context.getClass().getName().equals(mMoreApplications.get(i).getActivityPath()))
                return MAX_ITEMS - 1;
        }
        return -1;
    }

    /**
     * Re-tapping the current slot only tells the listener, with justNavigate true. Otherwise the
     * listener can veto the tap by returning false.
     */
    private void updateItems(int position, boolean userTap) {
        if (currentItem == position) {
            if (tabSelectedListener != null && userTap)
                tabSelectedListener.onTabSelected(position, true);
            return;
        }
        // Programmatic calls (userTap false) skip the listener and always apply.
        if (tabSelectedListener != null && userTap && !tabSelectedListener.onTabSelected(position, false))
            return;

        // Keep MORE tab unchanged
        if (position != MAX_ITEMS - 1) {
            try {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    ImageView icon = view.findViewById(R.id.bottom_navigation_item_icon);
                    TextView title = view.findViewById(R.id.bottom_navigation_item_title);
                    ImageView availabilityIcon = view.findViewById(R.id.availability_icon);
                    TextView initials = view.findViewById(R.id.bottom_navigation_initials_text_view);

                    boolean isActive = i == position;
                    // Normal apps are redrawn through setUserIcon; only the More slot reaches the
                    // generic icon and text-colour reset below.
                    if (!mBottomApplications.get(i).isMore() && i < MAX_ITEMS) {
                        setUserIcon(mBottomApplications.get(i), icon, availabilityIcon, initials, isActive, view);
                        continue;

                    }
                    OneAppExperienceUtils.setIcon(context, icon, null, isActive);
                    if (!isActive) {
                        title.setTextColor(AppCompatResources.getColorStateList(context, R.color.colorBottomNavigationText));
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // The views and the application list have diverged, so the whole bar is rebuilt
                // instead of patched.
                UniteAscomLogger.w(TAG, "IndexOutOfBoundsException in OneAppExperience bar probably due to application uninstall: " + e);
                createItems();
            }
        }
        currentItem = position;
    }

    /**
     * Refreshes every slot for -1, otherwise only the given index. It is bounded by both views and
     * notifications, so calls made before the items exist change nothing.
     */
    private void updateNotifications(int position) {
        for (int i = 0; i < views.size(); i++) {
            if (i >= notifications.size())
                break;
            if (position != UPDATE_ALL_NOTIFICATIONS && position != i)
                continue;
            Notification notification = notifications.get(i);
            View view = views.get(i);
            TextView hasNewNotifications = view.findViewById(R.id.bottom_navigation_notification);
            // Compares the shown text with the new text, so the animation runs only when the badge
            // actually changes.
            boolean same = hasNewNotifications.getText().toString().equals(String.valueOf(notification.getText()));
            if (notification.isEmpty() && hasNewNotifications.getText().length() > 0) {
                hasNewNotifications.setText("");
                hasNewNotifications.setVisibility(View.GONE);
                if (!same) {
                    hasNewNotifications.animate()
                            .scaleX(0)
                            .scaleY(0)
                            .alpha(0)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(NOTIFICATION_ANIMATION_DURATION)
                            .start();
                }
            } else if (!notification.isEmpty()) {
                hasNewNotifications.setText(String.valueOf(notification.getText()));
                hasNewNotifications.setVisibility(View.VISIBLE);
                // The badge is reset to zero scale before each new value so it grows back in with
                // an overshoot.
                if (!same) {
                    hasNewNotifications.setScaleX(0);
                    hasNewNotifications.setScaleY(0);
                    hasNewNotifications.animate()
                            .scaleX(1)
                            .scaleY(1)
                            .alpha(1)
                            .setInterpolator(new OvershootInterpolator())
                            .setDuration(NOTIFICATION_ANIMATION_DURATION)
                            .start();
                }
            }
        }
    }

    /**
     * The argument is only checked for size; the bar is always rebuilt from mBottomApplications.
     */
    public void addItems(List<Application> items) {
        if (items.size() > 5 || mBottomApplications.size() + items.size() > 5)
            UniteAscomLogger.w(TAG, "The items list should not have more than 5 items");
        createItems();
    }

    /**
     * Requires at least three bar slots, this app's package among the entries, and a device where
     * isDeviceMyco2 is false.
     */
    public boolean isVisible() {
        return mBottomApplications.size() >= MIN_ITEMS && isApplicationAvailable() && !OneAppExperienceUtils.isDeviceMyco2();
    }

    /**
     * An out-of-range position only logs and sets currentItem to 4 without repainting. force is
     * passed to updateItems as userTap, so true routes the change through the tab listener.
     */
    public void setCurrentItem(int position, boolean force) {
        if (position >= mBottomApplications.size()) {
            UniteAscomLogger.w(TAG, "The position is out of bounds of the items (" + mBottomApplications.size() + " elements)");
            currentItem = 4;
        } else {
            if (titleState == TitleState.ALWAYS_HIDE ||
                    titleState == TitleState.SHOW_WHEN_ACTIVE_FORCE)
                return;
            if (mBottomApplications.size() == MIN_ITEMS ||
                    titleState == TitleState.ALWAYS_SHOW)
                updateItems(position, force);
        }
    }

    public void setTitleState(TitleState state) {
        titleState = state;
    }

    /**
     * populateWithData installs its own listener on each call, so a listener set before initialize
     * is replaced.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /**
     * Sets the notification count of the item at the given position; zero clears it.
     */
    @Deprecated
    public void setNotification(int number, int position) {
        // The position must index an existing bar slot. With three apps, position 3 throws "The
        // position (3) is out of bounds of the items (3 elements)".
        if (position < 0 || position > mBottomApplications.size() - 1) {
            throw new IndexOutOfBoundsException(
                    String.format(Locale.US, EXCEPTION_INDEX_OUT_OF_BOUNDS, position, mBottomApplications.size()));
        } else {
            // Zero becomes empty text, which clears the badge.
            String text = number == 0 ? "" : String.valueOf(number);
            notifications.set(position, Notification.justText(text));
            updateNotifications(position);
        }
    }

    /**
     * Sets the notification text shown on the item at the given position.
     */
    public void setNotification(String notification, int position) {
        if (position < 0 || position > mBottomApplications.size() - 1) {
            throw new IndexOutOfBoundsException(
                    String.format(Locale.US, EXCEPTION_INDEX_OUT_OF_BOUNDS, position, mBottomApplications.size()));
        } else {
            notifications.set(position, Notification.justText(notification));
            updateNotifications(position);
        }
    }

    /**
     * Hides the bar when the root view shrinks, as when a soft keyboard opens, and shows it again
     * when the root grows. For example, a change from 1800 to 1100 px hides the bar, 1100 back to
     * 1800 shows it, and an unchanged height leaves it alone.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Starts at 0, so the first callback only records a baseline height and never hides or
        // shows the bar.
        private int mPreviousHeight;

        @Override
        public void onGlobalLayout() {
            int newHeight = rootLayout.getHeight();
            if (mPreviousHeight != 0) {
                if (mPreviousHeight > newHeight) {
                    // Height decreased: keyboard was shown
                    setVisibility(View.GONE);
                } else if (mPreviousHeight < newHeight) {
                    // Height increased: keyboard was hidden
                    setVisibility(View.VISIBLE);
                }
            }
            mPreviousHeight = newHeight;
        }
    };
}
