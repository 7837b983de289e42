package com.ralvenex.messagemgr;

public interface CallOptionPhoneCaller {

    /**
     * Starts a call to aPhoneNumber for the given step and instance.
     */
    boolean startCall(String aPhoneNumber, String aStepKey, String aUniqueInstanceId);
}
