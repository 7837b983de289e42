/*
 * Wraps one staff-search hit around its StaffSearchUser.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills the Any-typed fields with generic maps, lists, strings or numbers, so callers must
 * check types before casting.
 */
data class UserFromStaffSearchResult(
    @SerializedName("GroupedByUnitId")
    val groupedByUnitId: Any?,
    @SerializedName("SearchResultMatches")
    val searchResultMatches: List<Any>,
    @SerializedName("User")
    val user: StaffSearchUser
): Serializable {
}
