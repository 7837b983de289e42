/*
 * Immutable, Serializable model of one availability entry read by Gson: a list of capability
 * strings, an integer code and a time string.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AvailabilityInfo(
    @SerializedName("AvailabilityCapabilities") val availabilityCapabilities: List<String>,
    @SerializedName("AvailabilityInfo") val availabilityInfo: Int,
    @SerializedName("Time") val time: String
) : Serializable
