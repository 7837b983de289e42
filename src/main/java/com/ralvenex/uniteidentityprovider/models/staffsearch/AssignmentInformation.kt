/*
 * Maps the AssignedOrganizations, Assignments, ResponseTeamAssignments and TeamAssignments JSON
 * lists onto one object that Realm stores and Java can serialize.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.UUID

/**
 * The id defaults to the high 64 bits of a random UUID, so each new instance gets its own primary
 * key. teamAssignments starts as an empty list, while the other lists start null.
 */
open class AssignmentInformation(
    @PrimaryKey var id: Long = UUID.randomUUID().mostSignificantBits,
    @SerializedName("AssignedOrganizations") var assignedOrganizations: RealmList<AssignedOrganization>? = null,
    @SerializedName("Assignments") var assignments: RealmList<Assignment>? = null,
    @SerializedName("ResponseTeamAssignments") var responseTeamAssignments: RealmList<ResponseTeamAssignment>? = null,
    @SerializedName("TeamAssignments") var teamAssignments: RealmList<Assignment> = RealmList()
) : RealmObject(),Serializable
