/*
 * Maps an organization's JSON Id and Name onto a Realm object that has no primary key.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import java.io.Serializable

open class AssignedOrganization (

    @SerializedName("Id")
    var id: Int? = 0,

    @SerializedName("Name")
    var name: String? = ""
) : RealmObject(), Serializable
