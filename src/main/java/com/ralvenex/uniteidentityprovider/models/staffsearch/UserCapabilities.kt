/*
 * Stores three user capability flags that Gson reads from staff-search JSON and Realm persists as
 * stored objects.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

/**
 * Realm needs an open class and a no-argument constructor, which the all-defaulted parameters
 * provide.
 */
open class UserCapabilities(
    @SerializedName("CanUseSharedDeviceWithDeviceExtension")
    var canUseSharedDeviceWithDeviceExtension: Boolean?=false,
    @SerializedName("HasCollaborationClaim")
    var hasCollaborationClaim: Boolean?=false,
    @SerializedName("HasCollaborateByod")
    var hasCollaborateByod: Boolean?=false
) : RealmObject(), Serializable{
}
