/*
 * Causes of a logout; the position of each constant is its ordinal.
 */
package com.ralvenex.unite.um;

public enum LogoutReason {
    UNKNOWN,
    USER_REQUESTED,
    LOGIN_OTHER_DEVICE,
    SESSION_EXPIRED,
    PLANNED_SHUTDOWN
}
