package com.ralvenex.unite.dm.models

import com.google.gson.annotations.SerializedName

/**
 * One file of a resource; its name is the last segment of the download URL.
 */
data class Item (

	@SerializedName("Name") val name : String
)
