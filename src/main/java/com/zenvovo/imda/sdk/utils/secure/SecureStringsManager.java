/*
 * Registry singleton that holds every SecureString read from a parcel until freeUpSecureStrings
 * wipes them all; add and freeUpSecureStrings lock the same instance, so a string being registered
 * can't slip in during a wipe.
 */
package com.zenvovo.imda.sdk.utils.secure;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every SecureString received so they can be wiped together.
 */
public final class SecureStringsManager {

    private static final SecureStringsManager sInstance = new SecureStringsManager();

    private final List<SecureString> mStrings = new ArrayList<>();

    private SecureStringsManager() {
    }

    public static SecureStringsManager getInstance() {
        return sInstance;
    }

    synchronized void add(final SecureString string) {
        mStrings.add(string);
    }

    public synchronized void freeUpSecureStrings() {
        for (final SecureString string : mStrings) {
            string.wipe();
        }
        // After the wipe the list is emptied, so a later call only wipes strings received since
        // this one.
        mStrings.clear();
    }
}
