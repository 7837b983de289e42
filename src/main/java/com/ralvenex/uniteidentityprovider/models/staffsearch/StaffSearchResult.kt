/*
 * Holds one page of a staff search response, as parsed by Gson. Users and assignment roles are
 * paged separately, and each has its own batch count, index and total count.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * This class is not a RealmObject, so it is not stored in Realm. Gson does not call this
 * constructor, so a key missing from the JSON can leave a non-null property holding null or zero.
 */
data class StaffSearchResult(
    @SerializedName("DeviceAddresses") val deviceAddresses: List<DeviceAddresse>,
    @SerializedName("UserBatchCount") val userBatchCount: Int,
    @SerializedName("UserIndex") val userIndex: Int,
    @SerializedName("UserTotalCount") val userTotalCount: Int,
    @SerializedName("AssignmentRoleBatchCount") val assignmentRolesBatchCount: Int,
    @SerializedName("AssignmentRoleIndex") val assignmentRolesIndex: Int,
    @SerializedName("AssignmentRoleTotalCount") val assignmentRolesTotalCount: Int,
    @SerializedName("Users") val users: List<UserFromStaffSearchResult>,
    @SerializedName("AssignmentRoles") val assignmentRoles: List<AssignmentRole>
) : Serializable
