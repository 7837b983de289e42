package com.ralvenex.myco.barcodescanner;

import java.util.Map;

/**
 * Receives the scan configurations known to the barcode scanner service.
 */
public interface ConfigurationReceiver
{
    /**
     * @param configurations The scan settings by component name, empty if none is known.
     */
    void onConfigurationReceived(Map<String, ScanSettings> configurations);
}
