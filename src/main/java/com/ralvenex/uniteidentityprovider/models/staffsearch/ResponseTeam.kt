/*
 * Holds one response-team entry with no Gson annotations; every property has a default, so this()
 * yields an empty instance.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import java.io.Serializable

open class ResponseTeam(
    var organization: StaffSearchOrganization? = null,
    var roleName: String? = "",
    var messagingGroupId: Int=0,
    var groupName: String="",
    var parentName:String="",
    var locationName:String=""
) :
    Serializable {

    /**
     * Stores disciplineName as roleName and userGroup as groupName, overwriting the defaults that
     * this() set; its order differs from the primary one.
     */
    constructor(
        disciplineName: String,
        organization: StaffSearchOrganization,
        locationName: String,
        messagingGroupId:Int,
        userGroup:String,
        parentName:String
    ) : this() {
        this.roleName = disciplineName
        this.organization = organization
        this.locationName = locationName
        this.messagingGroupId = messagingGroupId
        this.groupName = userGroup
        this.parentName = parentName
    }
}
