/*
 * Mutable, Serializable model of availability settings read by Gson, including an optional
 * Delegate and the voice and chat permissions.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * delegate, allowVoiceCall and allowChat have no defaults, so any caller building this must pass
 * them. The other fields default to 0 or an empty string but stay nullable, so a JSON null still
 * lands as null.
 */
data class AvailabilityInfoDetails(
    @SerializedName("ProfileId") var profileId: Int? = 0,
    @SerializedName("ExpireTime") var expireTime: String? = "",
    @SerializedName("ReasonText") var reasonText: String? = "",
    @SerializedName("Delegate") var delegate: Delegate?,
    @SerializedName("AlertPriorityThreshold") var alertPriorityThreshold: Int? = 0,
    @SerializedName("AllowVoiceCall") var allowVoiceCall: Boolean,
    @SerializedName("AllowChatEnum") var allowChatEnum: Int = 0,
    @SerializedName("AllowChat") var allowChat: Boolean
) : Serializable
