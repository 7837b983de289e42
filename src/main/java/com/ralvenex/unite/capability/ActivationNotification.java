/*
 * Availability notification whose type is switched to activation after the superclass has built
 * the status message.
 */
package com.ralvenex.unite.capability;

import com.ralvenex.unite.um.models.AvailabilityStatus;

public class ActivationNotification extends AvailabilityNotification
{
    public ActivationNotification(AvailabilityStatus availabilityStatus)
    {
        super(availabilityStatus);
        setType(Type.AVAILABILITY_ACTIVATION);
    }
}
