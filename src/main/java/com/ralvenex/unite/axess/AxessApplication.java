/*
 * Sets up the process-wide application object. onCreate wires intent routing, leak detection,
 * logging, a crash handler, service access and several broadcast receivers, then creates the
 * notification channel, attempts an MDA connection and touches the DECT messaging manager. The
 * logger is built and started before most of the later steps, and initializeMda logs through it.
 * Through MessagingViewDisplayHelper the class also acts as the launcher that messaging views call
 * to open conversations, alerts and image viewers. Only the package-removal receiver is kept in a
 * field, so only it can be unregistered in onTerminate.
 */
package com.ralvenex.unite.axess;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralvenex.application.AscomApplication;
import com.ralvenex.medicviewlib.AxessComponentResolver;
import com.ralvenex.medicviewlib.MedicViewIntentsInitializer;
import com.ralvenex.messagemgr.AxessStateChangeAndAlarmReceiver;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.MessagingViewDisplayHelper;
import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.axess.activities.AlertActivityIntents;
import com.ralvenex.unite.axess.activities.ConversationActivity;
import com.ralvenex.unite.axess.activities.ImageViewerActivity;
import com.ralvenex.unite.axess.dect.DectMessagingManager;
import com.ralvenex.unite.axess.receivers.AxessEventDispatcher;
import com.ralvenex.unite.axess.receivers.DndModeReceiver;
import com.ralvenex.unite.axess.receivers.EventPackageReceiver;
import com.ralvenex.unite.utilities.MdaUtils;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteascomlogger.utils.ExceptionHandler;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.squareup.leakcanary.LeakCanary;

public class AxessApplication extends AscomApplication implements MessagingViewDisplayHelper
{
    /**
     * Display name of the channel created in createChannelForNotifications; its id is the package
     * string from AxessIntents.
     */
    private final String NOTIFICATION_CHANNEL_NAME = "Axess Alerts";
    private BroadcastReceiver eventPackageReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        MedicViewIntentsInitializer.init(new AxessComponentResolver());
        LeakCanary.install(this);
        // Release builds set the release flag and turn logcat output off, while any other build
        // type clears the flag and writes to logcat; the device id is passed along with the app
        // name.
        new UniteAscomLogger.Builder()
                .isRelease(BuildConfig.BUILD_TYPE.contentEquals("release"))
                .logFileSize(64)
                .logCatOutput(!BuildConfig.BUILD_TYPE.contentEquals("release"))
                .url("")
                .appName("AxessApp", PlatformUtilities.getDeviceId(this))
                .build();

        // The crash handler is installed only when an application context exists, because its
        // constructor takes that context.
        if (getApplicationContext() != null)
        {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext()));
        }
        UniteAscomLogger.start(getApplicationContext(), false);
        ServiceProvider.init(this);
        registerAscomLoginUninstallReceiver();
        new AxessEventDispatcher().register(this);
        new AxessStateChangeAndAlarmReceiver().register(this);
        // The do-not-disturb receiver is registered only inside a work profile; from O onward the
        // three-argument overload passes the export flag, and older releases use the two-argument
        // form.
        if (SystemUtils.isWorkProfile(this))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                registerReceiver(new DndModeReceiver(), new IntentFilter("android.app.action.INTERRUPTION_FILTER_CHANGED"), Context.RECEIVER_EXPORTED);
            }
            else
            {
                registerReceiver(new DndModeReceiver(), new IntentFilter("android.app.action.INTERRUPTION_FILTER_CHANGED"));
            }
        }
        createChannelForNotifications();
        initializeMda();
        DectMessagingManager.getInstance(this);
    }

    private void registerAscomLoginUninstallReceiver()
    {
        // Kept in a field, unlike the other receivers, so onTerminate can unregister this exact
        // instance.
        eventPackageReceiver = new EventPackageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            registerReceiver(eventPackageReceiver, filter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(eventPackageReceiver, filter);
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // Unregisters the instance stored by registerAscomLoginUninstallReceiver, so onCreate must
        // have run first or the field is null.
        unregisterReceiver(eventPackageReceiver);
    }

    @Override
    public void openConversation(String aRemoveUssAddress)
    {
        ConversationActivity.start(this, new Counterpart(aRemoveUssAddress), null);
    }

    @Override
    public void openAlert(UspPaging aPaging, boolean aProgressIndicator)
    {
        AlertActivityIntents.launch(this, aPaging, aProgressIndicator);
    }

    @Override
    public PendingIntent createOpenImagePendingIntent(UspIm aIm, UspImOption aImOption)
    {
        // The unique id becomes the request code, so each image option gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again. Narrowing the
        // long id to int keeps only its low 32 bits, so ids that differ only above those bits
        // share one PendingIntent.
        return PendingIntent.getActivity(this, (int) aImOption.getUniqueId(), ImageViewerActivity.createStartIntent(this, aIm, aImOption), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void createChannelForNotifications()
    {
        // Notification channels exist only from Android O, so older releases skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(AxessIntents.COMPONENT_PACKAGE, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void initializeMda()
    {
        // Connects only when the MDA service is present on the device, initialising the SDK
        // through MdaUtils before the client manager connects; otherwise it just writes a debug
        // log.
        if (MdaSdk.isServiceAvailable(getApplicationContext()))
        {
            UniteAscomLogger.d("AxessApplication", "IMA is installed, initiating connection to MdaIdentityService");
            MdaUtils.initMdaSdk(this);
            MdaClientManager.getInstance(getApplicationContext()).connect();
        }
        else
        {
            UniteAscomLogger.d("AxessApplication", "IMA is not installed, skipping connection to MdaIdentityService");
        }
    }
}
