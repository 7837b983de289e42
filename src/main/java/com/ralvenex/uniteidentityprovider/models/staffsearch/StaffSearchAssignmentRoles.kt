/*
 * Holds one assignment role from a staff search, read from JSON by Gson through the
 * @SerializedName keys and stored in Realm. The id is the Realm primary key. The role's
 * organization is held as a linked StaffSearchOrganization object, and its user ids are held as a
 * RealmList of integers.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.Serializable

/**
 * The class is open so Realm can subclass it. Every constructor parameter has a default, so Kotlin
 * also generates the no-argument constructor that Realm needs to create instances.
 */
open class StaffSearchAssignmentRoles(

    @SerializedName("Id")
    @PrimaryKey
    var id: Int? = 0,

    @SerializedName("AllowRoleChat")
    var allowRoleChat: Boolean? = false,

    @SerializedName("Checksum")
    var checksum: String? = "",

    @SerializedName("Name")
    var name: String? = "",

    @SerializedName("AssignmentRoleType")
    var assignmentRoleType: String? = "0",

    @SerializedName("Mandatory")
    var mandatory: Boolean? = false,

    @SerializedName("UserRoleId")
    var userRoleId: Int? = 0,

    @SerializedName("VoiceNumber")
    var voiceNumber: String? = "",

    @SerializedName("Organization")
    var organization: StaffSearchOrganization? = null,

    @SerializedName("UserIds")
    var userIds: RealmList<Int>? = null
) : RealmObject(), Serializable
