/*
 * Matches Team key for key but is a separate type, so the same JSON shape can be read into either
 * one, and neither is accepted where the other is expected.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization works only if StaffSearchOrganization is also Serializable, and Gson can
 * leave callId and name null despite their non-null types.
 */
data class TeamAncestor(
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
