/*
 * Immutable value holder for one system error report: organization id, fault type code, severity
 * level and last-modified time. All are set once in the constructor and read through getters.
 */
package com.ralvenex.messagingview.utils;

public class SystemError
{
    private int organizationId;
    private int fault_type; //e.g. 400 = component internal error
    private int level; //0 - red, 1 - yellow
    /**
     * Stored as a long and handed back unchanged; nothing here interprets its unit.
     */
    private long lastModified;

    public SystemError(int organizationId, int fault_type, int level, long lastModified)
    {
        this.organizationId = organizationId;
        this.fault_type = fault_type;
        this.level = level;
        this.lastModified = lastModified;
    }

    public int getOrganizationId()
    {
        return organizationId;
    }

    public int getFaultType()
    {
        return fault_type;
    }

    public int getLevel()
    {
        return level;
    }

    public long getLastModified()
    {
        return lastModified;
    }

}
