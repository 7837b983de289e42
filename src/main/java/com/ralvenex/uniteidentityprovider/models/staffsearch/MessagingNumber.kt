/*
 * Pairs a number string with its messaging capability and a Volatile flag, as Gson reads them from
 * JSON.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MessagingNumber(
    @SerializedName("MessagingCapability")
    val messagingCapability: String,
    @SerializedName("Number")
    val number: String,
    @SerializedName("Volatile")
    val volatile: Boolean
):Serializable {
}
