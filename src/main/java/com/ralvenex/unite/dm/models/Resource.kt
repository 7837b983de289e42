/*
 * Gson model of one named, typed resource with its version, its items and its modification time.
 */
package com.ralvenex.unite.dm.models

import com.google.gson.annotations.SerializedName

data class Resource (

	@SerializedName("Version") val version : String,
	@SerializedName("Items") val items : List<Item>,
	@SerializedName("Name") val name : String,
	@SerializedName("Modified") val timestamp : Long,
	@SerializedName("Type") val type : String
)
