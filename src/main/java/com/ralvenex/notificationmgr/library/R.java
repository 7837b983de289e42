package com.ralvenex.notificationmgr.library;

public final class R
{
    private R() {}
}
