/*
 * Wraps the top-level "Groups" array, the list of groups that each hold their services.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AxessServicesObject {

    @Expose
    @SerializedName("Groups")
    private List<AxessGroup> mGroups;

    public List<AxessGroup> getServiceGroups() {
        return mGroups;
    }

    public void setServiceGroup(List<AxessGroup> mGroups) {
        this.mGroups = mGroups;
    }

}
