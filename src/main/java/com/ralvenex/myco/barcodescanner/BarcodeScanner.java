package com.ralvenex.myco.barcodescanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides access to the integrated barcode scanner.
 */
public final class BarcodeScanner
{
    // Package name of the software implementation.
    static final String PACKAGE_NAME = "com.ralvenex.myco.barcodescanner";

    static final String LOG_TAG = "BarcodeScanner";

    private static final String BARCODE_SCANNER_HARDWARE_FEATURE = "com.ralvenex.hardware.BARCODE_SCANNER";
    private static final String BARCODE_SCANNER_SOFTWARE_FEATURE = "com.ralvenex.software.BARCODE_SCANNER";

    /**
     * Static, so it is shared by every instance in the process. There is one receiver per
     * component key, and a concurrent map allows register and unregister calls from different
     * threads.
     */
    private static final Map<ComponentName, ScanResultReceiver> REGISTERED_RECEIVERS = new ConcurrentHashMap<>();

    private static final String EXTRA_SCAN_CONFIGURATION = "com.ralvenex.myco.barcodescanner.extra.SCAN_CONFIGURATION";
    private static final String EXTRA_SCAN_RESULT_RECEIVER = "com.ralvenex.myco.barcodescanner.extra.SCAN_RESULT_RECEIVER";
    private static final String EXTRA_SCAN_RESULT_MESSENGER = "com.ralvenex.myco.barcodescanner.extra.SCAN_RESULT_MESSENGER";
    private static final String EXTRA_SCAN_UUID = "com.ralvenex.myco.barcodescanner.extra.SCAN_UUID";
    private static final String EXTRA_CONFIGURATION_RESULT_RECEIVER = "com.ralvenex.myco.barcodescanner.extra.CONFIGURATION_RESULT_RECEIVER";
    private static final String EXTRA_COMPONENT_NAME = "com.ralvenex.myco.barcodescanner.extra.COMPONENT_NAME";
    private static final String EXTRA_PACKAGE_NAME = "com.ralvenex.myco.barcodescanner.extra.PACKAGE_NAME";

    // Intent to send to the resolved barcode scanner service to start a scan.
    static final String ACTION_START_SCAN = "com.ralvenex.myco.barcodescanner.ACTION_START_SCAN";
    // Intent to send to the resolved barcode scanner service to get the configuration of scanners.
    static final String ACTION_GET_CONFIGURATION = "com.ralvenex.myco.barcodescanner.ACTION_GET_CONFIGURATION";
    // Intent to send to the resolved barcode scanner service to register a listener.
    static final String ACTION_REGISTER_LISTENER = "com.ralvenex.myco.barcodescanner.ACTION_REGISTER_LISTENER";
    // Intent to send to the resolved barcode scanner service to unregister a listener.
    static final String ACTION_UNREGISTER_LISTENER = "com.ralvenex.myco.barcodescanner.ACTION_UNREGISTER_LISTENER";
    // Intent to send to the resolved barcode scanner service to cancel a scan.
    /* package */ static final String ACTION_CANCEL_SCAN = "com.ralvenex.myco.barcodescanner.ACTION_CANCEL_SCAN";
    // Intent to send to the resolved barcode scanner service to start trigger cycle
    /* package */ static final String ACTION_START_SCANNER_SERVICE = "com.ralvenex.myco.barcodescanner.ACTION_START_SCANNER_SERVICE";

    // Application's context.
    private final Context mContext;

    /**
     * Creates a new instance of the class.
     *
     * @param context The context of the application.
     */
    public BarcodeScanner(@NonNull Context context)
    {
        // The application context is kept, so an Activity passed in is not retained by this object
        // or the static receiver map.
        mContext = context.getApplicationContext();
    }

    /**
     * Registers a scan listener with the specified configuration, to receive the scan results in the main thread.
     * The listener will be valid until it is unregistered, so a new registration is expected to be done for any
     * configuration change.
     *
     * @param configuration The scan configuration for which the listener will be triggered.
     * @param listener The listener to register.
     *
     * @return True if the operation is successful, false otherwise (for example when the service is not running).
     */
    public boolean registerScanListener(@NonNull ScanSettings configuration, @NonNull ScanListener listener)
    {
        return registerScanListener(configuration, listener, new Handler(Looper.getMainLooper()));
    }

    /**
     * Registers a scan listener with the specified configuration, to receive the scan results in the specified
     * handler's thread.
     * The listener will be valid until it is unregistered, so a new registration is expected to be done for any
     * configuration change.
     *
     * @param configuration The scan configuration for which the listener will be triggered.
     * @param listener The listener to register.
     * @param handler The handler to use to receive the scan results.
     *
     * @return True if the operation is successful, false otherwise (for example when the service is not running).
     */
    @SuppressWarnings("WeakerAccess")
    public boolean registerScanListener(@NonNull ScanSettings configuration, @NonNull ScanListener listener, @NonNull Handler handler)
    {
        return registerScanListener(configuration, listener, handler, new ComponentName(mContext, "*"));
    }

    /**
     * <p>Registers a scan listener with the specified configuration for the specified component, to receive the scan
     * results in the main thread.
     * The listener will be valid until it is unregistered, so a new registration is expected to be done for any
     * configuration or component change.</p>
     *
     * <strong>Examples</strong>
     * <ul>
     *     <li>'com.ralvenex.heynote/.MainActivity'</li>
     * </ul>
     *
     * @param configuration The scan configuration for which the listener will be triggered.
     * @param listener The listener to register.
     * @param component To get the component to target, use: ComponentName.unflattenFromString("some.component.format").
     *
     * @return True if the operation is successful, false otherwise (for example when the service is not running).
     */
    public boolean registerScanListener(@NonNull ScanSettings configuration, @NonNull ScanListener listener, @NonNull ComponentName component)
    {
        return registerScanListener(configuration, listener, new Handler(Looper.getMainLooper()), component);
    }

    /**
     * <p>Registers a scan listener with the specified configuration for the specified component, to receive the scan
     * results in the thread of the specified handler.
     * The listener will be valid until it is unregistered, so a new registration is expected to be done for any
     * configuration or component change.</p>
     *
     * <strong>Examples</strong>
     * <ul>
     *     <li>'com.ralvenex.heynote/.MainActivity'</li>
     * </ul>
     *
     * @param configuration The scan configuration for which the listener will be triggered.
     * @param listener The listener to register.
     * @param handler The handler to use to receive the scan results.
     * @param component To get the component to target, use: ComponentName.unflattenFromString("some.component.format").
     *
     * @return True if the operation is successful, false otherwise (for example when the service is not running).
     */
    @SuppressWarnings("WeakerAccess")
    public boolean registerScanListener(@NonNull ScanSettings configuration, @NonNull ScanListener listener, @NonNull Handler handler, @NonNull ComponentName component)
    {
        if(!isAvailable()) return false;
        // A listener can only be registered for a component of this application.
        String applicationPackageName = mContext.getPackageName();
        if(!component.getPackageName().equals(applicationPackageName)) return false;
        // If succeed, a scan listener is valid until it is unregistered by the client application.
        ScanResultReceiver scanResultReceiver = new ScanResultReceiver(handler, listener);
        Intent startServiceIntent = new Intent(ACTION_REGISTER_LISTENER);
        startServiceIntent.setPackage(PACKAGE_NAME);
        startServiceIntent.putExtra(EXTRA_SCAN_CONFIGURATION, configuration);
        startServiceIntent.putExtra(EXTRA_SCAN_RESULT_MESSENGER, scanResultReceiver.asMessenger());
        startServiceIntent.putExtra(EXTRA_COMPONENT_NAME, component);

        // Rejected before anything is sent when the component belongs to another package.
        ResolveInfo resolved = mContext.getPackageManager().resolveService(startServiceIntent, PackageManager.MATCH_SYSTEM_ONLY);
        // Only a system service is accepted.
        if( resolved == null)
            return false;
        boolean registered;
        try
        {
            registered = mContext.startService(startServiceIntent) != null;
        }
        catch(SecurityException e)
        {
            registered = false;
            Log.e(LOG_TAG, "Missing permission, cannot register the scan listener.");
        }
        if(registered)
        {
            // startService returns null when no service could be started, which counts as not
            // registered.
            REGISTERED_RECEIVERS.put(component, scanResultReceiver);
        }

        return registered;
    }

    /**
     * Unregisters the specified scan listener from its triggers.
     *
     * @param listener The listener to unregister. The method has no effect if the listener was not registered.
     * @return True if the listener was unregistered, false if the listener was not registered or the service is not
     * running.
     */
    public boolean unregisterScanListener(@NonNull ScanListener listener)
    {
        return unregisterScanListener(listener, new ComponentName(mContext, "*"));
    }

    /**
     * Unregisters the specified scan listener from its triggers.
     *
     * @param listener The listener to unregister. The method has no effect if the listener was not registered.
     * @param component The component of the activity that registered the specified listener.
     * @return True if the listener was unregistered, false if the listener was not registered or the service is not
     * running.
     */
    public boolean unregisterScanListener(@NonNull ScanListener listener, @NonNull ComponentName component)
    {
        ScanResultReceiver receiver = REGISTERED_RECEIVERS.get(component);
        if(receiver != null && listener != receiver.getScanListener())
        {
            receiver = null;
        }
        if(receiver == null) return false;
        Intent startServiceIntent = new Intent(ACTION_UNREGISTER_LISTENER);
        // Both the component key and the listener instance must match, compared by identity rather
        // than equals. Another listener on the same component gets false, and the registration
        // stays.
        startServiceIntent.setPackage(PACKAGE_NAME);
        startServiceIntent.putExtra(EXTRA_SCAN_RESULT_MESSENGER, receiver.asMessenger());
        startServiceIntent.putExtra(EXTRA_COMPONENT_NAME, component);

        ResolveInfo resolved = mContext.getPackageManager().resolveService(startServiceIntent, PackageManager.MATCH_SYSTEM_ONLY);
        // Only a system service is accepted.
        if( resolved == null)
            return false;
        boolean unregistered;
        try
        {
            unregistered = mContext.startService(startServiceIntent) != null;
        }
        catch(SecurityException e)
        {
            unregistered = false;
            Log.e(LOG_TAG, "Missing permission, cannot unregister the scan listener.");
        }
        if(unregistered)
        {
            REGISTERED_RECEIVERS.remove(component);
        }

        return unregistered;
    }

    /**
     * Starts a single trigger cycle.
     *
     * @param context The context of the application.
     */
    static public void trigger(@NonNull Context context)
    {
        Intent triggerIntent = new Intent();
        triggerIntent.setAction(ACTION_START_SCANNER_SERVICE);
        triggerIntent.setPackage(PACKAGE_NAME);

        context.startService(triggerIntent);
    }

    /**
     * Starts a single trigger cycle.
     */
    public void trigger()
    {
        trigger(mContext);
    }

    /**
     * Starts a scan with the specified configuration. This method will return immediately. The listener specified
     * will be called in the main thread with the result or error status.
     * @param configuration The scan configuration.
     * @param listener The scan listener.
     * @return True when the service was successfully started.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean scan(@NonNull ScanSettings configuration, @NonNull ScanListener listener)
    {
        return scan(configuration, listener, new Handler(Looper.getMainLooper()));
    }

    /**
     * Starts a scan with the specified configuration. This method will return immediately. The listener specified
     * will be called in the thread of the specified handler with the result or error status.
     * @param configuration The scan configuration.
     * @param listener The scan listener.
     * @param handler The handler to use to receive the scan results.
     * @return True when the service was successfully started.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean scan(@NonNull ScanSettings configuration, @NonNull ScanListener listener, @NonNull Handler handler)
    {
        if(!isAvailable()) return false;

        ScanResultReceiver resultReceiver = new ScanResultReceiver(handler, listener);

        final Intent startServiceIntent = new Intent(ACTION_START_SCAN);
        startServiceIntent.setPackage(PACKAGE_NAME);
        startServiceIntent.putExtra(EXTRA_SCAN_CONFIGURATION, configuration);
        startServiceIntent.putExtra(EXTRA_SCAN_RESULT_RECEIVER, resultReceiver);
        startServiceIntent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());

        ResolveInfo resolved = mContext.getPackageManager().resolveService(startServiceIntent, PackageManager.MATCH_SYSTEM_ONLY);
        // Only a system service is accepted.
        if( resolved == null)
            return false;
        try
        {
            return mContext.startService(startServiceIntent) != null;
        }
        catch(SecurityException e)
        {
            Log.e(LOG_TAG, "Missing permission, cannot start barcode scan.");
            return false;
        }
    }

    /**
     * Gets the ScanSettings from the specified scan intent.
     *
     * @param intent The intent.
     * @return The non-null ScanSettings if it was available in the intent, null if it was not available.
     */
    @Nullable
    /* package */ static ScanSettings getScanSettingsFromIntent(@NonNull Intent intent)
    {
        final Bundle extras = intent.getExtras();
        // The extras may be null OR may not contain the scan configuration.
        if(extras != null)
        {
            extras.setClassLoader(ScanSettings.class.getClassLoader());

            return extras.getParcelable(EXTRA_SCAN_CONFIGURATION, ScanSettings.class);
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the package name from the specified intent.
     *
     * @param intent The intent.
     * @return The package name, or null if it is not in the intent.
     */
    @Nullable
    static String getPackageNameFromIntent(@NonNull Intent intent)
    {
        return intent.getStringExtra(EXTRA_PACKAGE_NAME);
    }

    /**
     * Gets the package component class name from the specified intent.
     *
     * @param intent The intent.
     * @return The component class name, or null if it is not in the intent.
     */
    @Nullable
    /* package */ static String getComponentClassFromIntent(@NonNull Intent intent)
    {
        return intent.getStringExtra(EXTRA_COMPONENT_NAME);
    }

    /**
     * Gets the package component name from the specified intent.
     *
     * @param intent The intent.
     * @return The component name, or null if it is not in the intent.
     */
    @Nullable
    static ComponentName getComponentNameFromIntent(@NonNull Intent intent)
    {
        return intent.getParcelableExtra(EXTRA_COMPONENT_NAME, ComponentName.class);
    }

    /**
     * Gets the ResultReceiver from the specified scan intent.
     *
     * @param intent The intent.
     * @return The non-null ResultReceiver if it was available in the intent, null if it was not available.
     */
    @Nullable
    /* package */ static ResultReceiver getResultReceiverFromIntent(@NonNull Intent intent)
    {
        try
        {
            return intent.getParcelableExtra(EXTRA_SCAN_RESULT_RECEIVER, ResultReceiver.class);
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "Failed to get result receiver from intent.", ex);
            return null;
        }
    }

    /**
     * Get ResultReceiver from the specified configuration intent.
     *
     * @param intent The Intent from where we try to extract ResultReceiver.
     * @return The non null ResultReceiver if the intent contains a ResultReceiver, null otherwise.
     */
    static ResultReceiver getConfigurationResultReceiverFromIntent(@NonNull Intent intent)
    {
        try
        {
            return intent.getParcelableExtra(EXTRA_CONFIGURATION_RESULT_RECEIVER);
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "Failed to get result receiver from intent.", ex);
            return null;
        }
    }

    /**
     * Gets the Messenger from the specified scan intent.
     *
     * @param intent The intent.
     * @return The non-null Messenger if it was available in the intent, null if it was not available.
     */
    @Nullable
    /* package */ static Messenger getMessengerFromIntent(@NonNull Intent intent)
    {
        return intent.getParcelableExtra(EXTRA_SCAN_RESULT_MESSENGER, Messenger.class);
    }

    /**
     * Gets the Scan UUID from the specified scan intent.
     *
     * @param intent The intent.
     * @return The non-null UUID if it was available in the intent, null if it was not available.
     */
    @Nullable
    /* package */ static UUID getUuidFromIntent(@NonNull Intent intent)
    {
        final ParcelUuid scanUuid = intent.getParcelableExtra(EXTRA_SCAN_UUID, ParcelUuid.class);

        return scanUuid != null ? scanUuid.getUuid() : null;
    }

    /**
     * Cancels the specified scan if it is in progress.
     *
     * @param scanUuid The UUID of the scan to cancel.
     */
    public void cancelScan(@NonNull UUID scanUuid)
    {
        // UUID is not Parcelable, so it travels wrapped in a ParcelUuid.
        final Intent startServiceIntent = new Intent(ACTION_CANCEL_SCAN);
        startServiceIntent.setPackage(PACKAGE_NAME);
        startServiceIntent.putExtra(EXTRA_SCAN_UUID, new ParcelUuid(scanUuid));

        try
        {
            mContext.startService(startServiceIntent);
        }
        catch(SecurityException e)
        {
            Log.e(LOG_TAG, "Missing permission, cannot cancel barcode scan.");
        }
    }

    /**
     * Gets the list of supported configuration of barcode scanner hardware.
     *
     * @param configurationReceiver The receiver of the configurations.
     * @return True if the service is available and the request has been sent, false if the request failed.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean getConfiguration(@NonNull ConfigurationReceiver configurationReceiver)
    {
        return getConfiguration((String) null, configurationReceiver);
    }

    /**
     * <p>Gets the list of supported configuration of barcode scanner hardware for the specified component name.</p>
     *
     * @param componentName The component name.
     * @param configurationReceiver The receiver of the configurations.
     * @return True if the service is available and the request has been sent, false if the request failed.
     */
    @SuppressWarnings("unused")
    public boolean getConfiguration(@NonNull ComponentName componentName, @NonNull ConfigurationReceiver configurationReceiver)
    {
        return getConfiguration(componentName.getClassName(), configurationReceiver);
    }

    /**
     * <p>Gets the list of supported configuration of barcode scanner hardware for the specified component class name.</p>
     *
     * <p>If the class name is null, no component is sent with the request.</p>
     *
     * @param componentClassName The component name.
     * @param configurationReceiver The receiver of the configurations.
     * @return True if the service is available and the request has been sent, false if the request failed.
     */
    private boolean getConfiguration(@Nullable String componentClassName, @NonNull ConfigurationReceiver configurationReceiver)
    {
        if(!isAvailable()) return false;

        final Intent startServiceIntent = new Intent(ACTION_GET_CONFIGURATION);
        startServiceIntent.setPackage(PACKAGE_NAME);
        startServiceIntent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
        if(componentClassName != null)
        {
            startServiceIntent.putExtra(EXTRA_COMPONENT_NAME, componentClassName);
        }
        startServiceIntent.putExtra(EXTRA_CONFIGURATION_RESULT_RECEIVER, new ConfigurationResultReceiver(configurationReceiver));

        try
        {
            return mContext.startService(startServiceIntent) != null;
        }
        catch(SecurityException e)
        {
            Log.e(LOG_TAG, "Missing permission, cannot cancel barcode scan.");
            return false;
        }
    }

    /**
     * <p>Returns whether scanning is possible on this device.</p>
     *
     * @return True if a barcode scanner feature is present or the product is an SH2 or metaxy device, false otherwise.
     */
    public boolean isAvailable()
    {
        final boolean isPreHoneywellDevice = Build.PRODUCT.startsWith("SH2") || Build.PRODUCT.startsWith("metaxy");

        PackageManager pm = mContext.getPackageManager();
        boolean hardwareImplementationPresent = pm.hasSystemFeature(BARCODE_SCANNER_HARDWARE_FEATURE);
        boolean softwareImplementationPresent = pm.hasSystemFeature(BARCODE_SCANNER_SOFTWARE_FEATURE);

        return hardwareImplementationPresent
            || softwareImplementationPresent
            || isPreHoneywellDevice;
    }
}
