/*
 * Holds what is needed to answer one received USP message (a call setup, a confirmation or an IM)
 * and sends that answer. Each constructor records the destination address, the id of the answered
 * message and the prepared response. send builds a USD request to that address and hands the
 * response over together with a status callback. Each status code that comes back runs through
 * onUsdStatus, which passes selected ones, along with this object, to the message manager's
 * queueResponseDeliverStatus unless reporting has been switched off through
 * setReportDeliveryStatus.
 */
package com.ralvenex.messagemgr;

import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdDeliveryStatus;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usd.UsdStatusType;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspCallSetupResponse;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspConfirmationResponse;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.service.IUniteService;
import com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback;

/**
 * This class keeps information about responding to a received USP message.
 *
 */
class SendUspResponseData
{
	private final MessageMgrService mMessageMgr;
	private final long mRespondedMessageId;
	private final UspMessage mUspResponse;
	private final UniteAddress mDestAddress;
	/**
	 * Set only by the IM constructor when an option is given; otherwise it stays 0.
	 */
	private long mSelectedImOptionId;
	/**
	 * Starts as true, so statuses are forwarded until setReportDeliveryStatus(false) is called.
	 */
	private boolean mReportDeliveryStatus = true;
	private boolean mHasPendingNotification;
	
	/**
	 * Passed to the service in send; the status codes of each delivery status are handed one at a
	 * time to onUsdStatus.
	 */
	private final IUniteServiceDeliveryStatusCallback mStatusCallback = new IUniteServiceDeliveryStatusCallback.Stub()
	{
		@Override
		public void onStatus(UsdDeliveryStatus usdDeliveryStatus) throws RemoteException
		{
			try
			{
				for (UsdStatusCode statusCode : usdDeliveryStatus.getStatusCodesIterable())
				{
					onUsdStatus(statusCode);
				}
			}
			catch (Exception e)
			{
				Trace.exception(e, "Unhandled exception in USD status callback");
				// The loop sits inside the try, so an exception stops the remaining codes of that
				// status from being processed; only the message text goes back to the caller.
				throw new RemoteException(e.getMessage());
			}
		}
	};
	
	public SendUspResponseData(MessageMgrService aMessageMgr, UspCallSetup aCallSetup, UspCallSetupResponse aCallSetupResponse) throws InvalidResponseDataException
	{
		if (aMessageMgr == null){			throw new InvalidResponseDataException("aMessageMgr is required");		}
		if (aCallSetup == null || aCallSetupResponse == null){	throw new InvalidResponseDataException("Missing %s", "pagingConfirmationResponse");	}
		
		// A missing sender is only logged; construction still goes ahead with whatever
		// getOrigSender returns.
		if (!aCallSetup.hasOrigSender())
		{
			Trace.error("No dest address for %s", aCallSetupResponse.getMessageClassName());
		}

		mMessageMgr = aMessageMgr;
		mDestAddress = aCallSetup.getOrigSender();
		mRespondedMessageId = aCallSetup.getUniqueId();
		mUspResponse = aCallSetupResponse;
	}
	
	public SendUspResponseData(MessageMgrService aMessageMgr, UspConfirmation aConfirmation, UspConfirmationResponse aConfirmationResponse) throws InvalidResponseDataException
	{
		if (aMessageMgr == null){			throw new InvalidResponseDataException("aMessageMgr is required");		}
		if (aConfirmation == null || aConfirmationResponse == null){	throw new InvalidResponseDataException("Missing %s", "pagingConfirmationResponse");	}

		if (!aConfirmation.hasOrigSender())
		{
			Trace.error("No dest address for %s", aConfirmationResponse.getMessageClassName());
		}

		mMessageMgr = aMessageMgr;
		mDestAddress = aConfirmation.getOrigSender();
		mRespondedMessageId = aConfirmation.getUniqueId();
		mUspResponse = aConfirmationResponse;
	}
	
	public SendUspResponseData(MessageMgrService aMessageMgr, UspIm anIm, UspImOption anImOption, UspImResponse anImResponse) throws InvalidResponseDataException
	{
		if (aMessageMgr == null){			throw new InvalidResponseDataException("aMessageMgr is required");		}
		if (anIm == null || anImResponse == null){	throw new InvalidResponseDataException("Missing %s", "imResponse");	}

		// The destination is chosen in this order: the option's specific response address, then
		// the IM's original sender, else null with a warning. For example, an IM from sender A
		// answered with an option that names address B is sent to B.
		if (anImOption != null && anImOption.hasSpecificResponseAddress())
		{
			mDestAddress = anImOption.getSpecificResponseAddress();
		}
		else if (anIm.hasOrigSender())
		{
			mDestAddress = anIm.getOrigSender();
		}
		else
		{
			mDestAddress = null;
			Trace.warning("No dest address for %s", anImResponse.getMessageClassName());
		}

		mMessageMgr = aMessageMgr;
		mRespondedMessageId = anIm.getUniqueId();
		if (anImOption != null) mSelectedImOptionId = anImOption.getUniqueId();
		mUspResponse = anImResponse;
	}
	
	public long getRespondedMessageId(){	return mRespondedMessageId;		}
	public long getSelectedImOptionId(){	return mSelectedImOptionId;		}
	public String getResponseMessageClassName(){		return mUspResponse.getMessageClassName();		}
	
	public void setPendingNotification(boolean aValue){	mHasPendingNotification = aValue;	}
	public boolean hasPendingNotification(){			return mHasPendingNotification;		}
	
	public void send(IUniteService aUniteService) throws RemoteException
	{
		// A null service means there is no connection, and it is reported as a RemoteException so
		// that callers handle it like any failed remote call.
		if (aUniteService == null){		throw new RemoteException("not connected");		}
		
		UsdRequest usdRequest = aUniteService.generateUsdRequestTo(mDestAddress);
		usdRequest.setDeliveryStatusSupport(1);
		usdRequest.setDeliveryStatusSupport(4);
		
		aUniteService.sendUspMessage(usdRequest, mUspResponse, null, mStatusCallback);
	}
	
	void onUsdStatus(UsdStatusCode aUsdStatus) throws RemoteException
	{
		Trace.verbose("Received USD status %s (%d) for %s", UsdStatusType.toString(aUsdStatus.getType()), aUsdStatus.getValue(), mUspResponse.getMessageClassName());

		// While reporting is off, statuses are only logged and never queued.
		if(mReportDeliveryStatus == false){
			Trace.verbose("Response delivery status is set to %b. Will skip the received USD status.", mReportDeliveryStatus);
		} else if (1 == aUsdStatus.getType())
		{
			// For status type 1, a status is queued only when hasFailedIsDeleted is true; every
			// other status of this type is dropped.
			if (aUsdStatus.hasFailedIsDeleted())
			{
				mMessageMgr.queueResponseDeliverStatus(this, aUsdStatus);
			}
		}
		else if (aUsdStatus.isOk() || aUsdStatus.hasFailedIsDeleted())
		{
			// For any other type, a status is queued when it is ok or when hasFailedIsDeleted is
			// true.
			mMessageMgr.queueResponseDeliverStatus(this, aUsdStatus);
		}
	}
	
	/**
	 * Can still be changed after send; statuses that arrive after reporting is turned off are
	 * ignored.
	 */
	public void setReportDeliveryStatus(boolean report){
		mReportDeliveryStatus = report;
	}
	
	boolean getReportDeliveryStatus(){
		return this.mReportDeliveryStatus;
	}
}
