/*
 * Listens for the system user-present broadcast and forwards it to one registered callback as a
 * bit-flag state value. init builds the filter through onCreateIntentFilter and registers an
 * anonymous receiver that passes each intent's action to onProcessIntent, which fires the
 * callback. destroy unregisters that receiver and drops the callback. Subclasses can widen both
 * the filter and the handling through the two protected hooks; the base class fires only
 * USER_PRESENT.
 */
package com.ralvenex.messagingview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralvenex.application.Trace;

public class LockScreenStateNotifier
{

	private LockScreenStateNotifierCallback mCallback;

	/**
	 * The flags are distinct powers of two, so they can be OR-ed into one state value; the code
	 * here only ever passes USER_PRESENT on its own.
	 */
	public static final int USER_PRESENT = 0x01;
	public static final int IS_KEYGUARD_VISIBLE = 0x02;
	public static final int IS_BOUNCER_VISIBLE = 0x04;
	public static final int IS_EMERGENCY_STARTED = 0x08;

	private BroadcastReceiver mBroadcastReceiver;

	public interface LockScreenStateNotifierCallback
	{
		void onLockScreenStateUpdated(int oState);
	}

	public LockScreenStateNotifier()
	{
		super();
	}

	public void registerCallback(LockScreenStateNotifierCallback callback)
	{
		mCallback = callback;
	}

	protected void fireCallback(int oState)
	{
		// The field is read once into a local so the null check and the call use the same
		// reference, even if destroy clears the field in between.
		LockScreenStateNotifierCallback callback = mCallback;
		if (callback != null)
		{
			callback.onLockScreenStateUpdated(oState);
		}
	}

	public void init(Context context)
	{
		// Create the intent filter...
		IntentFilter oIntentFilter = onCreateIntentFilter();

		// Create the broadcast receiver...
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Any exception from processing is traced here so that it does not propagate out
				// of onReceive.
				try
				{
					onProcessIntent(intent.getAction(), intent);
				}
				catch (Exception e)
				{
					Trace.exception(e, "Unhandled exception while intent processed.");
				}
			}
		};
		// From Android O the overload that takes flags is used and the receiver is marked
		// exported; older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			context.registerReceiver(mBroadcastReceiver, oIntentFilter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			context.registerReceiver(mBroadcastReceiver, oIntentFilter);
		}
	}

	public void destroy(Context context)
	{
		// A second destroy, or a destroy without init, skips unregistering because the receiver
		// field is null.
		if (mBroadcastReceiver != null)
		{
			context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		mCallback = null;
	}

	protected boolean onProcessIntent(String oAction, Intent intent)
	{
		boolean oHandled = false;

		// Returns true only for the user-present action, so an overriding subclass can call super
		// and handle the intent itself when the result is false.
		if (Intent.ACTION_USER_PRESENT.equals(oAction) == true)
		{
			fireCallback(USER_PRESENT);
			oHandled = true;
		}

		return oHandled;
	}

	protected IntentFilter onCreateIntentFilter()
	{
		IntentFilter oIntentFilter = new IntentFilter();
		oIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		return oIntentFilter;
	}
}
