/*
 * Reads display state without changing it: screen on or off from PowerManager and keyguard input
 * restriction from KeyguardManager. Unlike FrontDisplayHandler it reports the raw screen state
 * with no wake-lock adjustment and holds no sensor or lock that would need releasing.
 */
package com.ralvenex.notifications.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class FrontDisplayStatusReader implements DisplayStatusReader {
	private final PowerManager mPowerManager;
	private final KeyguardManager mKeyguardManager;

	public FrontDisplayStatusReader(Context context) {
		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	@Override
	public boolean isDisplayOn() {
		return mPowerManager.isScreenOn();
	}

	public boolean isDisplayInputRestricted() {
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}
