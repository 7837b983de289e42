/*
 * Gson wrapper for the JSON "Resources" array of Resource entries.
 */
package com.ralvenex.unite.dm.models

import com.google.gson.annotations.SerializedName

data class ResourceInfo (

	@SerializedName("Resources") val resources : List<Resource>
)
