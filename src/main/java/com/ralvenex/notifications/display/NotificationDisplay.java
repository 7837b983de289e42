/*
 * Contract for a small display showing two text rows, an icon and a counter, turning it off, and
 * switching between normal and low intensity.
 */
package com.ralvenex.notifications.display;

public interface NotificationDisplay {
	public static final int DISPLAY_INTENSITY_NORMAL = 1;
	public static final int DISPLAY_INTENSITY_LOW = 2;
	
	void show(String firstRow, String secondRow, int iconResId, int counter);
	void show(NotificationDisplayData notification);
	void deactivate();
	void setIntensity(int intensity);
}
