package com.ralvenex.unite.um.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class definitions for the database contract
 */
public final class UserContract {

    /*
     * To prevent someone from accidentally instantiating the contract class,
     * make the constructor private.
     */
    private UserContract() {
    }

    /**
     * Package-private and shared with the provider's URI matcher. It must stay in step with
     * CONTENT_URI.
     */
    static final String AUTHORITY = "com.ralvenex.unite.axess.user.provider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /* Inner class that defines the table contents */
    public static final class Users implements BaseColumns, UserColumns {
        private Users() {
        } // Prevent accidental instantiation.

        static final String TABLE_NAME = "users";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Users.TABLE_NAME);

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.ascom.unite.Users";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.ascom.unite.Users";
    }

    // Columns for user table.
    public interface UserColumns {
        public static final String TIMESTAMP = "timestamp";

        // Data
        public static final String USER_ID = "user_id"; // Long
        public static final String FIRST_NAME = "first_name"; // String
        public static final String LAST_NAME = "last_name"; // String
        public static final String INITIALS = "initials"; // String
        public static final String CALL_ID = "call_id"; // String
    }
}
