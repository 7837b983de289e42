package com.ralvenex.myco.application;

public final class R {
    private R() {}
}
