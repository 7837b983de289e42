/*
 * Immutable, Serializable model of a competence title read by Gson: its abbreviation, integer
 * level and full name.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompetenceTitle(
    @SerializedName("Abbreviation") val abbreviation: String,
    @SerializedName("Level") val level: Int,
    @SerializedName("Name") val name: String
) : Serializable
