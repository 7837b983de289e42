/*
 * Describes one system error entry read from JSON by Gson. It has only getters, so its values come
 * from parsing alone. No field has an alternate key, and none is marked @Expose. Missing keys
 * leave the int and long fields at 0, and the Id and Params fields at null.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrganizationSystemError implements Serializable {
    /**
     * Boxed, unlike the other numbers, so an absent id stays null rather than 0.
     */
    @SerializedName("Id")
    private Integer id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Fault")
    private int fault;
    @SerializedName("Level")
    private int level;
    @SerializedName("LastModified")
    private long lastModified;
    @SerializedName("Params")
    private List<OrgSystemErrorParam> organizationParams;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFault() {
        return fault;
    }

    public int getLevel() {
        return level;
    }

    public long getLastModified() {
        return lastModified;
    }

    public List<OrgSystemErrorParam> getOrganizationParams() {
        return organizationParams;
    }
}
