/*
 * Holds an organization's id and name for a staff search role, stored in Realm without a primary
 * key.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

open class StaffSearchOrganization(

    @SerializedName("Id")
    var id: Int? = 0,

    @SerializedName("Name")
    var name: String? = ""
) : RealmObject(), Serializable
