/*
 * Plain holder for pin lock settings read from a provider row: an int enforcement flag, which the
 * preferences manager treats as on when above zero, and an int timeout.
 */
package com.ralvenex.uniteoneappexperiencelibrary.pinlock.model;

public class PinLock {
    private int isPinLockEnforced;
    private int pinLockTimeout;


    public int getIsPinLockEnforced() {
        return isPinLockEnforced;
    }

    public void setIsPinLockEnforced(int isPinLockEnforced) {
        this.isPinLockEnforced = isPinLockEnforced;
    }

    public int getPinLockTimeout() {
        return pinLockTimeout;
    }

    public void setPinLockTimeout(int pinLockTimeout) {
        this.pinLockTimeout = pinLockTimeout;
    }
}
