/*
 * Drives a pin lock from activity lifecycle callbacks, registering itself on construction. On each
 * resume, when the user is authenticated, a pin is enforced and the timeout is above zero, it
 * restarts a Waiter and decides, from the stored lock state and the time since last use, whether
 * to show the pin dialog, publishing the result through PinLockObserver. Pausing dismisses any
 * dialog and stops the Waiter. updateTouch, reset and setLostFocusDate keep the in-memory last-use
 * date and the stored last-used time in step; mLostFocusDate, waitTime and waiter are shared by
 * all of these paths.
 */
package com.ralvenex.uniteoneappexperiencelibrary.pinlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils;
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppSharedPreferencesManager;
import com.ralvenex.uniteoneappexperiencelibrary.utils.PinLockObserver;
import com.ralvenex.uniteoneappexperiencelibrary.utils.PinLockUnlocked;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultAppLockJava implements Application.ActivityLifecycleCallbacks {

    private final String TAG = "DefaultAppLockJava";
    private final int SECONDS_IN_ONE_MINUTE = 60;
    private final int MILLISECONDS_IN_ONE_SECOND = 1000;

    public static final int SHOW_PIN_LOCK = 1;
    private final int DONT_SHOW_PIN_LOCK = 0;

    /**
     * Last-use time held in memory; null means none recorded, and timeSinceLocked must only run
     * after it is set.
     */
    private Date mLostFocusDate;
    private long waitTime;
    private Waiter waiter;

    DefaultAppLockJava(Application application) {
        Log.d(TAG, "AppLock start");
        // Converts the stored timeout in minutes to milliseconds, e.g. 5 gives 5 * 60 * 1000 =
        // 300000; the long cast comes first so the products cannot overflow int.
        waitTime = (long) OneAppSharedPreferencesManager.getInstance(application).getPinLockTimeout() * SECONDS_IN_ONE_MINUTE * MILLISECONDS_IN_ONE_SECOND;
        registerAppLifeCycle(application);
    }

    private void registerAppLifeCycle(Application application) {
        // Unregistering first ensures this instance is never registered twice and so never
        // receives each callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //no-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " - onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " - onActivityResumed");

        int pinLockTimeout = OneAppSharedPreferencesManager.getInstance(activity).getPinLockTimeout();
        // If any gate fails, the else branch publishes an unlocked status so observers are not
        // left waiting.
        if (OneAppExperienceUtils.isUserAuthenticated(activity) && OneAppSharedPreferencesManager.getInstance(activity).isPinEnforced() && pinLockTimeout > 0) {
            // Recomputed on every resume so a changed timeout preference takes effect without
            // rebuilding this object.
            waitTime = (long) OneAppSharedPreferencesManager.getInstance(activity).getPinLockTimeout() * SECONDS_IN_ONE_MINUTE * MILLISECONDS_IN_ONE_SECOND;
            start(activity);
            // shouldShowUnlockScreen runs only when the stored lock state is false, and it also
            // sets or clears mLostFocusDate as a side effect.
            if (!ContentProviderHelper.getPinlockState(activity) && !shouldShowUnlockScreen(activity)) {
                PinLockObserver.Companion.getInstance().pinLockStatus(new PinLockUnlocked(true));
                OneAppExperienceUtils.setPinlockState(activity, DONT_SHOW_PIN_LOCK, true);
            } else {
                // Cleared so the next updateTouch records a fresh last-use time instead of being
                // throttled against the old one.
                mLostFocusDate = null;
                OneAppExperienceUtils.setPinlockState(activity, SHOW_PIN_LOCK, true);
                // With no stored pin the dialog cannot be answered, so the app is treated as
                // unlocked and the state is stored as not locked.
                if (!TextUtils.isEmpty(ContentProviderHelper.getLockPin(activity))) {
                    Log.d(TAG, "Session over - show pin lock dialog.");
                    PinLockObserver.Companion.getInstance().pinLockStatus(new PinLockUnlocked(false));
                    OneAppExperienceUtils.showPinLockDialog(activity, true);
                } else {
                    PinLockObserver.Companion.getInstance().pinLockStatus(new PinLockUnlocked(true));
                    OneAppExperienceUtils.setPinlockState(activity, DONT_SHOW_PIN_LOCK, true);
                }
            }
        } else {
            PinLockObserver.Companion.getInstance().pinLockStatus(new PinLockUnlocked(true));
        }
    }

    private boolean shouldShowUnlockScreen(Context context) {
        boolean value = false;
        // If getLastUsed returns 0 the date is the epoch, so the elapsed time exceeds any
        // realistic waitTime and the lock is shown.
        mLostFocusDate = new Date(ContentProviderHelper.getLastUsed(context));
        // Uses >=, so exactly reaching the timeout locks; e.g. with waitTime 300000, a last use
        // 200000 ms ago returns false and clears the date.
        if (timeSinceLocked() >= waitTime) {
            Log.d(TAG, "Timeout because timeSinceLocked: " + timeSinceLocked() + " > " + waitTime + " - waitTime");
            value = true;
        } else {
            mLostFocusDate = null;
        }
        return value;
    }

    private long timeSinceLocked() {
        Log.d(TAG, "PinLock last used date = "
                + new SimpleDateFormat("hh:mm:ss", Locale.getDefault()).format(new Date(mLostFocusDate.getTime())));
        Date date = new Date();
        // The absolute value makes a last-use time in the future count by its distance, e.g.
        // 400000 ms ahead still exceeds a 300000 ms waitTime.
        return Math.abs(date.getTime() - mLostFocusDate.getTime());

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any pin dialog is dismissed on pause; the next resume decides again whether to show it.
        OneAppExperienceUtils.dismissDialog();
        Log.d(TAG, activity.getLocalClassName() + " - onActivityPaused");

        // Stops the timer so it does not run while no activity of the app is resumed.
        if (waiter != null) {
            waiter.stopThread();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " - onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //no-op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //no-op
    }

    void updateTouch(Context context) {
        Log.d(TAG, "updateTouch");
        if (waiter != null) {
            waiter.touch();
        }
        Date date = new Date();
        long now = date.getTime();
        if (mLostFocusDate != null) {
            // Throttles writes to once per second: with a last use at 10:00:00.000, a touch at
            // 10:00:00.800 writes nothing and one at 10:00:01.200 stores the new time.
            if ((mLostFocusDate.getTime() + 1 * MILLISECONDS_IN_ONE_SECOND) < now) {
                mLostFocusDate = new Date();
                OneAppExperienceUtils.setLastUsed(context, mLostFocusDate.getTime());
            }
        } else {
            // With no date in memory, the touch is recorded and stored at once.
            mLostFocusDate = new Date();
            OneAppExperienceUtils.setLastUsed(context, mLostFocusDate.getTime());
        }
    }

    /**
     * Stores 0 as the last-used time, so a later check based on it finds the timeout long elapsed.
     */
    void reset(Context context) {
        this.mLostFocusDate = null;
        OneAppExperienceUtils.setLastUsed(context, 0);
    }

    /**
     * Stops any previous Waiter before replacing it, so only one runs from this object; the
     * context must be an Activity because of the cast.
     */
    void start(Context context) {
        if (waiter != null) {
            waiter.stopThread();
        }
        waiter = new Waiter(waitTime, (Activity) context);
        waiter.start();
    }

    /**
     * Sets the last-use time explicitly and stores it, bypassing the one-second throttle in
     * updateTouch.
     */
    void setLostFocusDate(long date, Context context) {
        this.mLostFocusDate = new Date(date);
        OneAppExperienceUtils.setLastUsed(context, mLostFocusDate.getTime());
    }
}
