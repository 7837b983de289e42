package com.ralvenex.messagingview.views;

import android.os.Handler;
import android.view.View;

import com.ralvenex.messagingview.interfaces.SecondClickRequiredView;

/**
 * A utility class designed to implement "double-click" behaviour on a view. The usual view
 * tracks a click with an {@link View.OnClickListener} set on it. When the instance of this class
 * is set as an "on click listener" to a {@link SecondClickRequiredView} internally implements
 * the "double-click" functionality. If there is no second click within the configured period
 * (by default {@link #FIRST_CLICK_ELAPSE_TIME_MS_DEFAULT} ms), the first click is considered to have expired
 * and is ignored as "invalid". The second click must be, of course, on the same view (indicated
 * by the same view's id).<br>The {@link SecondClickRequiredView} must exactly indicate is the view
 * is ready to respond to the (valid) second click by a call to {@link SecondClickRequiredView#
 * display()}, and must always come out of this ready state on a state by a call to
 * {@link SecondClickRequiredView#hide()}, whenever the first click is not followed by the second
 * within the above mentioned period, and also immediately after the second click arrives.
 * <p>An instance of this class can be tied to only one view (through the
 * {@link View#setOnClickListener(View.OnClickListener)} call (actually it is this instance that
 * is set as "on click listener" to the view, not the listener wrapped by it). Only this view can
 * be set as reference of the {@link SecondClickRequiredView} instance wrapped by the class.
 * However, a {@link SecondClickRequiredView} can have more views attached for its internal needs.
 *
 */
public class DoubleClickViewWrapper implements View.OnClickListener {

    /**
     * Default window in which the second click must follow the first.
     */
    public static final int FIRST_CLICK_ELAPSE_TIME_MS_DEFAULT = 2000;

    private final View.OnClickListener mWrappedOnClickListener;
    private final SecondClickRequiredView mSecondClickRequiredView;
    private final Handler mHandler;
    private final int mFirstClickElapseTimeMs;
    /**
     * Expires a pending first click and hides the "ready" view.
     */
    private final Runnable mFirstClickTimeElapsedRunnable = new Runnable() {
        @Override
        public void run() {
            setFirstClickWasPerformed(false);
        }
    };

    private boolean mFirstClickWasPerformed;
    /**
     * Starts at 0. Because mFirstClickWasPerformed also starts false, the very first click is
     * always a first click, whatever its id.
     */
    private int mLastClickedId;


    /**
     * Uses the default timer elapse period of {@link #FIRST_CLICK_ELAPSE_TIME_MS_DEFAULT}.
     *
     * @param wrappedOnClickListener A listener to be notified on the valid second click.
     * @param secondClickRequiredView The view, or a container containing it, to show as a result
     *                                of first click.
     * @param handler Provides the way to invoke once a delayed processing.
     */
    public DoubleClickViewWrapper(View.OnClickListener wrappedOnClickListener,
                                  SecondClickRequiredView secondClickRequiredView,
                                  Handler handler) {
        mWrappedOnClickListener = wrappedOnClickListener;
        mSecondClickRequiredView = secondClickRequiredView;
        mHandler = handler;
        mFirstClickElapseTimeMs = FIRST_CLICK_ELAPSE_TIME_MS_DEFAULT;
    }


    public DoubleClickViewWrapper(View.OnClickListener wrappedOnClickListener,
                                  SecondClickRequiredView secondClickRequiredView,
                                  Handler handler,
                                  int firstClickElapseTimeMs) {
        mWrappedOnClickListener = wrappedOnClickListener;
        mSecondClickRequiredView = secondClickRequiredView;
        mHandler = handler;
        mFirstClickElapseTimeMs = firstClickElapseTimeMs;
    }


    /**
     * A null SecondClickRequiredView is allowed; the click state is still tracked.
     */
    void setFirstClickWasPerformed(boolean clicked) {
        mFirstClickWasPerformed = clicked;
        if (mSecondClickRequiredView == null) {
            return;
        }
        if (clicked) {
            mSecondClickRequiredView.display();
        } else {
            mSecondClickRequiredView.hide();
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Views sharing an id, including views without one, count as the same element.
        boolean newViewId = viewId != mLastClickedId;
        mLastClickedId = viewId;
        // cancel any pending expiry of a previous first click
        mHandler.removeCallbacks(mFirstClickTimeElapsedRunnable);
        if (newViewId || !mFirstClickWasPerformed) {
            // first click for this element
            setFirstClickWasPerformed(true);
            mHandler.postDelayed(mFirstClickTimeElapsedRunnable, mFirstClickElapseTimeMs);
        } else {
            // second click on the same element within the allowed period
            setFirstClickWasPerformed(false);
            mWrappedOnClickListener.onClick(v);
        }
    }
}
