/*
 * Gson model pairing an availability status with a timestamp, under the JSON keys Availability and
 * Timestamp.
 */
package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

public class AvailabilityObject {

	/**
	 * Gson matches the JSON string to the enum's serialized codes, such as "200" for AVAILABLE.
	 */
	@SerializedName("Availability")
	private AvailabilityStatus mStatus;

	@SerializedName("Timestamp")
	private long mTimestamp;

	public AvailabilityStatus getStatus() {
		return mStatus;
	}

	public void setStatus(AvailabilityStatus status) {
		this.mStatus = status;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}
}
