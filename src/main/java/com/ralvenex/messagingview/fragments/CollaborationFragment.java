/*
 * Base fragment that forwards unhandled-event counts to its hosting activity. onAttach casts the
 * activity to OnUnhandledEventsListener and logs a fatal trace if the cast fails. onDetach clears
 * the reference, so counts sent while detached are dropped.
 */
package com.ralvenex.messagingview.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnUnhandledEventsListener;

public abstract class CollaborationFragment extends Fragment {
    private OnUnhandledEventsListener mOnUnhandledEventsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnUnhandledEventsListener = (OnUnhandledEventsListener) activity;
        } catch (ClassCastException e) {
            Trace.fatal("%s must implement OnUnhandledEventsListener", activity.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnUnhandledEventsListener = null;
    }

    protected void notifyUnhandledEventCount(int unhandledEvents) {
        if (mOnUnhandledEventsListener != null) {
            mOnUnhandledEventsListener.onChange(unhandledEvents);
        }
    }

    /**
     * Defaults: the fragment claims the exit transition, and show() returns false; subclasses may
     * override both.
     */
    public boolean isResponsibleForExitTransition() {
        return true;
    }

    public boolean show() {
        return false;
    }
}
