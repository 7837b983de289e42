/*
 * Voice variant of the staff search callbacks: results pair users with device addresses, and there
 * is no pre-request hook.
 */
package com.ralvenex.uniteidentityprovider.interfaces

import com.ralvenex.uniteidentityprovider.models.staffsearch.DeviceAddresse
import com.ralvenex.uniteidentityprovider.models.staffsearch.UserFromStaffSearchResult

interface StaffSearchRequestInterfaceVoice {
    fun requestStaffSearchDone(users: List<UserFromStaffSearchResult>, deviceAddresses: List<DeviceAddresse>)
    fun requestStaffSearchFailure()
}
