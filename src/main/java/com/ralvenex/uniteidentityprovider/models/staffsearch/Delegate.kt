/*
 * Mutable, Serializable model of a delegate user read by Gson. Every field is nullable, defaulting
 * to id 0 and empty names.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Delegate(
    @SerializedName("UserId") var userId: Int? = 0,
    @SerializedName("FirstName") var firstName: String? = "",
    @SerializedName("LastName") var lastName: String? = ""
) : Serializable
