/*
 * Holds the names for the system_errors table, where each row holds one error's organization id,
 * fault type, level and last-modified time.
 */
package com.ralvenex.unite.axess.alertsstore;

import android.provider.BaseColumns;

public final class SystemErrorContract {

    private SystemErrorContract() {
    }

    public static abstract class SystemErrorEntry implements BaseColumns {
        public static final String TABLE_NAME = "system_errors";
        public static final String COLUMN_NAME_SYSTEM_ERROR_ORGANIZATION_ID = "organization_id";
        public static final String COLUMN_NAME_SYSTEM_ERROR_TYPE = "fault_type";
        public static final String COLUMN_NAME_SYSTEM_ERROR_LEVEL = "level";
        /**
         * Has the same name as the alerts table's last_modified column but belongs to a separate
         * table.
         */
        public static final String COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED =  "last_modified";
    }
}
