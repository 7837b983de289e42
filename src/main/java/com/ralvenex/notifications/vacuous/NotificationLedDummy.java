package com.ralvenex.notifications.vacuous;

import com.ralvenex.notifications.lights.NotificationLed;

/**
 * Used when the device has no notification LED of its own: every request is dropped.
 */
public class NotificationLedDummy implements NotificationLed {

	@Override
	public void turnOn(int color) {
	}

	@Override
	public void setFlashing(int onColorMain, int onTimeMainMs, int onColorDetail, int onTimeDetailMs) {
	}

	@Override
	public void turnOff() {
	}
}
