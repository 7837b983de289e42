/*
 * Reports whether the display is on and whether input is locked behind the keyguard.
 */
package com.ralvenex.notifications.display;

public interface DisplayStatusReader {
	boolean isDisplayOn();
	boolean isDisplayInputRestricted();
}
