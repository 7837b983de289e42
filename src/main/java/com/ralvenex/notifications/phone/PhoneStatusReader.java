/*
 * Declares one query reporting whether the phone has active calls.
 */
package com.ralvenex.notifications.phone;

public interface PhoneStatusReader {
    
    boolean hasActiveCalls();

}
