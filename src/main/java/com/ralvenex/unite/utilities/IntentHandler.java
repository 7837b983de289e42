package com.ralvenex.unite.utilities;

import android.content.Intent;

/**
 * Callers check isApplicable with the intent's action first and call execute only when it returns
 * true.
 */
public interface IntentHandler
{
	/**  Checks if this {@code IntentHandler} can handle a specific {@code Intent}.
	 *   The decision is taken based on what is the action stored in the {@code Intent} object.
	 *
	 * @param aAction  The {@code Intent} action as a {@code String}.
	 * @return  {@code true} if the {@code Intent} matches the this handler behavior. Else
	 *          {@code false}.
	 */
	boolean isApplicable(String aAction);

	/**
	 * Executes the actions contained in the {@code Intent}.
	 * @param aIntent The {@code Intent} to be executed.
	 */
	void execute(Intent aIntent);
}
