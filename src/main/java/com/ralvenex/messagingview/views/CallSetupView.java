package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;

/**
 * View to display D-station's outgoing call setup messages
 */
public class CallSetupView extends FrameLayout implements View.OnClickListener {

    /**
     * Holder inside the inflated layout; both buttons are looked up from it.
     */
    private LinearLayout mRootView;

    private UspCallSetup mUspCallSetup;
    /**
     * Held weakly, so the caller must keep the listener alive elsewhere; once it is collected,
     * clicks are dropped without a log.
     */
    private WeakReference<OnCallSetupButtonClickListener> mOnCallSetupButtonClickListener;

    public CallSetupView(Context context) {
        super(context);
        init();
    }

    public CallSetupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallSetupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so mRootView is set before any data is bound.
     */
    void init() {
        /* inflate the view */
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.view_call_setup, this, true);
        mRootView = (LinearLayout) rootView.findViewById(R.id.view_call_setup_holder);
    }

    /**
     * @hide
     */
    @Override
    public void onClick(View v) {
        // No listener was ever registered, so the click is logged and ignored.
        if (mOnCallSetupButtonClickListener == null) {
            Trace.warning("OnCallSetupButtonClickListener is null. Call setup button will not function.");
            return;
        }

        OnCallSetupButtonClickListener onCallSetupButtonClickListener = mOnCallSetupButtonClickListener.get();
        // The tag is the string resource id set in setUspCallSetupData. Untagged views are
        // ignored, and a tag that is not an Integer would fail the cast.
        if (onCallSetupButtonClickListener != null && v.getTag() != null) {
            onCallSetupButtonClickListener.onClick((Integer) v.getTag(), mUspCallSetup);
        }
    }

    /**
     * Overrides View.getRootView, so callers get the call setup holder rather than the top of the
     * view hierarchy.
     */
    @Override
    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * Sets data to this view
     *
     * @param uspCallSetup CallSetup from D-Station
     * @param ongoingCall  True if this call is ongoing on D-Station
     */
    public void setUspCallSetupData(UspCallSetup uspCallSetup, boolean ongoingCall) {
        // Uses this view as the click handler, so clicks go through onClick to the registered
        // listener.
        setUspCallSetupData(uspCallSetup, ongoingCall, this);
    }

    /**
     * Sets data and onClickListener to this view
     *
     * @param uspCallSetup    CallSetup from D-Station
     * @param ongoingCall     True if this call is ongoing on D-Station
     * @param clickListenerId Action which will be executed when user presses on button
     */
    public void setUspCallSetupData(UspCallSetup uspCallSetup, boolean ongoingCall, OnClickListener clickListenerId) {

        // Null data leaves the buttons and the stored call setup unchanged.
        if (uspCallSetup == null) {
            return;
        }

        mUspCallSetup = uspCallSetup;

        MaterialButton buttonA = (MaterialButton) mRootView.findViewById(R.id.button_a);
        MaterialButton buttonB = (MaterialButton) mRootView.findViewById(R.id.button_b);

        // Both buttons are hidden and rebound first, so a reused view shows no button left over
        // from an earlier state.
        buttonA.setVisibility(GONE);
        buttonA.setOnClickListener(clickListenerId);
        buttonB.setVisibility(GONE);
        buttonB.setOnClickListener(clickListenerId);

        // Same precedence as the remote view: ongoing, then read, then response requested, then
        // join.
        if (ongoingCall) {
            buttonA.setVisibility(VISIBLE);
            buttonA.setTag(R.string.button_ongoing);

            // The ongoing state shows text only, so any icon is cleared.
            buttonA.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            buttonA.setText(R.string.button_ongoing);
        } else {
            if (uspCallSetup.isRead()) {
                buttonA.setVisibility(VISIBLE);
                buttonA.setTag(R.string.button_rejoin);
                buttonA.setText(R.string.button_rejoin);
                buttonA.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                buttonB.setVisibility(VISIBLE);
                buttonB.setTag(R.string.button_close);
                buttonB.setText(R.string.button_close);
                buttonB.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (uspCallSetup.isCallResponseRequested()) {
                // Accept and reject keep whatever icons the buttons already have.
                buttonA.setVisibility(VISIBLE);
                buttonA.setTag(R.string.button_accept);
                buttonA.setText(R.string.button_accept);

                buttonB.setVisibility(VISIBLE);
                buttonB.setTag(R.string.button_reject);
                buttonB.setText(R.string.button_reject);
            } else {
                buttonA.setVisibility(VISIBLE);
                buttonA.setTag(R.string.button_join);
                buttonA.setText(R.string.button_join);
                buttonA.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                buttonB.setVisibility(VISIBLE);
                buttonB.setTag(R.string.button_close);
                buttonB.setText(R.string.button_close);
                buttonB.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Sets the listener which is notified on button clicks
     *
     * @param onCallSetupButtonClickListener listener which handles press on buttons
     */
    public void setOnCallSetupButtonClickListener(
            OnCallSetupButtonClickListener onCallSetupButtonClickListener) {
        this.mOnCallSetupButtonClickListener =
                new WeakReference<>(onCallSetupButtonClickListener);
    }

    /**
     * Notifies listeners about pressed buttons
     */
    public interface OnCallSetupButtonClickListener {

        /**
         * Event which is executed on button press event in this view
         *
         * @param clickedButtonTextResource String resources of clicked button
         * @param uspCallSetup              Call setup object
         */
        void onClick(int clickedButtonTextResource, UspCallSetup uspCallSetup);
    }
}
