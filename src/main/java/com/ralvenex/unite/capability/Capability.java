package com.ralvenex.unite.capability;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.unite.dm.DeviceCapabilityObject;
import com.ralvenex.unite.utilities.MyLog;

/**
 * Base class for all the capabilities, it has the global interface.
 */
public abstract class Capability
{
	private static final String TAG = Capability.class.getSimpleName();

	// Intent actions and extras used by the capabilities
	public static final String SHUTDOWN = "com.ralvenex.unite.capability.intent.action.SHUTDOWN";

	/**
	 * REQUEST carries no extras; any receiver registered for the action gets it.
	 */
	public static final String REQUEST = "com.ralvenex.unite.capability.intent.action.REQUEST";

	public static final String STATUS = "com.ralvenex.unite.capability.intent.action.STATUS";
	/**
	 * Extra names for a STATUS broadcast. STATUS_EXTRA_TYPE is written by sendStatus, but
	 * extractCapabilityFromIntent does not read it.
	 */
	public static final String STATUS_EXTRA_NAME = "name";
	public static final String STATUS_EXTRA_TYPE = "type";
	public static final String STATUS_EXTRA_URI = "uri";
	public static final String STATUS_EXTRA_EXTRA = "extra";
	public static final String STATUS_EXTRA_SILENT = "silent";
	public static final String STATUS_EXTRA_AVAILABILITY = "availability";

	public static final String TEST_REQ = "com.ralvenex.unite.capability.intent.action.TEST_REQ";
	/**
	 * TEST_REQ and TEST_RESP use the same "capability" and "enabled" extra names.
	 */
	public static final String TEST_REQ_EXTRA_CAPABILITY = "capability"; // String
	public static final String TEST_REQ_EXTRA_ENABLED = "enabled"; // boolean

	public static final String TEST_RESP = "com.ralvenex.unite.capability.intent.action.TEST_RESP";
	public static final String TEST_RESP_EXTRA_CAPABILITY = "capability"; // String
	public static final String TEST_RESP_EXTRA_ENABLED = "enabled"; // boolean
	public static final String TEST_RESP_CHANNEL_ID = "channelId"; // String

	/**
	 * Broadcasts a capability request.
	 *
	 * @param aContext context
	 */
	public static void sendRequest(Context aContext)
	{
		MyLog.v(TAG, "sendRequest()");
		Intent intent = new Intent(REQUEST);
		aContext.sendBroadcast(intent);
	}

	/**
	 * General status sending method.
	 *
	 * @param aContext      context
	 * @param aName         name
	 * @param aUri          uri
	 * @param aExtra        extra
	 * @param aSilent       silent
	 * @param aAvailability availability
	 * @param aType         capability type		
	 */
	public static void sendStatus(Context aContext, String aName, String aUri, String aExtra, boolean aSilent, boolean aAvailability, String aType)
	{
		// The log line leaves out aExtra and aType.
		MyLog.v(TAG, String.format("sendStatus(%s, %s, %b, %b)", aName, aUri, aSilent, aAvailability));
		Intent intent = new Intent(STATUS);
		intent.putExtra(STATUS_EXTRA_NAME, aName);
		intent.putExtra(STATUS_EXTRA_URI, aUri);
		intent.putExtra(STATUS_EXTRA_EXTRA, aExtra);
		intent.putExtra(STATUS_EXTRA_SILENT, aSilent);
		intent.putExtra(STATUS_EXTRA_AVAILABILITY, aAvailability);
		intent.putExtra(STATUS_EXTRA_TYPE, aType);
		aContext.sendBroadcast(intent);
	}

	/**
	 * Builds a capability object from a status intent; returns null if the name is empty.
	 */
	public static DeviceCapabilityObject extractCapabilityFromIntent(Intent aIntent)
	{
		// Missing extras come back as null for the strings and false for the booleans.
		String name = aIntent.getStringExtra(STATUS_EXTRA_NAME);
		String uri = aIntent.getStringExtra(STATUS_EXTRA_URI);
		String extra = aIntent.getStringExtra(STATUS_EXTRA_EXTRA);
		boolean silent = aIntent.getBooleanExtra(STATUS_EXTRA_SILENT, false);
		boolean availability = aIntent.getBooleanExtra(STATUS_EXTRA_AVAILABILITY, false);
		
		DeviceCapabilityObject capability = 
							new DeviceCapabilityObject(name, uri, extra, silent, availability);
		
		Log.d(TAG, "extractCapabilityFromIntent(): " + capability);
		// The object is built and logged before this check, so an invalid status is still logged.
		// A null or empty name makes the method return null, which callers must handle.
		if (TextUtils.isEmpty(name))
		{
			MyLog.e(TAG,"Invalid capability object!");
			capability = null;
		}
		
		return capability;
	}

	/**
	 * Broadcasts the shutdown intent.
	 *
	 * @param aContext context
	 */
	public static void sendShutdown(Context aContext)
	{
		MyLog.d(TAG, "sendShutdown() called with: aContext = [" + aContext + "]");
		Intent intent = new Intent(SHUTDOWN);
		aContext.sendBroadcast(intent);
	}

	/**
	 * This method sends a request for a selected capability to check itself
	 *
	 * @param aContext    context
	 * @param aName capability name
	 */
	public static void sendTestRequest(Context aContext, String aName)
	{
		MyLog.d(TAG, "sendTestRequest() called with: aContext = [" + aContext + "], aName = [" + aName + "]");
		// This overload does not set TEST_REQ_EXTRA_ENABLED, so receivers fall back to their own
		// default for it.
		Intent intent = new Intent(TEST_REQ);
		intent.putExtra(TEST_REQ_EXTRA_CAPABILITY, aName);
		aContext.sendBroadcast(intent);
	}

	/**
	 * This method sends a request for a selected capability to check itself
	 *
	 * @param aContext    context
	 * @param aName       name
	 * @param aEnabled    enabled
	 */
	public static void sendTestRequest(Context aContext, String aName, boolean aEnabled)
	{
		MyLog.d(TAG, "sendTestRequest() called with: aContext = [" + aContext + "], aName = [" + aName + "], aEnabled = [" + aEnabled + "]");
		Intent intent = new Intent(TEST_REQ);
		intent.putExtra(TEST_REQ_EXTRA_CAPABILITY, aName);
		intent.putExtra(TEST_REQ_EXTRA_ENABLED, aEnabled);
		aContext.sendBroadcast(intent);
	}

	/**
	 * This method sends a response for a capability Socket
	 *
	 * @param aContext    context
	 * @param aEnabled    enabled
	 * @param aChannelId  channel id
	 */
	public static void sendSocketTestResponse(Context aContext, boolean aEnabled, String aChannelId)
	{
		MyLog.d(TAG, "sendTestResponse() called with: aContext = [" + aContext + "], aName = [Socket], aEnabled = [" + aEnabled + "], aChannelId = [" + aChannelId + "]");
		Intent intent = new Intent(TEST_RESP);
		// The capability name is fixed to "Socket" here; the log above names the method
		// sendTestResponse.
		intent.putExtra(TEST_RESP_EXTRA_CAPABILITY, "Socket");
		intent.putExtra(TEST_RESP_EXTRA_ENABLED, aEnabled);
		intent.putExtra(TEST_RESP_CHANNEL_ID, aChannelId);
		aContext.sendBroadcast(intent);
	}
}
