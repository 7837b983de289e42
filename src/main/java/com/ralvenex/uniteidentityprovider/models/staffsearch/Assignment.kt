/*
 * Models one staff search assignment, read from JSON through its SerializedName keys and persisted
 * by Realm. The fields marked @Ignore (messaging group, group, parent and location names, response
 * teams and the affiliation flag) are not stored by Realm and live only in memory. teamName has no
 * JSON annotation but is not ignored, so Realm still stores it. Because every constructor
 * parameter has a default, the class can also be built with no arguments.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import java.io.Serializable

/**
 * StaffSearch Search Result
 */
open class Assignment(

    @SerializedName("AllowPatientChatMute")
    var hasMutingCapabilities: Boolean = false,

    @SerializedName("AssignmentRoleId")
    var assignmentRoleId: Int? = 0,

    @SerializedName("Organization")
    var staffSearchOrganization: StaffSearchOrganization? = null,

    @SerializedName("LocationIds")
    var staffSearchAssignmentLocationIds: RealmList<Int>? = null,

    @SerializedName("RoleName")
    var roleName: String? = "",

    @SerializedName("RoleType")
    var roleType: Int? = 0,

    @SerializedName("UserRoleId")
    var userRoleId: Int? = 0,

    @SerializedName("VoiceNumber")
    var voiceNumber: String? = "",

    @SerializedName("AllowRoleChat")
    var allowRoleChat: Boolean = false,

    @SerializedName("AssignmentTeamId")
    var assignmentTeamId: Int = 0,


    @Ignore var messagingGroupId: Int = 0,

    /**
     * Name of the user GroupName associated with the role
     */
    @Ignore
    var groupName: String = "",

    @Ignore
    var parentName: String = "",

    @Ignore
    var locationName: String = "",

    @Ignore
    var responseTeamList: List<ResponseTeam>? = null,

    @Ignore
    var isAffiliatedOrganization: Boolean? = true,

    var teamName: String? = null
) : RealmObject(), Serializable {

    /**
     * Builds an assignment from display values. disciplineName becomes roleName and userGroup
     * becomes groupName, while assignmentRoleId, userRoleId, voiceNumber, the location ids, both
     * chat flags and assignmentTeamId keep their defaults. For example, passing userGroup "Nurses"
     * gives groupName "Nurses", hasMutingCapabilities false and responseTeamList null.
     */
    constructor(
        disciplineName: String,
        organization: StaffSearchOrganization,
        locationName: String,
        messagingGroupId: Int,
        userGroup: String,
        parentName: String,
        isAffiliatedOrganization: Boolean,
        roleType: Int?,
        teamName: String? = null
    ): this(
        roleName = disciplineName,
        staffSearchOrganization = organization,
        locationName = locationName,
        messagingGroupId = messagingGroupId,
        groupName = userGroup,
        parentName = parentName,
        isAffiliatedOrganization = isAffiliatedOrganization,
        roleType = roleType,
        teamName = teamName
    )
}
