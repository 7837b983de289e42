/*
 * Refreshes a bottom navigation view when an observed content URI changes. A path containing
 * updateUserAvailability refreshes availability, and any other path refreshes notification badges
 * using the stored context.
 */
package com.ralvenex.uniteoneappexperiencelibrary.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvenex.uniteoneappexperiencelibrary.view.BottomNavigation;

public class OneAppExperienceContentObserver extends ContentObserver {

    private final BottomNavigation bottomNavigation;
    private final Context context;

    public OneAppExperienceContentObserver(Handler handler, BottomNavigation bottomNavigation, Context context) {
        super(handler);
        this.bottomNavigation = bottomNavigation;
        this.context = context;
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // getOpPackageName is public API only from Android 10, so the debug log is limited to that
        // level and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("OneAppExContentObserver", "onChange " + context.getOpPackageName());
        }
        if (uri.getPath().contains("updateUserAvailability")) {
            bottomNavigation.updateUserAvailability();
        } else {
            bottomNavigation.updateBottomNotifications(context);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

}
