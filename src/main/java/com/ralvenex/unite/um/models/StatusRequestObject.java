/*
 * Gson request body wrapping one Availability value under the lowercase JSON key status.
 */
package com.ralvenex.unite.um.models;

import com.ralvenex.unite.um.Availability;
import com.google.gson.annotations.SerializedName;

public class StatusRequestObject {

	@SerializedName("status")
	private Availability mStatus;

	public Availability getAvailability() {
		return mStatus;
	}

	public void setAvailability(Availability status) {
		this.mStatus = status;
	}

}
