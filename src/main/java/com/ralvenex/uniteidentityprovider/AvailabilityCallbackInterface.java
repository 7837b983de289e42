package com.ralvenex.uniteidentityprovider;

import com.ralvenex.uniteidentityprovider.models.AvailabilityStatusInformation;

/**
 * Told by AvailabilityObserver when the login app's availability status changes.
 */
public interface AvailabilityCallbackInterface {
    void getAvailabilityStatus(AvailabilityStatusInformation availabilityStatusInformation);
}
