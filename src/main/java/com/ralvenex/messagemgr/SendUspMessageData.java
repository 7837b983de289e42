/*
 * Carries one outgoing paging through its delivery. obtain records the receiver, the message, a
 * default delivery requirement, the statistics sink and an optional client callback that is
 * watched for binder death. send builds the USD request once and gives it to the unite service
 * together with the message; status codes coming back on the binder callback are queued to the
 * MessageMgrService kept in a static field. reportStatus and reportUniqueId forward results to the
 * client, and recycle drops references and the death link.
 */
package com.ralvenex.messagemgr;

import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.usd.UsdDeliveryRequirement;
import com.ralvenex.unitecommon.elements.usd.UsdDeliveryStatus;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.IUniteService;
import com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback;

final class SendUspMessageData implements IBinder.DeathRecipient {

    private UspPaging mOutgoingMessage;
    private IMessageMgrDeliveryStatusCallback mClientCallback;
    private UsdDeliveryRequirement mDeliveryRequirement;
    private String mReceiver;
    private UsdRequest mUsdRequest;
    private PersistentStatistics mPersistentStatistics;
    /**
     * Set by initRetryCount and consumed by decreaseRetryCount, which treats a negative value as
     * exhausted.
     */
    private int mRetryCount;

    /**
     * Shared by all instances; each obtain call replaces it with the service passed in.
     */
    private static MessageMgrService sMessageMgr;

    private final IUniteServiceDeliveryStatusCallback mStatusCallback = new IUniteServiceDeliveryStatusCallback.Stub() {

        @Override
        public void onStatus(UsdDeliveryStatus status) throws RemoteException {
            try {
                // Every status code in one delivery status is queued separately and in iteration
                // order.
                for (UsdStatusCode statusCode : status.getStatusCodesIterable()) {
                    onUsdStatus(statusCode);
                }
            } catch (Exception e) {
                Trace.exception(e, "Unhandled exception in USD status callback");
                // Any failure while queuing is logged and then surfaced to the remote caller as a
                // RemoteException.
                throw new RemoteException(e.getMessage());
            }
        }
    };



    private SendUspMessageData() {}

    /**
     * Runs when the client's process dies; clearing the callback makes later reports log and skip
     * instead of calling a dead binder.
     */
    @Override
    public synchronized void binderDied() {
        mClientCallback = null; // client disconnected
    }

    public static SendUspMessageData obtain(MessageMgrService service, String receiver,
            UspPaging outgoingMessage, IMessageMgrDeliveryStatusCallback clientCallback) {

        if (sMessageMgr != service) {
            sMessageMgr = service;
        }
        SendUspMessageData data = new SendUspMessageData();
        data.mReceiver = receiver;
        data.mOutgoingMessage = outgoingMessage;
        if (clientCallback != null) {
            try {
                // If linking fails, the client is already gone, so the callback is dropped and the
                // object behaves as if no client were given.
                clientCallback.asBinder().linkToDeath(data, 0);
            } catch (RemoteException ignore) {
                // caller disconnected while or even before we got called
                clientCallback = null;
            }
        }
        data.mClientCallback = clientCallback;
        data.mDeliveryRequirement = UsdDeliveryRequirement.createDefault();
        data.mPersistentStatistics = service.getConfiguration().getPersistentStatistics();

        return data;
    }

    /**
     * Unlinks the death recipient before dropping the callback, so binderDied is no longer called
     * for this object.
     */
    public synchronized void recycle() {
        mUsdRequest = null;
        mOutgoingMessage = null;
        if (mClientCallback != null) {
            mClientCallback.asBinder().unlinkToDeath(this, 0);
        }
        mClientCallback = null;
        mDeliveryRequirement = null;
    }

    public int getClientId() {
        return mOutgoingMessage.getUspId();
    }

    public UsdDeliveryRequirement getDeliveryRequirement() {
        return mDeliveryRequirement;
    }

    public UspPaging getOutgoingMessage() {
        return mOutgoingMessage;
    }

    public void send(IUniteService uniteService) throws RemoteException {

        if (uniteService == null) {
            throw new RemoteException("not connected");
        }
        // The request is built only on the first send and reused on later sends of the same
        // object, so the receiver and delivery requirement are fixed by then.
        if (mUsdRequest == null) {
            mUsdRequest = uniteService.generateUsdRequestFor(mReceiver);
            mUsdRequest.setDeliveryRequirement(mDeliveryRequirement);
            mUsdRequest.setDeliveryStatusSupport(1);
            mUsdRequest.setDeliveryStatusSupport(4);
        }
        uniteService.sendUspMessage(mUsdRequest, mOutgoingMessage, null,
                mStatusCallback);
    }

    /**
     * Statistics are counted only for messages with a counterpart and before the client check, so
     * they are recorded even when no client listens: DELIVERED counts an ack, and any other
     * status, such as FAILED, counts a failure.
     */
    public synchronized void reportStatus(int status) {

        if (mOutgoingMessage.hasCounterpart()) {
            if (MessageMgrDeliveryStatus.DELIVERED == status) {
                mPersistentStatistics.incrementCounter(PersistentStatistics.SEND_CONVERSATION_ACK_COUNT);
            } else {
                mPersistentStatistics.incrementCounter(PersistentStatistics.SEND_CONVERSATION_FAILURE_COUNT);
            }
        }

        if (mClientCallback == null) {
            Trace.error("Failed to report delivery status %d - no client", status);
            return;
        }
        try {
            mClientCallback.onDeliveryStatus(status, mOutgoingMessage.getUspId());
        } catch (RemoteException e) {
            Trace.error("Failed to report delivery status %d", status);
        }
    }

    public synchronized void reportUniqueId(long uniqueId) {

        if (mClientCallback == null) {
            Trace.verbose("Will not report unique id - no client");
            return;
        }
        try {
            mClientCallback.onUniqueIdAssigned(uniqueId);
        } catch (RemoteException e) {
            Trace.warning("Failed to report unique id: %s", e.getMessage());
        }
    }

    void onUsdStatus(UsdStatusCode statusCode) throws RemoteException {
        // Reads the shared field once into a local variable so the null check and the call use the
        // same service.
        MessageMgrService messageMgr = sMessageMgr;
        if (messageMgr == null) {
            throw new RemoteException("disconnected");
        }
        messageMgr.queueUsdStatus(this, statusCode);
    }

    public void initRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    /**
     * Decrease the retry counter.
     * @return True when retry shall not be made anymore.
     */
    public boolean decreaseRetryCount() {
        // Example: a count of 2 becomes 1 and returns false; the next call goes 1 to 0 and then to
        // -1, returning true. A count of 0 is left unchanged and returns false.
        if (mRetryCount > 0) {
            mRetryCount--;
            if (mRetryCount == 0) {
                mRetryCount--;
            }
        }
        return mRetryCount < 0;
    }

    /**
     * Sets the count to zero, so later decreaseRetryCount calls leave it at zero and return false.
     */
    public void stopRetrying() {
        mRetryCount = 0;
    }

}
