/*
 * Gives PhoneCallMgrIntents the sending Context and the target service's package and class.
 */
package com.ralvenex.phonecallmgr;

import android.content.Context;

public interface PhoneCallMgrResolver {

	public Context getContext();

	public String getPhoneCallMgrPackage();

	public String getPhoneCallMgrClassName();
}
