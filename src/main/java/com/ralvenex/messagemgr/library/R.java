package com.ralvenex.messagemgr.library;

public final class R {
    private R() {}
}
