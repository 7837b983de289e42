package com.ralvenex.messagemgr;

/**
 * Sends the response data of an Im call option, e.g. when its call is disconnected.
 */
public interface CallOptionResponseSender {

    void sendCallOptionResponseData(long imUniqueId, long imOptionUniqueId, String responseData);
}
