/*
 * Models one device address that Gson decodes, linking user ids, an organization and a call id.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Reachable is typed Any, so Gson stores whatever JSON value arrives in it, such as a map or
 * number.
 */
data class DeviceAddresse(
    @SerializedName("Checksum")
    val checksum: String,
    @SerializedName("CurrentUserId")
    val currentUserId: Int?,
    @SerializedName("DeviceTypeId")
    val deviceTypeId: String,
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Kind")
    val kind: Int,
    @SerializedName("Organization")
    val staffSearchOrganization: StaffSearchOrganization,
    @SerializedName("Reachable")
    val reachable: Any?,
    @SerializedName("UserCallId")
    val userCallId: String,
    @SerializedName("UserId")
    val userId: Int
) : Serializable {
}
