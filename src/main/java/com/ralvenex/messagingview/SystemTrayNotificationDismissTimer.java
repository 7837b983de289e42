package com.ralvenex.messagingview;

import android.os.Handler;
import android.os.Looper;

import com.ralvenex.application.Trace;

import java.lang.ref.WeakReference;

/**
 * Dismiss timer used for notifications in the system tray.
 */
public class SystemTrayNotificationDismissTimer
{
    private final WeakReference<OnNotificationDismissTimeReachedListener> mListenerRef;
    /**
     * One shared runnable, so removeCallbacks cancels every pending post of it. Exceptions are
     * logged so they do not escape the looper.
     */
    private final Runnable mDismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                dismissSystemTrayNotification();
            } catch (Exception e) {
                Trace.exception(e, "Unhandled exception in notification dismiss timeout");
            }
        }
    };
    private final Handler mDismissHandler;
    private final int mNotificationId;

    public interface OnNotificationDismissTimeReachedListener
    {
        void dismissSystemTrayNotification(int id);
    }

    public SystemTrayNotificationDismissTimer(int notificationId, Looper looper, OnNotificationDismissTimeReachedListener listener)
    {
        mNotificationId = notificationId;
        // The dismiss callback runs on the given looper's thread.
        mDismissHandler = new Handler(looper);
        // Held weakly; once the listener is collected, the timeout does nothing.
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Start the counter to dismiss the notification after specified time has elapsed.
     * If restarting the timer, then stop it first and then start.
     *
     * @param duration Duration of the timer in milliseconds.
     */
    public void startNotificationDismissTimer(final int duration)
    {
        // Zero or negative durations start nothing, so a restart with 0 just cancels.
        if (duration <= 0) { return; }

        // Does not cancel an earlier post: calling start twice dismisses twice. Use restart to
        // reschedule.
        mDismissHandler.postDelayed(mDismissRunnable, duration);
    }

    /**
     * Stop the counter to dismiss the notification.
     */
    public void stopNotificationDismissTimer()
    {
        mDismissHandler.removeCallbacks(mDismissRunnable);
    }

    /**
     * Reset counter to dismiss the notification after specific interval of time has elapsed.
     * Order of execution: stop, start.
     *
     * @param duration Duration of the timer in milliseconds.
     */
    public void restartNotificationDismissTimer(final int duration)
    {
        stopNotificationDismissTimer();
        startNotificationDismissTimer(duration);
    }

    /**
     * Dismiss the notification. This method will called by runnable when timed out.
     */
    void dismissSystemTrayNotification()
    {
        OnNotificationDismissTimeReachedListener listener = mListenerRef.get();
        if (listener != null) {
            listener.dismissSystemTrayNotification(mNotificationId);
        }
    }
}
