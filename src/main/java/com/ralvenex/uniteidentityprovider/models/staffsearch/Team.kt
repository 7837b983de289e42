/*
 * Holds one team as Gson parses it from staff-search JSON, with each SerializedName mapping a
 * capitalized key onto a property; Serializable lets the whole record, organization included, pass
 * through Java serialization.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The 0 default for assignmentTeamId applies only to Kotlin constructor calls; Gson may build the
 * object without running this constructor, which leaves absent keys null.
 */
data class Team(
    @SerializedName("AssignmentTeamId")
    val assignmentTeamId: Int?=0,
    @SerializedName("CallId")
    val callId: String,
    @SerializedName("EnableExternalTeamChat")
    val enableExternalTeamChat: Boolean,
    @SerializedName("EnableInternalTeamChat")
    val enableInternalTeamChat: Boolean,
    @SerializedName("MessagingGroupId")
    val messagingGroupId: Int,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Organization")
    val staffSearchOrganization: StaffSearchOrganization?,
    @SerializedName("TeamKind")
    val teamKind: Int
): Serializable{
}
