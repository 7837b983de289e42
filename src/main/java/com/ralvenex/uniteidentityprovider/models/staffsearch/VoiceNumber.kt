/*
 * Holds one voice number as Gson maps it from capitalized JSON keys; it is Serializable, and its
 * role assignment may be null.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VoiceNumber(
    @SerializedName("IsDefault")
    val isDefault: Boolean,
    @SerializedName("Number")
    val number: String,
    @SerializedName("Type")
    val type: String,
    @SerializedName("UnitRoleName")
    val unitRoleName: String,
    @SerializedName("Volatile")
    val volatile: Boolean,
    @SerializedName("RoleInformation")
    val roleInformation: Assignment? = null
): Serializable
