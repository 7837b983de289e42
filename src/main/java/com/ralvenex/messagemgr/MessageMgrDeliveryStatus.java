package com.ralvenex.messagemgr;

public final class MessageMgrDeliveryStatus {

    /**
     * Any status from 400 to 499 counts as failed, and FAILED is only the lower bound. For
     * example, 404 is also failed, while 100 (RETRYING) and 0 (NOT_SET) are not.
     */
    private static final int FAILED_MIN = 400;
    private static final int FAILED_MAX = 499;

    /** Status updates are retried */
    public static final int RETRYING = 100;

    /** Status not set */
    public static final int NOT_SET = 0;

    /** Status: Update successfully delivered/received */
    public static final int DELIVERED = 200;

    /** Status: Update delivery failed/Receipt not received */
    public static final int FAILED = FAILED_MIN;


    private MessageMgrDeliveryStatus() {}

    public static boolean isFailed(int status) {
        return status >= FAILED_MIN && status <= FAILED_MAX;
    }

}
