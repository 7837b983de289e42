/*
 * Callbacks for a staff search: a pre-request hook, then either the matched users with their
 * assignment roles and a total count, or a failure.
 */
package com.ralvenex.uniteidentityprovider.interfaces

import com.ralvenex.uniteidentityprovider.models.staffsearch.AssignmentRole
import com.ralvenex.uniteidentityprovider.models.staffsearch.UserFromStaffSearchResult

interface StaffSearchRequestInterface {
    fun onPreRequestStaffSearch()
    /**
     * Callers that leave out totalItems report zero.
     */
    fun requestStaffSearchDone(users: List<UserFromStaffSearchResult>, assignmentRoles: List<AssignmentRole>, totalItems: Int = 0)
    fun requestStaffSearchFailure()
}
