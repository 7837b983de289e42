package com.ralvenex.myco.barcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * This class extends the Android {@link ResultReceiver} and provide ways to
 * deliver data in a {@link ResultReceiver} or {@link Messenger}.
 *
 * @hide
 */
class ScanResultReceiver extends ResultReceiver
{
    /** Result code: scan start **/
    private static final int SCAN_START = 0;

    /** Result code: scan success **/
    private static final int SCAN_SUCCESS = 1;

    /** Result code: scan fail **/
    private static final int SCAN_FAIL = 2;

    /** Result code: scan stop **/
    private static final int SCAN_STOP = 3;

    /** Bundle key for passing scan result. **/
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    /** Bundle key for passing scan fail reason. **/
    private static final String EXTRA_SCAN_FAIL_REASON = "SCAN_FAIL_REASON";

    /** Bundle key for passing scan uuid. **/
    private static final String EXTRA_SCAN_REQUEST_UUID = "SCAN_REQUEST_ID";


    /**
     * The superclass gets this same handler, and asMessenger() reuses its looper, so the listener
     * runs on one thread for both delivery paths.
     */
    private final Handler mHandler;
    private final ScanListener mScanListener;
    /**
     * Created on the first asMessenger() call and then reused, so every caller gets the same
     * Messenger.
     */
    private Messenger mMessenger = null;

    /**
     * Registers a scan listener to receive responses back from the client.
     *
     * <p>The supplied scan listener will be invoked on the handler's thread,
     * so any operation on the UI must be executed on the UI thread.</p>
     *
     * @param handler The thread to invoke the scan listener on.
     * @param scanListener The listener that receives the results.
     */
    ScanResultReceiver(Handler handler, ScanListener scanListener)
    {
        // ResultReceiver calls onReceiveResult() on this handler's thread.
        super(handler);

        mHandler = handler;
        mScanListener = scanListener;
    }

    /**
     * Wraps this receiver in a Messenger. Each incoming Message goes to onReceiveResult() with
     * msg.what as the result code and msg.getData() as the bundle, which is the layout
     * Responder.sendResult() produces.
     */
    Messenger asMessenger()
    {
        if (mMessenger == null) {
            mMessenger = new Messenger(
                new Handler(mHandler.getLooper(),
                            (msg) -> {
                                this.onReceiveResult(msg.what, msg.getData());
                                // Returning true marks the message as handled, so the Handler's
                                // own handleMessage() is not called.
                                return true;
                            }));
        }

        return mMessenger;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Exceptions from the listener or from a malformed bundle, including a null bundle, are
        // logged here and do not escape into the handler's looper.
        try {
            switch (resultCode) {
            case SCAN_START:
                tryDeliverScanStartStop(resultData,
                                        mScanListener::onScanStart);
                break;
            case SCAN_STOP:
                tryDeliverScanStartStop(resultData,
                                        mScanListener::onScanStop);
                break;
            case SCAN_SUCCESS:
                tryDeliverScanSuccessful(resultData);
                break;
            case SCAN_FAIL:
                deliverScanFail(resultData);
                break;
            default:
                Log.w("BarcodeScanner", "Unknown result code: " + resultCode);
            }
        } catch (Exception e) {
            Log.e("BarcodeScanner", "Uncaught exception in handler.", e);
        }
    }

    /**
     * Gets the ScanListener that this ScanResultReceiver was created with.
     *
     * @return the scan listener.
     */
    ScanListener getScanListener()
    {
        return mScanListener;
    }

    /**
     * Start and stop results carry only the request UUID, so both use this path. If the UUID is
     * missing, it is logged and the listener is not called.
     */
    private void tryDeliverScanStartStop(Bundle bundle,
                                         Consumer<UUID> consumer)
    {
        // Bundles from another process are unparcelled lazily, so the class loader must be set
        // before getParcelable() can create the value.
        bundle.setClassLoader(ParcelUuid.class.getClassLoader());
        ParcelUuid pu = bundle.getParcelable(EXTRA_SCAN_REQUEST_UUID);
        if (pu != null) {
            consumer.accept(pu.getUuid());
        } else {
            Log.w("BarcodeScanner", "No scan UUID present in result. Did not expect that.");
        }
    }

    private void tryDeliverScanSuccessful(Bundle resultData)
    {
        // ScanResult is this package's own Parcelable, so it needs its class loader set before
        // reading.
        resultData.setClassLoader(ScanResult.class.getClassLoader());
        ScanResult scanResult = resultData.getParcelable(EXTRA_SCAN_RESULT);
        if (scanResult != null) {
            mScanListener.onScanSuccess(scanResult);
        } else {
            // A success code without a result reaches the listener as a failure with reason 0.
            Log.w("BarcodeScanner", "No result, scan failed.");
            mScanListener.onScanFail(0);
        }
    }

    private void deliverScanFail(Bundle resultData)
    {
        // A missing key also gives 0, so the listener only ever sees reasons 0 to 3.
        int reason = resultData.getInt(EXTRA_SCAN_FAIL_REASON, 0);
        // Reasons outside the known range fall back to 0
        if (reason < 0
            || reason > 3) {
            reason = 0;
        }

        mScanListener.onScanFail(reason);
    }

    /**
     * Non-public class for responding to client applications. Can be used either
     * with a {@link ResultReceiver} or a {@link Messenger}.
     *
     */
    static final class Responder
    {
        /**
         * Exactly one of these is non-null, because each constructor sets one and clears the
         * other.
         */
        private final ResultReceiver mResultReceiver;
        private final Messenger      mMessenger;

        /**
         * Constructs a Responder appropriate for the passed intent. Will return a
         * ResultReceiver-based responder for a start scan intent, a Messenger-based
         * responder for a register listener intent, or null if the intent has
         * another action or does not carry the matching receiver or messenger.
         *
         * @param intent the intent to respond to.
         * @return A newly constructed responder matching the intent, or null.
         */
        static Responder fromIntent(Intent intent)
        {
            // A null action matches neither branch, so the method returns null.
            Responder responder = null;
            final String action = intent.getAction();
            if ("com.ralvenex.myco.barcodescanner.ACTION_START_SCAN".equals(action)) {
                final ResultReceiver resultReceiver = BarcodeScanner.getResultReceiverFromIntent(intent);
                if (resultReceiver != null) {
                    responder = new Responder(resultReceiver);
                }
            } else if ("com.ralvenex.myco.barcodescanner.ACTION_REGISTER_LISTENER".equals(action)) {
                final Messenger messenger = BarcodeScanner.getMessengerFromIntent(intent);
                if (messenger != null) {
                    responder = new Responder(messenger);
                }
            }

            return responder;
        }

        Responder(final ResultReceiver receiver)
        {
            mResultReceiver = receiver;
            mMessenger = null;
        }

        Responder(final Messenger messenger)
        {
            mResultReceiver = null;
            mMessenger = messenger;
        }

        /**
         * Null for a ResultReceiver-based responder.
         */
        Messenger getMessenger()
        {
            return mMessenger;
        }

        /**
         * Non-public. Generate a scan start result.
         */
        public void onScanStart(UUID scanRequestId)
        {
            final Bundle scanStartedBundle = new Bundle();
            final ParcelUuid parcelUuid = new ParcelUuid(scanRequestId);
            scanStartedBundle.putParcelable(EXTRA_SCAN_REQUEST_UUID,
                                            parcelUuid);
            sendResult(SCAN_START, scanStartedBundle);
        }

        /**
         * Non-public. Generate an scan-successful result.
         */
        public void onScanSuccess(ScanResult scanResult)
        {
            final Bundle scanSuccessfulBundle = new Bundle();
            scanSuccessfulBundle.putParcelable(EXTRA_SCAN_RESULT,
                                               scanResult);
            sendResult(SCAN_SUCCESS, scanSuccessfulBundle);
        }

        /**
         * Non-public. Generate a scan fail result.
         *
         * @param reason the fail reason.
         */
        public void onScanFail(final int reason)
        {
            final Bundle scanFailedBundle = new Bundle();
            scanFailedBundle.putInt(EXTRA_SCAN_FAIL_REASON, reason);
            sendResult(SCAN_FAIL, scanFailedBundle);
        }

        /**
         * Non-public. Generate a scan stopped result.
         */
        public void onScanStop(UUID scanRequestId)
        {
            final Bundle scanStoppedBundle = new Bundle();
            final ParcelUuid parcelUuid = new ParcelUuid(scanRequestId);
            scanStoppedBundle.putParcelable(EXTRA_SCAN_REQUEST_UUID,
                                            parcelUuid);
            sendResult(SCAN_STOP, scanStoppedBundle);
        }

        /**
         * Result codes and bundle keys must match what onReceiveResult() reads; both sides use the
         * constants of the enclosing class.
         */
        private void sendResult(int resultCode, Bundle resultData)
        {
            if (mResultReceiver != null) {
                mResultReceiver.send(resultCode, resultData);
            } else if (mMessenger != null) {
                // The result code travels in Message.what, which asMessenger() reads back as the
                // result code.
                final Message msg = Message.obtain(null, resultCode);
                msg.setData(resultData);
                try {
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    // If the receiving process has died, only this result is lost; the exception
                    // is logged and not rethrown.
                    Log.e("BarcodeScanner", "Cannot deliver result, remote side no longer exist.");
                }
            }
        }
    }
}
