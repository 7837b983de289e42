/*
 * Holds one delegation record that Gson decodes by the JSON keys in each SerializedName.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Time and ExpireTime stay as raw strings; the nested Delegator must also be Serializable for this
 * class to serialize.
 */
data class DelegationInformation(
    @SerializedName("AvailabilityInfo")
    val availabilityInfo: Int,
    @SerializedName("Time")
    val time: String,
    @SerializedName("ExpireTime")
    val expireTime: String,
    @SerializedName("ProfileId")
    val profileId: Int,
    @SerializedName("Delegator")
    val delegator: Delegator,
    @SerializedName("AlertPriorityThreshold")
    val alertPriorityThreshold: Int,
    @SerializedName("AllowChatEnum")
    val allowChatEnum: Int
) : Serializable
