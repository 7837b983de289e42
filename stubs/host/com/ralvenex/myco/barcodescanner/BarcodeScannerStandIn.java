/*
 * Stand-in for the handset's barcode scanner service (com.ralvenex.myco.barcodescanner): scans the
 * barcode held in front of it (present()) when asked to scan, or for each registered listener when
 * triggered, succeeding when the scan settings accept its symbology; keeps the registered scan
 * settings and reports them when asked for the configuration.
 */
package com.ralvenex.myco.barcodescanner;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;

import com.ralvenex.myco.HandsetServices;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class BarcodeScannerStandIn {

    // Fail reason when no accepted barcode is in front of the scanner
    private static final int NO_BARCODE = 0;

    private static final Map<ComponentName, ScanSettings> SETTINGS = new HashMap<>();
    private static final Map<ComponentName, ScanResultReceiver.Responder> LISTENERS = new HashMap<>();
    private static ScanResult sInFront;

    private BarcodeScannerStandIn() { }

    /** Holds a barcode in front of the scanner; null takes it away. */
    public static void present(Symbology symbology, String data) {
        sInFront = data == null ? null : new ScanResult(symbology,
                Collections.singletonList(data.getBytes(StandardCharsets.UTF_8)), data);
    }

    public static void install(Application app) {
        SETTINGS.clear();
        LISTENERS.clear();
        sInFront = null;
        ServiceInfo service = new ServiceInfo();
        service.packageName = BarcodeScanner.PACKAGE_NAME;
        service.name = BarcodeScanner.PACKAGE_NAME + ".BarcodeScannerService";
        service.applicationInfo = HandsetServices.installPackage(app, BarcodeScanner.PACKAGE_NAME);
        IntentFilter actions = new IntentFilter();
        for (String action : new String[]{BarcodeScanner.ACTION_START_SCAN, BarcodeScanner.ACTION_REGISTER_LISTENER,
                BarcodeScanner.ACTION_UNREGISTER_LISTENER, BarcodeScanner.ACTION_CANCEL_SCAN,
                BarcodeScanner.ACTION_GET_CONFIGURATION, BarcodeScanner.ACTION_START_SCANNER_SERVICE}) {
            actions.addAction(action);
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(service.packageName, service.name), actions);
        HandsetServices.onStart(BarcodeScanner.PACKAGE_NAME, BarcodeScannerStandIn::onStartCommand);
    }

    private static void onStartCommand(Intent intent) {
        switch (String.valueOf(intent.getAction())) {
            case BarcodeScanner.ACTION_START_SCAN:
                scan(BarcodeScanner.getScanSettingsFromIntent(intent), ScanResultReceiver.Responder.fromIntent(intent));
                break;
            case BarcodeScanner.ACTION_REGISTER_LISTENER:
                ComponentName component = BarcodeScanner.getComponentNameFromIntent(intent);
                SETTINGS.put(component, BarcodeScanner.getScanSettingsFromIntent(intent));
                LISTENERS.put(component, ScanResultReceiver.Responder.fromIntent(intent));
                break;
            case BarcodeScanner.ACTION_UNREGISTER_LISTENER:
                SETTINGS.remove(BarcodeScanner.getComponentNameFromIntent(intent));
                LISTENERS.remove(BarcodeScanner.getComponentNameFromIntent(intent));
                break;
            case BarcodeScanner.ACTION_START_SCANNER_SERVICE:
                LISTENERS.forEach((c, responder) -> scan(SETTINGS.get(c), responder));
                break;
            case BarcodeScanner.ACTION_GET_CONFIGURATION:
                ConfigurationResultReceiver.Responder responder = ConfigurationResultReceiver.Responder.fromIntent(intent);
                Map<String, ScanSettings> known = new HashMap<>();
                SETTINGS.forEach((c, settings) -> {
                    if (c.getPackageName().equals(responder.getPackageName())
                            && (responder.getComponentName() == null || c.equals(responder.getComponentName()))) {
                        known.put(c.flattenToString(), settings);
                    }
                });
                responder.matchingConfigurations(known);
                break;
            // A scan ends as soon as it starts here, so there is never one to cancel
        }
    }

    private static void scan(ScanSettings settings, ScanResultReceiver.Responder responder) {
        UUID scan = UUID.randomUUID();
        responder.onScanStart(scan);
        if (sInFront != null && settings.getSymbologies().contains(sInFront.getSymbology())) {
            responder.onScanSuccess(sInFront);
        } else {
            responder.onScanFail(NO_BARCODE);
        }
        responder.onScanStop(scan);
    }
}
