/*
 * Stores a response-team assignment that Gson decodes and Realm persists; Realm needs the open
 * class and defaults on every field, giving the no-argument constructor it instantiates with.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

open class ResponseTeamAssignment(
    @SerializedName("MessagingGroupId")
    var messagingGroupId: Int? = 0,

    @SerializedName("DisciplineId")
    var disciplineId: Int? = 0,

    @SerializedName("DisciplineName")
    var disciplineName: String? = "",

    @SerializedName("AssignmentRoleId")
    var assignmentRoleId: Int? = 0,

    @SerializedName("Level")
    var level: Int? = 0
) : RealmObject(), Serializable {

}
