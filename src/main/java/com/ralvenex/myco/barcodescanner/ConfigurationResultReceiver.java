/*
 * Carries a map of scan settings, keyed by component name, from a responder back to the requester
 * through a ResultReceiver. The responder side builds a Responder from a get-configuration intent,
 * then flattens the map into a Bundle of indexed "COMPONENT.i" and "SETTINGS.i" pairs and sends
 * the pair count as the result code. On the requesting side, onReceiveResult reads that count,
 * rebuilds the map with loadSettings and hands it to the ConfigurationReceiver on the main thread.
 * Both sides rely on the same key prefixes and on indices running from zero.
 */
package com.ralvenex.myco.barcodescanner;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/* package */ class ConfigurationResultReceiver extends ResultReceiver
{
    private final ConfigurationReceiver mConfigurationReceiver;

    /**
     * A key is a prefix plus an index, so entry 2 is stored under "COMPONENT.2" and "SETTINGS.2".
     */
    private static final String EXTRA_COMPONENT_PREFIX = "COMPONENT.";
    private static final String EXTRA_SETTINGS_PREFIX = "SETTINGS.";

    /**
     * Constructor that uses the main thread handler to dispatch the settings to the receiver.
     *
     * @param configurationReceiver The receiver of the configurations.
     */
    ConfigurationResultReceiver(@NonNull ConfigurationReceiver configurationReceiver)
    {
        //noinspection AndroidLintHandlerLeak
        super(new Handler(Looper.getMainLooper()));
        mConfigurationReceiver = configurationReceiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        try
        {
            // The result code is the number of entries, so a code of zero or below gives an empty
            // map and the bundle is not read.
            if(resultCode > 0)
            {
                mConfigurationReceiver.onConfigurationReceived(loadSettings(resultCode, resultData));
            }
            else
            {
                mConfigurationReceiver.onConfigurationReceived(Collections.emptyMap());
            }
        }
        catch (Exception ex)
        {
            // Exceptions from loading or from the callback are logged and not rethrown, so a
            // failed load means the receiver is never called.
            Log.e(BarcodeScanner.LOG_TAG, "Uncaught exception in handler.", ex);
        }
    }

    private Map<String, ScanSettings> loadSettings(int size, Bundle resultData)
    {
        Map<String, ScanSettings> settings = new HashMap<>();

        // Without this class loader, the ScanSettings parcelables in the bundle could not be
        // unmarshalled.
        resultData.setClassLoader(ScanSettings.class.getClassLoader());
        for(int i = 0; i < size; i++)
        {
            String componentName = resultData.getString(EXTRA_COMPONENT_PREFIX + i);
            ScanSettings scanSettings;

            // Before TIRAMISU the untyped getter is used to read the settings.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                scanSettings = resultData.getParcelable(EXTRA_SETTINGS_PREFIX + i, ScanSettings.class);
            }
            else
            {
                scanSettings = resultData.getParcelable(EXTRA_SETTINGS_PREFIX + i);
            }

            // An index that lacks either key is skipped, so the map can hold fewer than size
            // entries. If two indices carry the same component name, the later one replaces the
            // earlier.
            if(componentName != null && scanSettings != null)
            {
                settings.put(componentName, scanSettings);
            }
        }

        // Callers get a read-only view of the map.
        return Collections.unmodifiableMap(settings);
    }

    /* package */ static final class Responder
    {
        private final ResultReceiver mResultReceiver;
        private final String mPackageName;
        private final String mClassName;

        private Responder(@NonNull ResultReceiver resultReceiver, @NonNull String packageName, @Nullable String className)
        {
            mResultReceiver = resultReceiver;
            mPackageName = packageName;
            mClassName = className;
        }

        @Nullable
        /* package */ static Responder fromIntent(@NonNull Intent intent)
        {
            // Returns null unless the action is ACTION_GET_CONFIGURATION and both the result
            // receiver and the package name are present. The class name is optional.
            final String action = intent.getAction();
            if(BarcodeScanner.ACTION_GET_CONFIGURATION.equals(action))
            {
                ResultReceiver resultReceiver = BarcodeScanner.getConfigurationResultReceiverFromIntent(intent);
                String packageName = BarcodeScanner.getPackageNameFromIntent(intent);

                if(resultReceiver != null && packageName != null)
                {
                    return new Responder(resultReceiver, packageName, BarcodeScanner.getComponentClassFromIntent(intent));
                }
            }

            return null;
        }

        @Nullable
        /* package */ ComponentName getComponentName()
        {
            final ComponentName componentName;
            // With no class name there is no component. A class name starting with "." is resolved
            // against the package, so "com.example" and ".Main" give "com.example.Main".
            if(mClassName != null)
            {
                componentName = ComponentName.createRelative(mPackageName, mClassName);
            }
            else
            {
                componentName = null;
            }
            return componentName;
        }

        /* package */ String getPackageName()
        {
            return mPackageName;
        }

        /**
         * Notifies the sender that there are no known configuration for the target class name.
         */
        /* package */ void noMatchingConfiguration()
        {
            matchingConfigurations(Collections.emptyMap());
        }

        /**
         * Notifies the sender of the list of available configurations for the target class name.
         *
         * @param settings The map of settings by component name.
         */
        /* package */ void matchingConfigurations(@NonNull Map<String, ScanSettings> settings)
        {
            final Bundle resultBundle = new Bundle();
            // The lambda cannot reassign a local int, so the counter hands each pair the next
            // index from 0. Its final value is the count sent as the result code: two entries get
            // indices 0 and 1 and are sent with code 2.
            AtomicInteger counter = new AtomicInteger(0);

            settings.forEach((componentName, scanSettings) -> {
                int index = counter.getAndIncrement();
                resultBundle.putString(EXTRA_COMPONENT_PREFIX + index, componentName);
                resultBundle.putParcelable(EXTRA_SETTINGS_PREFIX + index, scanSettings);
            });

            // An empty bundle is sent if there are no known settings.
            mResultReceiver.send(counter.get(), resultBundle);
        }
    }
}
