package com.ralvenex.supervisorlibrary;

public final class R
{
    private R()
    {
        // Utility class - do not instantiate
    }
}
