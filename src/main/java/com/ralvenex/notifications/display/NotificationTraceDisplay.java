/*
 * NotificationDisplay that writes to the trace log instead of a screen: show logs a nonzero icon
 * id, a count above 1 and the rows, and deactivate logs that the display is off.
 */
package com.ralvenex.notifications.display;

import com.ralvenex.application.Trace;

public class NotificationTraceDisplay implements NotificationDisplay {		
	@Override
	public void show(String firstRow, String secondRow, int iconId, int counter) {
		// Without a first row nothing is logged, not even the icon or the counter.
		if (firstRow == null)
			return;
		if (iconId != 0) { 
			Trace.verbose("Notification display: icon=0x%x", iconId);
		}
		// A count of 1 or less is not logged.
		if (counter > 1)
			Trace.verbose("Notification display: count=%d", counter);
		
		Trace.info("Notification display: %s", firstRow);
		if (secondRow != null) {
			Trace.info("             %s", secondRow);
		}
	}

	@Override
	public void show(NotificationDisplayData notification) {
		// A null entry is treated as turning the display off.
		if (notification == null) {
			deactivate();
		} else {
			show(notification.getFirstRow(), notification.getSecondRow(), notification.getIconResourceId(), notification.getCounter());
		}
	}

	@Override
	public void deactivate() {
		Trace.info("Notification display: off");
	}

	@Override
	public void setIntensity(int intensity) {
		// Any value other than low, unknown ones included, is logged as normal.
		Trace.verbose("Notification display: %s intensity", DISPLAY_INTENSITY_LOW == intensity ? "low" : "normal");
	}
}
