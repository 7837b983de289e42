/*
 * Carries the pagings whose read status is being changed, together with an optional client
 * callback that is told when the change is done. Instances come from obtain and go back through
 * recycle into a static singly linked free list, capped at MAX_POOL_SIZE and guarded by
 * S_POOL_SYNC. While an instance holds a callback, it is registered as that binder's death
 * recipient, so binderDied drops the callback and later reports are logged instead of sent.
 */
package com.ralvenex.messagemgr;

import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

final class UpdateUspMessageStatusData implements IBinder.DeathRecipient
{
	/**
	 * Once 50 instances are pooled, recycle leaves further instances unlinked so they are simply
	 * dropped.
	 */
	static final int MAX_POOL_SIZE = 50;
	private final static Object S_POOL_SYNC = new Object();
	private static UpdateUspMessageStatusData sPool;
	private static int sPoolSize = 0;

	private UpdateUspMessageStatusData mNext;
	private List<UspPaging> mUspPagings;
	private IMessageMgrChangeReadStatusCallback mClientCallback;

	private UpdateUspMessageStatusData(){		}
	
	@Override
	public synchronized void binderDied()
	{
		mClientCallback = null;
	}

	public static UpdateUspMessageStatusData obtain(final List<UspPaging> someUspPagings, IMessageMgrChangeReadStatusCallback aCallback)
	{
		synchronized(S_POOL_SYNC)
		{
			if (sPool != null)
			{
				UpdateUspMessageStatusData ret = sPool;
				// Takes the head off the free list and detaches it before filling it.
				sPool = ret.mNext;
				ret.mNext = null;
				sPoolSize--;
				fillData(ret, aCallback, someUspPagings);
				return ret;
			}
		}
		
		UpdateUspMessageStatusData ret = new UpdateUspMessageStatusData();
		fillData(ret, aCallback, someUspPagings);
		return ret;
	}
	
	private static void fillData(UpdateUspMessageStatusData aData, IMessageMgrChangeReadStatusCallback aCallback, final List<UspPaging> someUspPagings)
	{
		aData.mUspPagings = someUspPagings;

		if (aCallback != null)
		{
			try
			{
				aCallback.asBinder().linkToDeath(aData, 0);
			}
			catch (RemoteException e)
			{
				// If linkToDeath fails, the instance is kept without a callback.
				aCallback = null;
			}
		}
		aData.mClientCallback = aCallback;
	}

	public synchronized void recycle()
	{
		mUspPagings = null;
		// Unlinking before the callback is cleared stops the old client's death from wiping the
		// callback of a reused instance.
		if (mClientCallback != null)
		{
			mClientCallback.asBinder().unlinkToDeath(this, 0);
		}
		mClientCallback = null;

		synchronized(S_POOL_SYNC)
		{
			// After recycle the instance may be handed out again by obtain, so callers must not
			// keep using it.
			if (sPoolSize < MAX_POOL_SIZE)
			{
				mNext = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	
	public synchronized void reportReadStatusChanged()
	{
		if (mClientCallback == null)
		{
			Trace.error("Failed to report update of read status - no client");
			return;
		}
			
		try
		{
			mClientCallback.onChangeReadStatus();
		}
		catch (RemoteException e)
		{
			Trace.error("Failed to report update of read status");
		}
	}
	
	public List<UspPaging> getUspPagings(){		return mUspPagings;	}

	IMessageMgrChangeReadStatusCallback getClientCallback(){	return mClientCallback;	}

	static int getPoolSize()
	{
		synchronized (S_POOL_SYNC)
		{
			return sPoolSize;
		}
	}
	
	static UpdateUspMessageStatusData getPool()
	{
		synchronized(S_POOL_SYNC){		return sPool;	}
	}
	
	UpdateUspMessageStatusData getNext()
	{
		synchronized(S_POOL_SYNC){		return mNext;	}
	}
}
