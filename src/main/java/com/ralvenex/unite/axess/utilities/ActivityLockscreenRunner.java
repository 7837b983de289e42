/*
 * Gives the lockscreen runner the window of the activity passed in, so the lockscreen flags are
 * applied to that activity's window.
 */
package com.ralvenex.unite.axess.utilities;

import android.app.Activity;
import android.view.Window;

public class ActivityLockscreenRunner extends LockscreenRunner {
    private final Activity mActivity;

    public ActivityLockscreenRunner(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Window getWindow() {
        return mActivity.getWindow();
    }
}
