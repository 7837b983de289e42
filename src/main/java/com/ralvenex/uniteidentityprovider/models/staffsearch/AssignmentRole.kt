/*
 * Wraps one StaffSearchAssignmentRoles value, read from the AssignmentRole JSON key, in a
 * Serializable data class.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AssignmentRole(
    @SerializedName("AssignmentRole") val assignmentRole: StaffSearchAssignmentRoles
) : Serializable
