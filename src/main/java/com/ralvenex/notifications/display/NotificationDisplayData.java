/*
 * Mutable holder for one display entry whose setters return this, so a caller can build it in one
 * expression and pass it to NotificationDisplay.show. clear resets every field so one instance can
 * be reused.
 */
package com.ralvenex.notifications.display;

import android.graphics.Bitmap;

public class NotificationDisplayData {
	
	private String mFirstRow;
	private String mSecondRow;
	private Bitmap mIconBitmap;
	private int mIconRescId;
	private int mCounter;

	public String getFirstRow() {
		return mFirstRow;
	}

	public NotificationDisplayData setFirstRow(String firstRow) {
		mFirstRow = firstRow;
		return this;
	}

	public String getSecondRow() {
		return mSecondRow;
	}

	public NotificationDisplayData setSecondRow(String secondRow) {
		mSecondRow = secondRow;
		return this;
	}

	public Bitmap getIcon() {
		return mIconBitmap;
	}

	public NotificationDisplayData setIcon(Bitmap icon) {
		mIconBitmap = icon;
		return this;
	}

	public int getIconResourceId() {
		return mIconRescId;
	}

	public NotificationDisplayData setIconResourceId(int iconId) {
		this.mIconRescId = iconId;
		return this;
	}

	public int getCounter() {
		return mCounter;
	}

	public NotificationDisplayData setCounter(int counter) {
		this.mCounter = counter;
		return this;
	}

	/**
	 * Empty means nothing visible: no first row and no icon of either kind; the second row and the
	 * counter are ignored.
	 */
	public boolean isEmpty() {
		return mFirstRow == null
			&& mIconRescId == 0
			&& mIconBitmap == null;
	}
	
	public void clear() {
		mFirstRow = null;
		mSecondRow = null;
		mIconBitmap = null;
		// 0 is the "no resource" value that isEmpty checks for.
		mIconRescId = 0;
		mCounter = 0;
	}
}
