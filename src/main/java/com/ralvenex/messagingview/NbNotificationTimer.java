/*
 * Dismisses a notification bar notification after that notification's own timeout by posting a
 * runnable on a Handler. Starting again replaces any pending post, and stopping cancels it. The
 * notification is held weakly, so if it has been collected the timeout does nothing.
 */
package com.ralvenex.messagingview;

import android.os.Handler;

import com.ralvenex.application.Trace;

import java.lang.ref.WeakReference;

/**
 * Timer for handling the dismiss timing of Notification Bar notification.
 */

public class NbNotificationTimer
{
    private Handler mDismissTimerHandler;
    private Runnable mTimerRunnable;
    private WeakReference<NbNotification> mNbNotificationRef = null;
    
    public NbNotificationTimer(NbNotification nbNotification)
    {
        mTimerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                onDismissTimeout();
            }
        };
        mNbNotificationRef = new WeakReference<>(nbNotification);
    }

    private NbNotification getNbNotification()
    {
        if (mNbNotificationRef != null) {
            return mNbNotificationRef.get();
        }
        return null;
    }

    private void onDismissTimeout()
    {
        // Stopping first clears any pending post of the timer.
        stopDismissTimer();
        NbNotification nbNotification = getNbNotification();
        if (nbNotification != null){
            nbNotification.dismiss();
        }
    }
    
    public void startDismissTimer()
    {
        if (mDismissTimerHandler == null) {
            // Created lazily with no Looper argument, so it binds to the thread of the first
            // startDismissTimer call, and that thread must have a Looper.
            mDismissTimerHandler = new Handler();
        }
        NbNotification nbNotification = getNbNotification();
        if (nbNotification != null){
            int timeoutMs = nbNotification.getDismissTimeoutMs();
            // A timeout of 0 or less starts nothing, which matches the NbNotification default of
            // 0.
            if (timeoutMs > 0) {
                Trace.verbose("%s: Starting timer for %d ms.", getClass().getSimpleName(), timeoutMs);
                // Removing the old post first keeps only one dismissal pending, so calling start
                // twice restarts the countdown instead of dismissing twice.
                mDismissTimerHandler.removeCallbacks(mTimerRunnable);
                mDismissTimerHandler.postDelayed(mTimerRunnable, timeoutMs);
            }
        }
    }
    
    public void stopDismissTimer()
    {
        // Before the first start there is no handler and so nothing to cancel.
        if (mDismissTimerHandler == null) { return; }
        mDismissTimerHandler.removeCallbacks(mTimerRunnable);
    }
}
