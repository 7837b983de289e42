/*
 * Wraps the JSON Settings array as a list of Setting records.
 */
package com.ralvenex.uniteidentityprovider.models.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserSettings(
    @SerializedName("Settings") val settings: List<Setting>
) : Serializable
