package com.ralvenex.unite.library;

/**
 * To allow android resources using the unite-library, this empty R class is
 * provided. It allows to use the R.string-, R.color-, R.id-, ...-identifiers.
 */
public final class R {
    private R() {
        // Empty constructor
    }
}
