package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

public enum AvailabilityStatus {

	@SerializedName("200")
	AVAILABLE ("200"),
	@SerializedName("203")
	BUSY("203"),
	@SerializedName("401")
	DND("401"),
	@SerializedName("406")
	OFFLINE("406");

	private String mStatus;

	private AvailabilityStatus(String value) {
		this.mStatus = value;
	}

	/**
	 * Gets the AvailabilityStatus value corresponding to the provided string.
	 * 
	 * @param status
	 *            the string value.
	 * @return the corresponding Availability value, or null if invalid string.
	 */
	public static AvailabilityStatus fromStringCode(String status) {
		// A null or unknown code matches nothing and returns null.
		for (AvailabilityStatus value : AvailabilityStatus.values()) {
			if (value.mStatus.equals(status)) {
				return value;
			}
		}
		return null;
	}

	public static AvailabilityStatus availabilityStatusToString(int value) {
		AvailabilityStatus status;
		// Only 0, 1 and 3 map to their own statuses. 2, negatives and any other value give
		// OFFLINE.
		switch (value) {
			case 0:
				status = AVAILABLE;
				break;
			case 1:
				status = BUSY;
				break;
			case 3:
				status = DND;
				break;
			default:
				status = OFFLINE;
				break;
		}
		return status;
	}

	@Override
	public String toString() {
		return mStatus;
	}
}
