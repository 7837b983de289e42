/*
 * Holds string names for a blind-transfer event and its transfer-number extra; the class cannot be
 * instantiated.
 */
package com.ralvenex.phonecallmgr;

public final class PhoneCallMgrEvents {

    public static final String TELECOM_BLIND_TRANSFER_EVENT = "com.ralvenex.phonecallmgr.TelecomBlindTransferEvent";

    public static final String EXTRA_TRANSFER_NUMBER = "com.ralvenex.phonecallmgr.TransferNumber";

    private PhoneCallMgrEvents() { }

}
