/*
 * Mutable holder for a single flag saying whether the pin lock is unlocked; the flag is set at
 * construction and can be changed afterwards.
 */
package com.ralvenex.uniteoneappexperiencelibrary.utils;

public class PinLockUnlocked {

    boolean pinLockUnlocked;

    public PinLockUnlocked(boolean isUnlocked){
        this.pinLockUnlocked = isUnlocked;
    }

    public boolean isPinLockUnlocked() {
        return pinLockUnlocked;
    }

    public void setPinLockUnlocked(boolean pinLockUnlocked) {
        this.pinLockUnlocked = pinLockUnlocked;
    }
}
