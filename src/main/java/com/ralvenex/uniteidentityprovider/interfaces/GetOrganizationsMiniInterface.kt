/*
 * Callbacks for a mini-organizations request: a hook before it starts, then either the resulting
 * list or a failure with no details.
 */
package com.ralvenex.uniteidentityprovider.interfaces

import com.ralvenex.uniteidentityprovider.models.organizationmini.OrganizationMini

interface GetOrganizationsMiniInterface {
    fun onPreRequestOrganizationsMini()
    fun requestOrganizationsMiniDone(organizationsMini: List<OrganizationMini>)
    fun requestOrganizationsMiniFailure()
}
