/*
 * Stores one named string setting as a Realm object keyed uniquely by settingId, filled from the
 * JSON fields SettingId, Name and Value.
 */
package com.ralvenex.uniteidentityprovider.models.settings

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Setting(
    @PrimaryKey @SerializedName("SettingId") var settingId: String = "",
    @SerializedName("Name") var name: String = "",
    @SerializedName("Value") var value: String = ""
) : RealmObject(), Serializable
