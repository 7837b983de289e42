package com.ralvenex.unitecommon;

public final class R {
    private R() {
    }
}
