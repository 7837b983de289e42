/*
 * Static helpers that query the platform: whether an intent resolves to an activity, whether a
 * profile-owner app is among the active device admins, whether a given service class is currently
 * running, and building the low-importance channel and ongoing notification a service needs to
 * call startForeground. The methods share no state. SERVICES_NOTIFICATION_ID is the notification
 * id used when the screen is locked.
 */
package com.ralvenex.messagingview.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvenex.messagingviewlib.R;

import java.util.List;
import java.util.regex.Pattern;

// Instances from this class should not be created
@SuppressWarnings("CheckStyle")
public final class SystemUtils
{
   public static final String KEY_ALERT_DISPLAY_OVERLAY = "com.ralvenex.unite.axess.alert_display_overlay";
   public static final Intent MAIL_TO_INTENT = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
   public static final String PHONE_SCHEME = "tel:";
   /**
    * Matches a run of three or more ASCII digits. With find() it accepts any string containing
    * such a run, while with matches() the whole string must be digits.
    */
   public static final Pattern SHORT_NUMBER_PATTERN = Pattern.compile("[0-9]{3,}");
   public static final int SERVICES_NOTIFICATION_ID = 2;


   private SystemUtils()
   {
   }


   public static boolean isIntentSupported(Context aContext, Intent aIntent)
   {
      // A null context or intent yields false without querying the package manager.
      if ((aContext == null) || (aIntent == null))
      {
         return false;
      }

      // MATCH_DEFAULT_ONLY limits results to activities declaring the DEFAULT category, which
      // implicit startActivity calls rely on. An empty list means no activity would handle the
      // intent.
      List<ResolveInfo> list = aContext.getPackageManager().queryIntentActivities(aIntent, PackageManager.MATCH_DEFAULT_ONLY);

      return !list.isEmpty();
   }


   public static boolean isWorkProfile(Context aContext)
   {
      boolean result = false;
      DevicePolicyManager devicePolicyManager = (DevicePolicyManager)aContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
      List<ComponentName> activeAdminsList = devicePolicyManager.getActiveAdmins();

      // If the active admins list is null, return directly false
      if (activeAdminsList == null)
      {
         return false;
      }

      // The first active admin whose package is the profile owner sets the result to true and ends
      // the scan. If no admin matches, the result stays false.
      for (ComponentName adminComponent : activeAdminsList)
      {
         if (devicePolicyManager.isProfileOwnerApp(adminComponent.getPackageName()))
         {
            result = true;

            break;
         }
      }

      return result;
   }


   public static boolean isServiceRunning(Context aContext, Class<?> aServiceClass)
   {
      ActivityManager manager = (ActivityManager)aContext.getSystemService(Context.ACTIVITY_SERVICE);

      // Integer.MAX_VALUE asks for every running service. Matching compares the fully qualified
      // class name only; the component's package is not compared.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
      {
         if (aServiceClass.getName().equals(service.service.getClassName()))
         {
            return true;
         }
      }

      return false;
   }


   public static void createNotificationForStartForeground(Service aService, String aNotificationChannelId,
      String aNotificationChannelName, int aServiceType)
   {
      // Below Android O nothing happens: no channel is created and startForeground is not called.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {

         // Creating a channel whose id already exists does not add a second channel, so calling
         // this on every service start leaves one channel per id.
         NotificationChannel channel = new NotificationChannel(aNotificationChannelId, aNotificationChannelName,
            NotificationManager.IMPORTANCE_NONE);
         channel.setLightColor(Color.BLUE);
         channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
         NotificationManager manager = (NotificationManager)aService.getSystemService(Context.NOTIFICATION_SERVICE);
         manager.createNotificationChannel(channel);
         Notification notification = new NotificationCompat.Builder(aService, aNotificationChannelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(aService.getString(R.string.app_is_running_in_background))
            .setPriority(NotificationManager.IMPORTANCE_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();

         // The branches differ only in the first argument to startForeground, which is the
         // notification id. It is SERVICES_NOTIFICATION_ID when the keyguard reports the screen
         // locked, and the caller's aServiceType value otherwise. On Q and later both branches
         // also declare the data-sync foreground type.
         if (KeyguardManagerUtils.isScreenLocked(aService))
         {
            // Starting from Android 10, we need to specify the data sync service type
            // In order to keep low API compatibility, we have to use this ugly code for the moment
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
               aService.startForeground(SERVICES_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else
            {
               aService.startForeground(SERVICES_NOTIFICATION_ID, notification);
            }
         }
         else
         {
            // Starting from Android 10, we need to specify the corresponding service type
            // In order to keep low API compatibility, we have to use this ugly code for the moment
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
               aService.startForeground(aServiceType, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else
            {
               aService.startForeground(aServiceType, notification);
            }
         }
      }
   }
}
