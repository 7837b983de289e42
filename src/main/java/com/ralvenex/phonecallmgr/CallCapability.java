package com.ralvenex.phonecallmgr;

/**
 * Tests capability bits of a phone call.
 */
public final class CallCapability {

    private CallCapability() {
    }

    /**
     * True when every bit of capabilityFlag is set in capabilities.
     */
    public static boolean isSet(int capabilityFlag, int capabilities) {
        return (capabilities & capabilityFlag) == capabilityFlag;
    }
}
