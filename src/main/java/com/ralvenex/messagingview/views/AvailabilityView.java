/*
 * Shows a top-bar row with a status icon, user name, optional arrow and pending-alert count.
 * Clicks on the whole view go to a weakly held listener. setup chooses between regular mode and
 * hybrid mode; in hybrid mode, clicks on the icon or name instead open the home screen and then a
 * login activity. show updates the pending-alert text, its drawable and its colour.
 */
package com.ralvenex.messagingview.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;

import java.lang.ref.WeakReference;

public class AvailabilityView extends FrameLayout implements View.OnClickListener {

    private final ImageView mStatusImageView;
    private final TextView mTextView;
    private final ImageView mArrowImageView;
    private final TextView mPendingAlertsView;
    private final TextView mAscomTextView;

    public interface OnAvailabilityViewClickListener {
        void onClick();
    }

    /**
     * Held weakly so that this view does not keep the listener alive; once the listener is
     * collected, clicks are dropped silently.
     */
    private WeakReference<OnAvailabilityViewClickListener> mOnAvailabilityClickListener;

    public AvailabilityView(Context context) {
        this(context, null);
    }

    public AvailabilityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvailabilityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, so the children can be looked up right below.
        inflater.inflate(R.layout.view_availability, this);

        mStatusImageView = findViewById(R.id.status_image_view);
        mTextView = findViewById(R.id.text_view);
        mArrowImageView = findViewById(R.id.arrow_image_view);
        // the arrow starts hidden; setup() decides whether to show it
        mArrowImageView.setVisibility(GONE);
        mPendingAlertsView = findViewById(R.id.pending_alerts);
        mAscomTextView = findViewById(R.id.ascom_login_title_text_view);

        // Whole-view click; in hybrid mode the icon and name get their own click listeners, so
        // clicks on them do not reach this handler.
        setOnClickListener(this);
    }

    public void setOnAvailabilityViewClickListener(OnAvailabilityViewClickListener listener) {
        mOnAvailabilityClickListener = new WeakReference<>(listener);
    }


    /**
     * Sets up the view either in regular mode (icon, name and optional arrow) or in hybrid mode,
     * where clicking the icon or the name navigates to the login app.
     * @param resourceId status icon resource
     * @param userName text to show next to the icon
     * @param isInServiceFocusEvalMode whether the arrow is shown in regular mode
     * @param isHybridMode whether hybrid mode is used
     */
    public void setup(int resourceId, String userName, boolean isInServiceFocusEvalMode, boolean isHybridMode) {

        if (!isHybridMode) {
            // Only regular mode checks for null views; in that case it logs and returns with
            // nothing updated.
            if ( (mTextView == null) || (mStatusImageView == null) || (mArrowImageView == null) ) {
                Trace.verbose("Failed to update AvailabilityView. Views are null or no valid data.");
                return;
            }
            mStatusImageView.setImageResource(resourceId);
            // A null user name is shown as an empty string in both modes.
            mTextView.setText(userName == null ? "" : userName);
            mArrowImageView.setVisibility(isInServiceFocusEvalMode ? VISIBLE : GONE);
            // Regular mode hides the title text but leaves the pending-alerts view's visibility
            // unchanged.
            mAscomTextView.setVisibility(GONE);

        } else {
            mStatusImageView.setImageResource(resourceId);
            mTextView.setText(userName == null ? "" : userName);
            mTextView.setOnClickListener(view -> {
                navigateToLoginApp();
            });
            mStatusImageView.setOnClickListener(view -> {
                navigateToLoginApp();
            });
            // Hybrid mode leaves the arrow in the GONE state set by the constructor and makes the
            // pending-alerts count visible.
            mPendingAlertsView.setVisibility(VISIBLE);
        }
    }

    /**
     * Opens the home screen first, then the login activity. NEW_TASK allows the start from a
     * context that may not be an Activity, and SINGLE_TOP reuses an instance already on top. If
     * the first component does not resolve, the second package is tried without a further check.
     */
    private void navigateToLoginApp() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(intent);

            Intent loginIntent = new Intent();
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loginIntent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp",
                    "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            if (loginIntent.resolveActivityInfo(getContext().getPackageManager(), 0) == null) {
                // fall back to the private package
                loginIntent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private",
                        "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            }
            getContext().startActivity(loginIntent);

        } catch (SecurityException ex) {
            // Failures are logged as warnings and not rethrown, so a failed launch leaves the view
            // as it was.
            Trace.warning("Cannot start login activity: " + ex.getMessage());
        } catch (Exception ex) {
            Trace.warning("Unexpected error when starting login activity: " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnAvailabilityClickListener != null) {
            OnAvailabilityViewClickListener onAvailabilityViewClickListener = mOnAvailabilityClickListener.get();
            if (onAvailabilityViewClickListener != null) {
                onAvailabilityViewClickListener.onClick();
            }
        }
    }

    /**
     * A count of 0 removes the drawable and uses the empty-state string and colour. Any other
     * count shows the circle drawable and a plural string formatted with the count; for example, 3
     * selects the plural form for 3 and inserts 3. In both cases the view is made visible.
     */
    public void show(final int pendingAlerts) {
        String pendingAlertsContent;
        int textColor;
        Resources resources = getResources();

        if (pendingAlerts == 0) {
            mPendingAlertsView.setCompoundDrawables(null, null, null, null);
            pendingAlertsContent = resources.getString(R.string.top_bar_empty);
            textColor = R.color.unread_events_none_text_color;
        } else {
            mPendingAlertsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unread_events_circle, 0, 0, 0);
            pendingAlertsContent = resources.getQuantityString(R.plurals.top_bar_pending_alerts, pendingAlerts, pendingAlerts);
            textColor = R.color.unread_events_text_color;
        }
        mPendingAlertsView.setVisibility(VISIBLE);
        mPendingAlertsView.setText(pendingAlertsContent);
        mPendingAlertsView.setTextColor(resources.getColor(textColor));
    }
}
