package com.ralvenex.messagingview.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.NbNotification;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.SecondClickRequiredView;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.views.AlertView;
import com.ralvenex.messagingview.views.CallSetupView;
import com.ralvenex.messagingview.views.ConfirmationView;
import com.ralvenex.messagingview.views.DoubleClickViewWrapper;
import com.ralvenex.messagingview.views.ImOptionsToButtonIndexMapper;
import com.ralvenex.messagingview.views.ImView;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Alert card shown in the overlay. Over the lock screen each action goes through a
 * DoubleClickViewWrapper, which is given this view as its SecondClickRequiredView, so display and
 * hide toggle the second-tap hint.
 */
public class OverlayAlertView extends AlertView implements OverlayItem, SecondClickRequiredView
{
    private final View.OnClickListener mOnOverlayClickListener;
    private final TextView mSecondTapRequiredTextView;
    private final boolean mIsOverLockScreen;
    private final TextView mNbrOfUnreadAlertsTextView;
    /**
     * Set only over the lock screen; each setup call replaces it, and onDetachedFromWindow clears
     * callbacks on whichever one is current.
     */
    private Handler mHandler;

    public OverlayAlertView(@NonNull final Context context, @NonNull final AlertViewInteractionListener listener,
                            @Nullable final View.OnClickListener nbNotificationRemoveListener, final boolean isOverLockScreen)
    {
        super(context, listener);
        final View closeButton = this.findViewById(R.id.close_image_view);
        mSecondTapRequiredTextView = findViewById(R.id.double_tap_required_text);
        mIsOverLockScreen = isOverLockScreen;

        // If the listener is null, the close button has no click action.
        closeButton.setOnClickListener(nbNotificationRemoveListener);

        final AlertViewListener alertViewListener = new AlertViewListener(getInteractionListener());
        if (!mIsOverLockScreen)
        {
            mOnOverlayClickListener = alertViewListener;
        }
        else
        {
            mHandler = new Handler(Looper.getMainLooper());
            // Over the lock screen an overlay click needs a second tap; the close button and the
            // hint start out hidden.
            mOnOverlayClickListener = new DoubleClickViewWrapper(alertViewListener, this, mHandler);
            closeButton.setVisibility(View.INVISIBLE);
            mSecondTapRequiredTextView.setVisibility(View.INVISIBLE);
        }

        mNbrOfUnreadAlertsTextView = this.findViewById(R.id.nbr_unread_alerts);
        mNbrOfUnreadAlertsTextView.setOnClickListener(v -> {
            // Clicking the unread count opens the app's launch activity, then removes the
            // notification as if the close button had been tapped.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                // NEW_TASK lets a non-activity context start the activity; CLEAR_TASK discards the
                // task's existing activities.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
                if (nbNotificationRemoveListener != null) {
                    nbNotificationRemoveListener.onClick(closeButton);
                }
            } else {
                Trace.warning("Unable to find the main activity to open when clicked on overlay unread alerts text view.");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (mHandler != null)
        {
            // A null token drops every pending callback and message, so delayed double-click work
            // cannot run after detach.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void inflateView()
    {
        final LayoutInflater inflater = (LayoutInflater) this.getContext()
                                                             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_overlay_alert_notification, this);
    }

    @Override
    protected int getRootBackgroundResId(final int uspImportance)
    {
        // Importance 1 gets the priority card background; every other value gets the normal one.
        if (uspImportance == 1) {
            return R.drawable.alert_card_prio_states;
        } else {
            return R.drawable.alert_card_states;
        }
    }

    @Override
    protected void setupUspConfirmationType(@NonNull final UspConfirmation uspConfirmation,
                                            @Nullable final String clockTime)
    {
        super.setupUspConfirmationType(uspConfirmation, clockTime);

        // Processed confirmations get no button wiring here, only what the superclass set up.
        if (!MessagingUtils.isUspConfirmationProcessed(uspConfirmation))
        {
            final ConfirmationView confirmationView = this.getConfirmationView();

            if (!mIsOverLockScreen)
            {
                confirmationView.setUspConfirmationData(uspConfirmation);
            }
            else
            {
                mHandler = new Handler(Looper.getMainLooper());
                confirmationView.setUspConfirmation(
                        uspConfirmation,
                        new DoubleClickViewWrapper(confirmationView, this, mHandler));
            }
        }
    }

    @Override
    protected void setupUspImType(@NonNull final UspIm uspIm)
    {
        super.setupUspImType(uspIm);

        // True only for an unread IM that has no options, or whose options in the current layer
        // are all invisible.
        final boolean onlyMarkAsReadIsAvailable = !((uspIm.hasOptions()
                                                    && !MessagingUtils.areAllOptionsInCurrentLayerInvisible(uspIm)) || uspIm.isRead());
        final ImView imView = this.getImView();

        if (!mIsOverLockScreen)
        {
            imView.configureButtons(
                    uspIm,
                    ImOptionsToButtonIndexMapper.getFromUspIm(uspIm),
                    this.getInteractionListener());

            // Unread with no visible options: the read button gets the listener (otherwise the option buttons have it)
            this.getReadButton().setOnClickListener(onlyMarkAsReadIsAvailable ? this : null);
        }
        else
        {
            // With visible options the IM view handles the tap; otherwise this view marks the IM
            // as read.
            final View.OnClickListener onImClickListener = onlyMarkAsReadIsAvailable ? this : imView;
            mHandler = new Handler(Looper.getMainLooper());
            final DoubleClickViewWrapper doubleClickViewWrapper = new DoubleClickViewWrapper(onImClickListener,
                                                                                             this,
                                                                                             mHandler);

            imView.configureButtons(uspIm,
                                    ImOptionsToButtonIndexMapper.getFromUspIm(uspIm),
                                    doubleClickViewWrapper);

            // Button taps go through the wrapper, so the option listener must be set on the IM
            // view separately.
            imView.setOnOptionListener(this.getInteractionListener());
            mSecondTapRequiredTextView.setVisibility(View.INVISIBLE);

            // This is the same wrapper instance the option buttons use.
            this.getReadButton().setOnClickListener(onlyMarkAsReadIsAvailable ? doubleClickViewWrapper : null);
        }
    }

    @Override
    protected void setupUspCallSetupType(@NonNull final UspCallSetup uspCallSetup,
                                         final boolean isIncomingCallSetup)
    {
        super.setupUspCallSetupType(uspCallSetup, isIncomingCallSetup);

        final CallSetupView callSetupView = this.getCallSetupView();

        if (!mIsOverLockScreen)
        {
            callSetupView.setUspCallSetupData(uspCallSetup, isIncomingCallSetup);
        }
        else
        {
            mHandler = new Handler(Looper.getMainLooper());
            callSetupView.setUspCallSetupData(
                    uspCallSetup,
                    isIncomingCallSetup,
                    new DoubleClickViewWrapper(callSetupView, this, mHandler));
        }
    }

    @Override
    protected void setupUspPagingType(@Nullable final UspPaging uspPaging)
    {
        super.setupUspPagingType(uspPaging);

        if (!mIsOverLockScreen)
        {
            this.getReadButton().setOnClickListener(this);
        }
        else
        {
            mHandler = new Handler(Looper.getMainLooper());
            // After the second tap, this view itself handles the click.
            final DoubleClickViewWrapper doubleClickViewWrapper = new DoubleClickViewWrapper(this, this, mHandler);
            this.getReadButton().setOnClickListener(doubleClickViewWrapper);
        }
    }

    @Override
    public void onOverlayClick(final NbNotification nbNotification)
    {
        // Over the lock screen this is the double-click wrapper, so the click does not go straight
        // to the alert listener.
        mOnOverlayClickListener.onClick(this);
    }

    @Override
    public void display()
    {
        mSecondTapRequiredTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        mSecondTapRequiredTextView.setVisibility(View.INVISIBLE);
    }

    public void setNbrOfUnreadAlerts(final int nbr) {
        // A zero or negative count hides the text and frees its layout space with GONE.
        if (nbr > 0) {
            final String text = String.format(
                    getResources().getString(R.string.notification_bar_nbr_of_unread_alerts),
                    nbr);
            mNbrOfUnreadAlertsTextView.setText(text);
            mNbrOfUnreadAlertsTextView.setVisibility(View.VISIBLE);
        } else {
            mNbrOfUnreadAlertsTextView.setVisibility(View.GONE);
        }
    }
}
