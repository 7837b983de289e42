/*
 * Supplies the rows of a drop-down list of Application entries, inflating a row only when no
 * recycled view is passed in and then rebinding title, icon, highlight, notification badge and
 * divider on every call. A row counts as selected when the item's trimmed activity path equals,
 * ignoring case, the class name of the context the adapter was built with. The row whose path
 * contains the common-services MainActivity gets a profile treatment instead of an app icon: a
 * bordered circle, the user's details and an availability icon read through ContentProviderHelper.
 * updatesList swaps the backing list and asks the list view to redraw.
 */
package com.ralvenex.uniteoneappexperiencelibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteoneappexperiencelibrary.R;
import com.ralvenex.uniteoneappexperiencelibrary.model.Application;
import com.ralvenex.uniteoneappexperiencelibrary.model.AvailabilityStatusInformation;
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by updatesList; getCount reads its size directly, so it must not be null.
     */
    private List<Application> mApplications;
    private final Context context;

    public DropDownAdapter(List<Application> applications, Context context) {
        this.mApplications = applications;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mApplications.size();
    }

    @Override
    public Application getItem(int i) {
        return mApplications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View result = view;
        // The keyed tag is stored only at inflate time, so a recycled row still holds its layout
        // background even after a selected pass has overwritten the container's background with a
        // colour.
        if (result == null) {
            // inflate item view
            result = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drop_down_item, null);
            // keep the layout's own row background so unselected rows can restore it
            result.setTag(R.id.bottom_navigation_container, result.findViewById(R.id.bottom_navigation_container).getBackground());
        }
        // The holder is rebuilt on every call, with fresh findViewById lookups, because the view's
        // plain tag is taken by the activity path on the next line.
        ViewHolder holder = new ViewHolder(result);
        result.setTag(getItem(i).getActivityPath());
        holder.tvTitle.setText(getItem(i).getTitle(context));
        // Example: an activity path of "x/com.app.HomeActivity" trims to "com.app.HomeActivity"
        // and matches only when the context is an instance of exactly that class.
        boolean isSelected = getItem(i).getActivityPath().equalsIgnoreCase(context.getClass().getName());

        if (getItem(i).getActivityPath().contains("com.ralvenex.unitecommonservicesapp.activities.MainActivity")) {
            // profile app icon special case
            if (isSelected) {
                holder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_with_border_selected));
            } else {
                holder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_with_border));
            }
            // Casts the context to Activity, so building the adapter with a non-Activity context
            // throws here for the profile row.
            OneAppExperienceUtils.displayUserDetails((Activity) context, holder.ivImage, holder.userInitialsTextView);

            // A failure reading availability is only logged; the row is still returned without its
            // availability icon being updated.
            try {
                AvailabilityStatusInformation userAvailabilityStatusInformation = ContentProviderHelper.getUserAvailabilityStatusInformation(context);
                if (userAvailabilityStatusInformation != null && userAvailabilityStatusInformation.getAvailability() != null) {
                    OneAppExperienceUtils.setUserAvailability(userAvailabilityStatusInformation.getAvailability(), holder.availabilityIcon);
                }
            } catch (Exception e) {
                UniteAscomLogger.w("Exception in getView in DropDwonAdapter: " + e.getMessage());
            }

        } else {
            OneAppExperienceUtils.setIcon(context, holder.ivImage, getItem(i), isSelected);
        }

        if (isSelected) {
            holder.tvTitle.setText(getItem(i).getTitle(context));
            holder.tvTitle.setTypeface(null, Typeface.BOLD);
            holder.dropDownContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBottomNavigationSelected));
        } else {
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            // Restores the drawable saved at inflate time, undoing any selected colour a recycled
            // row may still carry.
            holder.dropDownContainer.setBackground((Drawable) result.getTag(R.id.bottom_navigation_container));
        }

        // Any non-zero count, negative included, is shown; INVISIBLE rather than GONE keeps the
        // badge's space so titles stay aligned.
        if ((getItem(i)).getNumberOfUnhandledNotifications() != 0) {
            holder.tvNotifications.setText(String.valueOf(getItem(i).getNumberOfUnhandledNotifications()));
            holder.tvNotifications.setVisibility(View.VISIBLE);
        } else {
            holder.tvNotifications.setVisibility(View.INVISIBLE);
        }

        // Only the first row hides its divider, so no line appears above the top item.
        if (i == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return result;

    }

    public void updatesList(List<Application> applications) {
        mApplications = applications;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views for one getView pass; the casts assume the drop_down_item layout
     * uses these widget types for these ids.
     */
    static class ViewHolder {
        View divider;
        TextView tvTitle;
        TextView tvNotifications;
        ImageView ivImage;
        TextView userInitialsTextView;
        RelativeLayout dropDownContainer;
        ImageView availabilityIcon;
        LinearLayout border;


        ViewHolder(View v) {
            divider = v.findViewById(R.id.divider);
            tvTitle = (TextView) v.findViewById(R.id.bottom_navigation_item_title);
            tvNotifications = (TextView) v.findViewById(R.id.bottom_navigation_notification);
            ivImage = (ImageView) v.findViewById(R.id.bottom_navigation_item_icon);
            userInitialsTextView = (TextView) v.findViewById(R.id.bottom_navigation_initials_text_view);
            dropDownContainer = (RelativeLayout) v.findViewById(R.id.bottom_navigation_container);
            availabilityIcon = (ImageView) v.findViewById(R.id.availability_icon);
            border = (LinearLayout) v.findViewById(R.id.border);
        }
    }

}
