/*
 * Groups static Android helpers used across the app. They cover a work-profile warning driven by
 * the notification interruption filter, device id and secure-setting lookups, and scheduling or
 * cancelling a wake-up alarm that broadcasts to WiFiNetworkCheckReceiver. They also format dates,
 * set up a notification channel and foreground info, and provide Gson adapters that store a Uri as
 * its string. The alarm setter and canceller build their PendingIntent from the same request code
 * and receiver intent, which is what lets the cancel match the scheduled alarm.
 */
package com.ralvenex.unite.utilities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.ForegroundInfo;

import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.receivers.WiFiNetworkCheckReceiver;
import com.ralvenex.unite.axess.views.YellowWarning;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PlatformUtilities
{

    public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Request code shared by setAlarmToVerifyWiFiNetwork and cancelAlarmToVerifyWiFiNetwork so
     * both resolve to the same PendingIntent.
     */
    public static final int WIFI_NETWORK_REQUEST_CHECK = 117;
    private static final String LOG_TAG = PlatformUtilities.class.getSimpleName();
    /**
     * Secure setting read by isVolumeAdjustAllowed; only the value ADJUST_VOLUME_ALLOWED counts as
     * allowed.
     */
    private static final String ADJUST_VOLUME_ON_LOCK_SCREEN = "key_adjust_volume_lock_screen";
    private static final int ADJUST_VOLUME_ALLOWED = 1;

    protected PlatformUtilities()
    {
    }

    public static void showWarningIfNeeded(Context aContext)
    {
        // Outside a work profile nothing is shown or removed.
        if(SystemUtils.isWorkProfile(aContext))
        {
            NotificationManager lNotificationManager =
                    (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any filter other than INTERRUPTION_FILTER_ALL shows the warning. Returning to ALL
            // removes it, so repeated calls keep the warning in step with the current filter.
            if(lNotificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL)
            {
                YellowWarning aWarning = new YellowWarning(aContext);
                aWarning.showWarning();
            }
            else
            {
                YellowWarning.removeWarning(aContext);
            }
        }
    }

    public static String getDeviceId(Context aContext)
    {
        String lDeviceUniqueId = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(LOG_TAG, "Device id: " + lDeviceUniqueId);
        // ANDROID_ID can be null, so a fixed fallback string is returned instead and callers never
        // get null.
        if(lDeviceUniqueId == null)
        {
            lDeviceUniqueId = "default-device-id";
        }
        return lDeviceUniqueId;
    }

    public static boolean isVolumeAdjustAllowed(Context aContext)
    {
        // Stays true when the setting does not exist, because the SettingNotFoundException is
        // swallowed.
        boolean lVolumeAdjustAllowed = true;

        try
        {
            lVolumeAdjustAllowed = Settings.Secure.getInt(aContext.getContentResolver(), ADJUST_VOLUME_ON_LOCK_SCREEN) == ADJUST_VOLUME_ALLOWED;
        }
        catch(Settings.SettingNotFoundException e)
        {
        }

        return lVolumeAdjustAllowed;
    }

    /**
     * Sets the alarm to set WifiNetworkCheckReceiver triggered.
     *
     * @param aContext The application context.
     * @param aExpireTime Expire time in milliSeconds after the activity should be triggered.
     */
    public static void setAlarmToVerifyWiFiNetwork(Context aContext, long aExpireTime)
    {
        // SettingsHelper in WifiNetworkCheckReceiver will read this value as a guard timer.
        // Guard timer is a way to prevent duplication of notifications.
        SettingsHelper.setWifiFailedAlarmCheckTime(PreferenceManager.getDefaultSharedPreferences(aContext), System.currentTimeMillis());
        AlarmManager lAlarmManager = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so only
        // one check is outstanding. FLAG_IMMUTABLE is required for PendingIntents on recent
        // Android versions.
        PendingIntent lPendingIntent =
                PendingIntent.getBroadcast(
                        aContext,
                        WIFI_NETWORK_REQUEST_CHECK,
                        new Intent(aContext, WiFiNetworkCheckReceiver.class),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // aExpireTime is an absolute wall-clock time in ms since the epoch, as RTC_WAKEUP expects;
        // it is formatted with DATE_FORMAT only for this log line.
        UniteAscomLogger.d("Scheduling an alarm to check wi-fi network in 30 seconds: ", getFormattedDate(aExpireTime, DATE_FORMAT));

        if (lAlarmManager != null)
        {
            // From Android 12 (S), exact alarms need the exact-alarm permission, so it is checked
            // before scheduling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                if(lAlarmManager.canScheduleExactAlarms())
                {
                    lAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, aExpireTime, lPendingIntent);
                }
                else
                {
                    // The toast is posted to the main looper because Toast needs a looper thread
                    // and this method may be called from a background thread.
                    Handler lHandler = new Handler(Looper.getMainLooper());
                    lHandler.post(() ->
                    {
                        Toast.makeText(aContext,
                                aContext.getText(R.string.schedule_alarm_permission_revoker),
                                Toast.LENGTH_LONG).show();
                    });
                    // When the alarm cannot be scheduled, false is written through
                    // SettingsHelper.setWifiFailedLastTime.
                    SettingsHelper.setWifiFailedLastTime(PreferenceManager.getDefaultSharedPreferences(aContext), false);
                }
            }
            else
            {
                // Before Android 12 no permission check is needed for exact alarms.
                lAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, aExpireTime, lPendingIntent);
            }
        }
    }
    /**
     * Cancels the alarm to set WifiNetworkCheckReciever triggered and cancels
     * corresponding PendingIntent.
     *
     * @param aContext The application context.
     */
    public static void cancelAlarmToVerifyWiFiNetwork(Context aContext)
    {
        AlarmManager lAlarmManager = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        // Same request code, receiver intent and flags as in setAlarmToVerifyWiFiNetwork, so
        // AlarmManager.cancel matches the scheduled alarm.
        PendingIntent lPendingIntent =
                PendingIntent.getBroadcast(
                        aContext,
                        WIFI_NETWORK_REQUEST_CHECK,
                        new Intent(aContext, WiFiNetworkCheckReceiver.class),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        UniteAscomLogger.d("Dismiss WiFiNetwork check.");

        if (lAlarmManager != null)
        {
            lAlarmManager.cancel(lPendingIntent);
        }

        // Cancels the PendingIntent itself as well, even when no AlarmManager was available.
        lPendingIntent.cancel();
    }

    /**
     * Returns the formated date from milli seconds.
     *
     * @param aTimeInMillis Time in millisecond.
     * @param aDateFormat How the date should show like {@link PlatformUtilities#DATE_FORMAT}.
     * @return A formatted string corresponding to a date.
     */
    public static String getFormattedDate(long aTimeInMillis, String aDateFormat)
    {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. Locale.US
        // keeps the digits in ASCII. For example, 0 with DATE_FORMAT in a UTC time zone gives
        // "01/01/1970 00:00:00".
        SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(aDateFormat, Locale.US);
        Calendar lCalendarInstance = Calendar.getInstance();
        lCalendarInstance.setTimeInMillis(aTimeInMillis);

        return lSimpleDateFormat.format(lCalendarInstance.getTime());
    }

    public static void createHeadsUpNotificationChannel(Context aContext)
    {
        // Notification channels exist only from API 26 (O); on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager lNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence lName = aContext.getString(com.ralvenex.messagingviewlib.R.string.alerts_notification_channel_name);
            // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up, while
            // setSound(null, null) keeps them silent.
            NotificationChannel lChannel = new NotificationChannel(
                    "myco_alerts_with_heads_up_channel",
                    lName,
                    NotificationManager.IMPORTANCE_HIGH);

            // Channel without sounds
            lChannel.setSound(null, null);
            lNotificationManager.createNotificationChannel(lChannel);
        }
    }

    /**
     * Return the info that represents a foreground service.
     * It may be used if foreground method can not be used.
     * @param aContext the Context where it is called from. Can not be an application context.
     * @return information necessary to be executed as a foreground service.
     */
     public static ForegroundInfo createForegroundInfo(Context aContext)
    {

        // Posts to Constants.NOTIFICATION_CHANNEL_ID, which this method does not create; on API
        // 26+ that channel must already exist. PRIORITY_MIN keeps the notification unobtrusive on
        // older versions.
        NotificationCompat.Builder lBuilder = new NotificationCompat.Builder(aContext, Constants.NOTIFICATION_CHANNEL_ID);
        lBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_ID);
        lBuilder.setSmallIcon(R.drawable.ic_launcher);
        lBuilder.setContentTitle(aContext.getResources().getString(R.string.app_is_running_in_background));
        lBuilder.setPriority(NotificationCompat.PRIORITY_MIN);

        // From Android Q a foreground service type is passed, here data sync. Both branches use
        // notification id 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return new ForegroundInfo(
                    2,
                    lBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        else
        {
            return new ForegroundInfo(
                    2,
                    lBuilder.build());
        }
    }

    /**
     * Writes a Uri as a plain JSON string; UriDeserializer reverses this with Uri.parse.
     */
    public static class UriSerializer implements JsonSerializer<Uri>
    {
        @Override
        public JsonElement serialize(Uri aUri, Type aType, JsonSerializationContext
                aJsonSerializationContext)
        {
            return new JsonPrimitive(aUri.toString());
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri>
    {
        @Override
        public Uri deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext
                aJsonDeserializationContext) throws JsonParseException
        {
            return Uri.parse(aJsonElement.getAsString());
        }
    }

}
