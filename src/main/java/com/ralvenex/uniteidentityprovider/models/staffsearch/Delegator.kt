/*
 * Carries the id and name of the user in DelegationInformation's Delegator field, decoded by Gson.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Delegator(
    @SerializedName("UserId")
    val userId: Int,
    @SerializedName("FirstName")
    val firstName: String,
    @SerializedName("LastName")
    val lastName: String
) : Serializable {
}
