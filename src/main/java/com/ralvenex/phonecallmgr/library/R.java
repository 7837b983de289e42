package com.ralvenex.phonecallmgr.library;

public final class R {
    private R() {
    }
}
