/*
 * Top-level response that carries the list of error entries found under the "Organization" key.
 * The list is null when that key is absent.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SystemStatusErrorResponseObject implements Serializable {
    @SerializedName("Organization")
    private List<OrganizationSystemError> organisationSystemErrors;

    public List<OrganizationSystemError> getOrganisationSystemErrors() {
        return organisationSystemErrors;
    }

    public void setOrganisationSystemErrors(List<OrganizationSystemError> organisationSystemErrors) {
        this.organisationSystemErrors = organisationSystemErrors;
    }
}
