/*
 * Callbacks through which changes to the stored pagings and the responses sent for them are
 * reported; each method is given the USP elements involved.
 */
package com.ralvenex.messagemgr;

import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

/**
 * Told by MessageMgrService about changes to the stored pagings and about the responses it sends.
 */
public interface IPagingsChangesListener {

    void onPagingUpdated(UspPaging paging, boolean isInserted);

    void onImPagingUpdated(UspIm uspIm, UspImOption option);

    void onPagingsDeleted(long[] axessIds);

    void onSendPagingRequested(UspPaging paging);

    /**
     * Receives both the option as it stands after the response and the USP message that was sent
     * for it.
     */
    void onResponseImOption(UspIm uspIm, UspImOption updatedOption, UspMessage response);

    void onResponseData(UspPaging uspPaging, UspMessage contextMessage);

    /**
     * Conversations are identified by their counterpart addresses, not by paging ids.
     */
    void onConversationsThreadsDeleted(List<String> counterpartAddresses);
}
