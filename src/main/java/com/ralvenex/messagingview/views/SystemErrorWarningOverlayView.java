/*
 * Shows a full-width banner window at the top of the screen for active system errors, coloured red
 * or yellow by level. getInstance creates one shared instance on first use, and its constructor
 * inflates the banner layout once and prepares the window parameters and window manager.
 * showSystemErrorWarning fills that layout for a given level, error id and count, then attaches it
 * to the window. The exit button, a tap on the banner and removeSystemErrorWarning each detach it.
 * The inflated layout, not this FrameLayout itself, is what gets added to the window.
 */
package com.ralvenex.messagingview.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.utils.SystemErrorUtils;
import com.ralvenex.messagingviewlib.R;

import java.util.Arrays;

/**
* View that shows a notification warning on-top if System Error Warning are on going
*
*/
@SuppressLint("ViewConstructor")
public class SystemErrorWarningOverlayView extends FrameLayout {

    public static final String TAG = "SystemErrorWarningOverlayView";

    private final Context context;

    private RelativeLayout relativeLayout;

    private WindowManager.LayoutParams mLayoutParams;

    private WindowManager windowManager;

    /**
     * The single shared banner, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static SystemErrorWarningOverlayView instance = null;

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static SystemErrorWarningOverlayView getInstance(Context context) {
        if (instance == null) {
            instance = new SystemErrorWarningOverlayView(context);
        }
        return instance;
    }

    private SystemErrorWarningOverlayView(Context context) {
        super(context);
        this.context = context;
        initNotificationWarning();
    }

    /**
    * Inflates the Notification Warning layout
    */
    @SuppressLint("InflateParams")
    private void initNotificationWarning() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.view_overlay_system_error_dialog, null);
        }

        View exitButton = relativeLayout.findViewById(R.id.exit);

        // Before Android O the phone window type is used; from O onward apps must use
        // TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
        int overlayType = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Not focusable and not touch modal, so keys and touches outside the banner still reach
        // the app underneath. The window can show over the lock screen and spans the screen width
        // with content height.
        mLayoutParams =
            new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                        PixelFormat.TRANSLUCENT);

        mLayoutParams.gravity = Gravity.TOP;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The layout object is kept after removal, so a later showSystemErrorWarning can attach
        // the same banner again.
        exitButton.setOnClickListener(v -> windowManager.removeView(relativeLayout));
    }

    /**
    * Displays the overlay warning depending it is an error (red) or a warning (yellow) it shows different icon.
    * On click, opens the main activity with the more info screen action
    *
    * @param systemErrorLevel level of the system error (warning or error)
    * @param systemErrorId the type of the system error
    * @param systemErrorCount the number of active errors
    */
    public void showSystemErrorWarning(int systemErrorLevel, int systemErrorId, int systemErrorCount) {

        ImageView iconImageView = relativeLayout.findViewById(R.id.iconImageView);

        // Any level other than red, including unknown values, gets the yellow background and icon.
        if (systemErrorLevel == SystemErrorUtils.SYSTEM_ERROR_LEVEL_RED) {
            relativeLayout.setBackgroundResource(R.drawable.overlay_card_red_states);
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_system_error_red));
        }
        else {
            relativeLayout.setBackgroundResource(R.drawable.overlay_card_yellow_states);
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_system_error_yellow));
        }

        FrameLayout exLayout = relativeLayout.findViewById(R.id.extra);

        TextView title = relativeLayout.findViewById(R.id.titleTextView);

        TextView body = relativeLayout.findViewById(R.id.bodyTextView);

        TextView expandedBody = relativeLayout.findViewById(R.id.expandedBodyTextView);

        RelativeLayout main = relativeLayout.findViewById(R.id.mainContainerLayout);

        // The click listener is replaced on every show. It opens the named activity with the
        // more-info action. FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
        // an activity.
        relativeLayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClassName("com.ralvenex.unite.axess", "com.ralvenex.unite.axess.activities.MainActivity");
            intent.setAction("com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // A non-null window token means the banner is currently attached, so removal only
            // happens when there is something to remove.
            if(relativeLayout.getWindowToken() != null) {
                windowManager.removeView(relativeLayout);
            }
        });

        // For example, a count of 3 gives the title "3 " followed by the type's title, with body
        // and extra text hidden. A count below the single value matches neither branch, so text
        // and visibility left from the previous call stay as they were.
        if (systemErrorCount > SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
            title.setText(systemErrorCount + " " + SystemErrorUtils.getTitleForSystemErrorType(context, systemErrorId));
            body.setVisibility(GONE);
            exLayout.setVisibility(GONE);
        }
        else if (systemErrorCount == SystemErrorUtils.SINGLE_SYSTEM_ERROR) {

            String extraDescription = SystemErrorUtils.getSystemErrorExtraDescriptionForBanner(context, systemErrorId);

            title.setText(SystemErrorUtils.getTitleForSystemErrorType(context, systemErrorId));

            body.setVisibility(VISIBLE);

            body.setText(SystemErrorUtils.getDescriptionForSystemErrorType(context, systemErrorId));

            // The expandable extra section is shown only when the error type has a non-empty extra
            // description.
            if (!extraDescription.isEmpty()) {
                exLayout.setVisibility(VISIBLE);
                expandedBody.setText(extraDescription);
            } else {
                exLayout.setVisibility(GONE);
            }

            body.setText(SystemErrorUtils.getDescriptionForSystemErrorType(context, systemErrorId));
        }

        // addView fails for a view that is already attached, so an attached banner is first
        // removed and then re-added with the new content.
        try {
            if (relativeLayout.getWindowToken() != null) {
                windowManager.removeView(relativeLayout);
            }

            // adding the new view
            windowManager.addView(relativeLayout, mLayoutParams);

        } catch (Exception e) {
            // Failures, such as a missing overlay permission, are logged with the stack trace and
            // the banner simply stays hidden.
            Trace.error("Exception caught when trying to add the system status warning. Exception is " + Arrays.toString(e.getStackTrace()));
        }

    }

    public void removeSystemErrorWarning() {
        Trace.verbose(TAG, "Remove system status warning overlay.");

        // Calling this while the banner is not attached does nothing.
        if(relativeLayout.getWindowToken() != null) {
            windowManager.removeView(relativeLayout);
        }
    }

}
