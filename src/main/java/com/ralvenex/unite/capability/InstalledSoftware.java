package com.ralvenex.unite.capability;

import android.content.Context;

/**
 * Adds only a fixed capability type on top of Capability.
 */
public abstract class InstalledSoftware extends Capability
{
	public static final String CAPABILITY_TYPE = "installed_software";

	/**
	 * General status sending method for the installed software capability type.
	 *
	 * @param aContext      context
	 * @param aName         name
	 * @param aUri          uri
	 * @param aExtra        extra
	 * @param aSilent       silent
	 * @param aAvailability availability		
	 */
	public static void sendStatus(Context aContext, String aName, String aUri, String aExtra, boolean aSilent, boolean aAvailability)
	{
		// Resolves to the seven-argument Capability.sendStatus and tags the broadcast with
		// "installed_software".
		sendStatus(aContext, aName, aUri, aExtra, aSilent, aAvailability, CAPABILITY_TYPE);
	}
	
}
