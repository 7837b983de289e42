/*
 * Inflates a confirmation layout whose holder must contain exactly two children: accept at index 0
 * and reject at index 1. setUspConfirmation stores the confirmation, wires the given click
 * listener to the children and shows the reject child only when the confirmation offers rejection.
 * When this view is the listener, onClick reports accept or reject to the registered
 * OnConfirmationListener along with the stored confirmation. Clicks do nothing until
 * setOnConfirmationListener has been called.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvenex.messagingview.interfaces.OnConfirmationListener;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;

/**
 * View to display D-Station's outgoing confirmation messages
 */
public class ConfirmationView extends FrameLayout implements View.OnClickListener {

    /**
     * Child count the holder must have, otherwise setUspConfirmation leaves the buttons untouched.
     */
    private static final int MAX_CONFIRMATION_BUTTONS = 2;

    /**
     * Only the accept child carries this tag, so onClick treats any other clicked view as a
     * rejection.
     */
    private static final String ACCEPT_TAG = "ACCEPT_TAG";
    private static final int BUTTON_ACCEPT_INDEX = 0;
    private static final int BUTTON_REJECT_INDEX = 1;
    private LinearLayout mRootView;

    private UspConfirmation mUspConfirmation;
    private OnConfirmationListener mOnConfirmationListener;

    public ConfirmationView(Context context) {
        super(context);
        init();
    }

    public ConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        /* inflate the view */
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.view_confirmation, this, true);
        mRootView = (LinearLayout) rootView.findViewById(R.id.view_confirmation_holder);
    }

    /**
     * Set the listener which is notified on button clicks
     */
    public void setOnConfirmationListener(OnConfirmationListener onConfirmationListener) {
        mOnConfirmationListener = onConfirmationListener;
    }

    /**
     * Sets data to this view
     *
     * @param uspConfirmation UspConfirmation from D-Station
     */
    public void setUspConfirmationData(UspConfirmation uspConfirmation) {
        setUspConfirmation(uspConfirmation, this);
    }

    /**
     * With a listener other than this view, clicks go to that listener and this class's onClick is
     * bypassed.
     */
    public void setUspConfirmation(UspConfirmation uspConfirmation, OnClickListener passedClickListener) {
        // Stored before the layout check, so onClick reports the latest confirmation even when the
        // buttons were not rewired.
        mUspConfirmation = uspConfirmation;

        if (mRootView == null || mRootView.getChildCount() != MAX_CONFIRMATION_BUTTONS) {
            return;
        }

        View buttonA = mRootView.getChildAt(BUTTON_ACCEPT_INDEX);
        View buttonB = mRootView.getChildAt(BUTTON_REJECT_INDEX);

        buttonA.setOnClickListener(passedClickListener);
        buttonA.setTag(ACCEPT_TAG);

        if (uspConfirmation.hasRejectOption()) {
            buttonB.setVisibility(VISIBLE);
            buttonB.setOnClickListener(passedClickListener);
        } else {
            buttonB.setVisibility(View.GONE);
            buttonB.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || mOnConfirmationListener == null) {
            return;
        }

        // Calling equals on the constant keeps a null tag from throwing; it is simply treated as
        // reject.
        if (ACCEPT_TAG.equals(v.getTag())) {
            mOnConfirmationListener.onAccepted(mUspConfirmation);
        } else {
            mOnConfirmationListener.onRejected(mUspConfirmation);
        }
    }
}
