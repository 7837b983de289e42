package com.ralvenex.myco.barcodescanner;

import java.util.UUID;

/**
 * Receives the progress and the result of a scan.
 */
public interface ScanListener
{
    void onScanStart(UUID scanRequestId);

    void onScanStop(UUID scanRequestId);

    void onScanSuccess(ScanResult scanResult);

    /**
     * @param reason A fail reason from 0 to 3.
     */
    void onScanFail(int reason);
}
