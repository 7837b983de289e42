package com.ralvenex.medicviewlib;

public final class R {
    private R() {}
}
