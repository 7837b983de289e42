/*
 * Defines problem codes as int bit flags that can be combined in one mask, with NONE as the empty
 * mask.
 */
package com.ralvenex.notificationmgr.problem;

public final class ProblemType
{
    private ProblemType()
    {
    }

    public static final int NONE = 0x00000000;
    public static final int NO_CONNECTIVITY = 0x00000001;
    public static final int NO_UNITE_SOCKET = 0x00000002;
    public static final int UNITE_LIMITED_LOGIN = 0x00000040;
    public static final int UNITE_LOGGED_OUT = 0x00000020;
    /**
     * This is not a single bit: 0x06 equals NO_UNITE_SOCKET | NO_SIP, so testing or clearing it
     * covers both flags.
     */
    public static final int LOST_CONNECTION = 0x00000006;
    public static final int NO_SIP = 0x00000004;
    public static final int BATTERY_LOW = 0x00000008;
    public static final int OUT_OF_STORAGE = 0x00000010;
    public static final int NO_TELEPHONY = 0x80;
    public static final int NO_UNITE_BUT_DECT_AVAILABLE = 0x100;
    public static final int SYSTEM_UNRELIABLE = 0x200;
}
