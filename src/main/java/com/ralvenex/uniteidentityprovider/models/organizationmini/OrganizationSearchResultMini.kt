/*
 * Holds one page of organization search results, with the total count, batch count and index,
 * mapped by Gson from capitalized JSON keys.
 */
package com.ralvenex.uniteidentityprovider.models.organizationmini

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class OrganizationSearchResultMini (
    @SerializedName("TotalCount")
    var totalCount: Int = 0,
    @SerializedName("BatchCount")
    var batchCount: Int = 0,
    @SerializedName("Index")
    var index: Int = 0,
    @SerializedName("Result")
    var result: List<OrganizationMini>): Serializable
