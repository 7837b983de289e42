/*
 * A list entry that also carries the availability status it stands for, so a chosen row maps back
 * to a status.
 */
package com.ralvenex.unite.axess.adapters.listitems;

import com.ralvenex.unite.um.models.AvailabilityStatus;

public class AvailabilityListItem extends ListItem
{
    /**
     * May be null; the constructor stores whatever status is passed.
     */
    private AvailabilityStatus mStatus = null;

    public AvailabilityListItem(AvailabilityStatus status, int titleResId, int statusIconResId)
    {
        super(titleResId, statusIconResId);

        mStatus = status;
    }

    public AvailabilityStatus getStatus()
    {
        return mStatus;
    }
}
