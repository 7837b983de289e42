package com.ralvenex.unite.nm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenex.application.Trace;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.bar.NotificationBar;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.util.List;

/**
 * Shows and dismisses go to MedicOverlayService as explicit intents; startService
 * SecurityExceptions are logged and not rethrown.
 */
public class AxessNotificationBar implements NotificationBar {

    private final Context mContext;
    private SharedPreferences mPrefs;

    public AxessNotificationBar(Context aContext) {
        mContext = aContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    @Override
    public void show(long aMessageID, int numberOfUnreadMessages) {
        Trace.extreme("Show notification bar or show notification in tray (message id=%d)", aMessageID);
        boolean displayOverlayBarSettings = SettingsHelper.getDisplayOverlayBarSettings(mPrefs);

        try {
            // Nothing is sent unless this package owns the top task or the overlay-bar setting is
            // on.
            if (isAxessInBackground() || displayOverlayBarSettings) {
                // A zero count uses the overload that sends no unread-count extra.
                if (numberOfUnreadMessages != 0) {
                    notifyMessage(mContext, aMessageID, numberOfUnreadMessages, displayOverlayBarSettings);
                } else {
                    notifyMessage(mContext, aMessageID, displayOverlayBarSettings);
                }
            }
        } catch (SecurityException e) {
            Trace.warning("Failed to show the notification bar: %s", e.getMessage());
        }
    }

    @Override
    public void show(AlarmNotification notification) {
        //Currently not supported!
    }

    @Override
    public void dismiss(long aMessageID) {
        Trace.extreme("Dismiss (message id=%d) from notification bar", aMessageID);

        try {
            dismissMessageIfShown(mContext, aMessageID);
        } catch (SecurityException e) {
            Trace.warning("Failed to dismiss message from the notification bar: %s", e.getMessage());
        }
    }

    //========================->MedicViewOverlay
    private void notifyMessage(Context aContext, long aMessageID, int numberOfUnreadMessages, boolean medicviewDisplayOverlayBar) {
        Intent notifyIntent = new Intent("com.ralvenex.medicview.action.NOTIFY");
        // The explicit class name targets the service directly. The action and extra keys are the
        // contract with that service and must stay in step with it.
        notifyIntent.setClassName("com.ralvenex.unite.axess", "com.ralvenex.services" +
                ".MedicOverlayService");

        notifyIntent.putExtra("com.ralvenex.medicview.UniqueMessageId", aMessageID);
        notifyIntent.putExtra("com.ralvenex.medicview.DisplayOverlayBarSetting",medicviewDisplayOverlayBar);
        // The count extra is sent only for positive counts.
        if(numberOfUnreadMessages > 0){
            notifyIntent.putExtra("com.ralvenex.medicview.NumberOfUnreadAlerts",numberOfUnreadMessages);
        }

        aContext.startService(notifyIntent);
    }

    //========================->MedicViewOverlay
    private void notifyMessage(Context aContext, long aMessageID, boolean medicviewDisplayOverlayBar) {
        Intent notifyIntent = new Intent("com.ralvenex.medicview.action.NOTIFY");
        notifyIntent.setClassName("com.ralvenex.unite.axess", "com.ralvenex.services" +
                ".MedicOverlayService");

        notifyIntent.putExtra("com.ralvenex.medicview.UniqueMessageId", aMessageID);
        notifyIntent.putExtra("com.ralvenex.medicview.DisplayOverlayBarSetting",medicviewDisplayOverlayBar);

        aContext.startService(notifyIntent);
    }

    private void dismissMessageIfShown(Context aContext, long aMessageID) {
        Intent dismissIntent = new Intent("com.ralvenex.medicview.action.DISMISS");
        dismissIntent.setClassName("com.ralvenex.unite.axess", "com.ralvenex.services.MedicOverlayService");

        dismissIntent.putExtra("com.ralvenex.medicview.UniqueMessageId", aMessageID);

        aContext.startService(dismissIntent);
    }

    /**
     * Returns true when the topmost task's top activity belongs to com.ralvenex.unite.axess. Only one
     * task is requested, and only the first entry is read.
     */
    boolean isAxessInBackground(){
        // Get the Activity Manager
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Get a list of running tasks, we are only interested in the last one,the top most so we give a 1 as parameter so we only get the topmost.
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);


        // A null or empty task list gives false.
        if(task != null && !task.isEmpty()) {

            // Get the component info of the last resumed(or at least that is a guess as no one provides anything better)
            ComponentName componentInfo = task.get(0).topActivity;

            // Get the package name and compare
            return "com.ralvenex.unite.axess".equals(componentInfo.getPackageName());
        }
        else
        {
            // No running task so for sure the app is not running in the background
            return false;
        }

    }
}
