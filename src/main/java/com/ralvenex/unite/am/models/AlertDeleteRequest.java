/*
 * Carries the ids of the alerts to remove together with a DeleteAction code. Gson writes them as
 * "MessageIds" and "DeleteAction", and the array is stored as passed in.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

public class AlertDeleteRequest {
    @SerializedName("MessageIds")
    private final long[] mMessageIds;
    @SerializedName("DeleteAction")
    private final int mDeleteAction;

    public AlertDeleteRequest(long[] messageIds, int deleteAction) {
        mMessageIds = messageIds;
        mDeleteAction = deleteAction;
    }

    /**
     * Codes for the deleteAction argument; the private constructor keeps this holder from being
     * instantiated.
     */
    public static final class DeleteAction {
        public static final int ARCHIVE = 0;
        public static final int DELETE = 1;

        private DeleteAction() {
        }
    }
}
