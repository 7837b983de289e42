/*
 * Binds organization system errors into RecyclerView rows, each showing a title and description
 * chosen by fault type, the last-modified time, a level-coloured icon and background, and optional
 * labelled detail rows. onCreateViewHolder inflates the row layout and the ViewHolder looks up
 * each view once; onBindViewHolder fills the fixed parts and then hands the error's parameter list
 * to populatePlaceholdersFromParams. That helper first hides all optional rows and blanks the unit
 * text, then reveals and fills only the rows named by parameters, so a recycled holder shows no
 * optional row left over from its previous error.
 */
package com.ralvenex.unite.axess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvenex.messagingview.utils.SystemErrorUtils;
import com.ralvenex.unite.am.models.unite.OrgSystemErrorParam;
import com.ralvenex.unite.am.models.unite.OrganizationSystemError;
import com.ralvenex.unite.axess.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemWarningsListViewAdapter extends RecyclerView.Adapter<SystemWarningsListViewAdapter.ViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder; a null list gives zero rows, so no bind
     * happens.
     */
    List<OrganizationSystemError> organizationSystemErrors;
    private final Context context;
    /**
     * Pattern gives the hour on a 24-hour clock, minutes, day and month, with no year, in the
     * default locale. SimpleDateFormat is not thread-safe; here it is used only
     * while binding.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm dd/MM");

    public SystemWarningsListViewAdapter(Context context, List<OrganizationSystemError> systemWarnings) {
        this.organizationSystemErrors = systemWarnings;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_warning_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OrganizationSystemError organizationSystemError = organizationSystemErrors.get(position);

        holder.title.setText(SystemErrorUtils.getTitleForSystemErrorType(context, organizationSystemError.getFault()));
        // getLastModified is handed to Date as epoch milliseconds; every field is two digits, so
        // minute 5 shows as 05.
        holder.time.setText(dateFormatter.format(new Date(organizationSystemError.getLastModified())));
        holder.body.setText(SystemErrorUtils.getMoreInfoDescriptionTextForSystemErrorType(context, organizationSystemError.getFault()));

        // Only the red and yellow levels change the icon and the background colour.
        if (organizationSystemError.getLevel() == SystemErrorUtils.SYSTEM_ERROR_LEVEL_RED) {
            holder.statusImageView.setImageDrawable(ContextCompat.getDrawable(context, com.ralvenex.messagingviewlib.R.drawable.ic_system_error_red));
            holder.topContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.system_status_warning_layout_background_red));
        } else if (organizationSystemError.getLevel() == SystemErrorUtils.SYSTEM_ERROR_LEVEL_YELLOW) {
            holder.statusImageView.setImageDrawable(ContextCompat.getDrawable(context, com.ralvenex.messagingviewlib.R.drawable.ic_system_error_yellow));
            holder.topContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.system_status_warning_layout_background_yellow));
        }
        // Runs after the fixed fields, so the optional rows are reset and refilled on every bind.
        populatePlaceholdersFromParams(holder, organizationSystemError.getOrganizationParams());
    }

    private void populatePlaceholdersFromParams(ViewHolder holder, List<OrgSystemErrorParam> params) {

        // Clear what a previous binding of this recycled holder may have shown.
        holder.unit.setText("");
        // Label and value views are hidden as pairs and shown as pairs below, so a label never
        // appears without its value.
        for (View row : new View[]{holder.affectedAlertsLabel, holder.affectedAlertsValue,
                holder.affectedDevicesLabel, holder.affectedDevicesValue, holder.locationLabel,
                holder.locationValue, holder.roleLabel, holder.roleValue, holder.alertLabel,
                holder.alertValue, holder.reasonLabel, holder.reasonValue}) {
            row.setVisibility(View.GONE);
        }

        // Parameters are matched by exact name and unknown names are ignored; if a name repeats,
        // the later value overwrites the earlier one in the same view.
        for (OrgSystemErrorParam param : params) {
            if (param.getName().equals(SystemErrorUtils.AFFECTED_UNITS)) {
                // The unit text has no label pair and is never hidden, only blanked above.
                holder.unit.setText(param.getValue());
            } else if (param.getName().equals(SystemErrorUtils.AFFECTED_SOURCES)) {
                holder.affectedAlertsLabel.setVisibility(View.VISIBLE);
                holder.affectedAlertsValue.setVisibility(View.VISIBLE);
                holder.affectedAlertsValue.setText(param.getValue());
            } else if (param.getName().equals(SystemErrorUtils.AFFECTED_DEVICES)) {
                holder.affectedDevicesLabel.setVisibility(View.VISIBLE);
                holder.affectedDevicesValue.setVisibility(View.VISIBLE);
                // Only translatable device values that match a known device name, ignoring case,
                // are replaced by localized strings; any other value is shown as received.
                if (param.isTranslate()) {
                    if (param.getValue().equalsIgnoreCase(SystemErrorUtils.SMART_CENTRAL_DESKTOP)) {
                        holder.affectedDevicesValue.setText(context.getString(com.ralvenex.messagingviewlib.R.string.system_status_error_light_smart_central_desktop));
                    } else if (param.getValue().equalsIgnoreCase(SystemErrorUtils.LIGHT_TOWER)) {
                        holder.affectedDevicesValue.setText(context.getString(com.ralvenex.messagingviewlib.R.string.system_status_error_light_tower));
                    } else if (param.getValue().equalsIgnoreCase(SystemErrorUtils.MOBILE_DEVICES)) {
                        holder.affectedDevicesValue.setText(context.getString(com.ralvenex.messagingviewlib.R.string.system_status_error_mobile_devices));
                    } else {
                        holder.affectedDevicesValue.setText(param.getValue());
                    }
                } else {
                    holder.affectedDevicesValue.setText(param.getValue());
                }
            } else if (param.getName().equals(SystemErrorUtils.LOCATION)) {
                holder.locationLabel.setVisibility(View.VISIBLE);
                holder.locationValue.setVisibility(View.VISIBLE);
                holder.locationValue.setText(param.getValue());
            } else if (param.getName().equals(SystemErrorUtils.ROLE)) {
                holder.roleLabel.setVisibility(View.VISIBLE);
                holder.roleValue.setVisibility(View.VISIBLE);
                holder.roleValue.setText(param.getValue());
            } else if (param.getName().equals(SystemErrorUtils.ALERT_TEXT)) {
                holder.alertLabel.setVisibility(View.VISIBLE);
                holder.alertValue.setVisibility(View.VISIBLE);
                holder.alertValue.setText(param.getValue());
            } else if (param.getName().equals(SystemErrorUtils.REASON)) {
                holder.reasonLabel.setVisibility(View.VISIBLE);
                holder.reasonValue.setVisibility(View.VISIBLE);
                holder.reasonValue.setText(param.getValue());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return organizationSystemErrors == null ? 0 : organizationSystemErrors.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout topContainer;
        TextView title;
        TextView time;
        TextView unit;
        TextView body;
        ImageView statusImageView;

        TextView affectedAlertsLabel;
        TextView affectedAlertsValue;

        TextView affectedDevicesLabel;
        TextView affectedDevicesValue;

        TextView alertLabel;
        TextView alertValue;

        TextView locationLabel;
        TextView locationValue;

        TextView roleLabel;
        TextView roleValue;

        TextView reasonLabel;
        TextView reasonValue;


        /**
         * Every lookup happens once per inflated row, and each bind reuses these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            topContainer = itemView.findViewById(R.id.top_container);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.warning_time);
            unit = itemView.findViewById(R.id.unit);
            body = itemView.findViewById(R.id.body);
            statusImageView = itemView.findViewById(R.id.status_image_view);

            affectedAlertsLabel = itemView.findViewById(R.id.affected_alerts_label);
            affectedAlertsValue = itemView.findViewById(R.id.affected_alerts_value);
            affectedDevicesLabel = itemView.findViewById(R.id.affected_devices_label);
            affectedDevicesValue = itemView.findViewById(R.id.affected_devices_value);

            alertLabel = itemView.findViewById(R.id.alert_label);
            alertValue = itemView.findViewById(R.id.alert_value);

            locationLabel = itemView.findViewById(R.id.location_label);
            locationValue = itemView.findViewById(R.id.location_value);

            roleLabel = itemView.findViewById(R.id.role_label);
            roleValue = itemView.findViewById(R.id.role_value);

            reasonLabel = itemView.findViewById(R.id.reason_label);
            reasonValue = itemView.findViewById(R.id.reason_value);

        }
    }
}
