/*
 * Checked exception for user database failures, built either from a message or by wrapping an
 * SQLException; the wrapping constructor is visible only within this package.
 */
package com.ralvenex.unite.um.contentprovider;

import android.database.SQLException;

/**
 * Exception class for the user DB.
 */
public class UserDbException extends Exception {
    private static final long serialVersionUID = 1L;

    UserDbException(SQLException exception) {
        super(exception);
    }

    public UserDbException(String message) {
        super(message);
    }
}
