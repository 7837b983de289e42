/*
 * Holds the names for the alerts table so that creating, querying and updating it all use the same
 * strings.
 */
package com.ralvenex.unite.axess.alertsstore;

import android.provider.BaseColumns;

public final class AlertContract {

    private AlertContract() {
    }

    /**
     * Also inherits _ID from BaseColumns, which AlertDbHelper stores next to the axess alert id
     * key.
     */
    public static abstract class AlertEntry implements BaseColumns {
        public static final String TABLE_NAME = "alerts";
        public static final String COLUMN_NAME_AXESS_ALERT_ID = "axess_alert_id";
        public static final String COLUMN_NAME_LAST_MODIFIED = "last_modified";
        public static final String COLUMN_NAME_RECEIVED_TIME = "received_time";
        public static final String COLUMN_NAME_ALERT_JSON = "alert";
    }

}
