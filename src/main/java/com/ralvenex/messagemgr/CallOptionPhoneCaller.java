package com.ralvenex.messagemgr;

public interface CallOptionPhoneCaller {

    /**
     * Starts a call to aPhoneNumber with the given prefix and mic mode.
     */
    boolean startCall(String aPhoneNumber, String aPrefix, String aMicMode);
}
