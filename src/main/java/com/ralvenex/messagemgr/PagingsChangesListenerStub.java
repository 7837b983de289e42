package com.ralvenex.messagemgr;

import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

/**
 * No-op listener, the configuration's default, so MessageMgr can report paging changes even when
 * no UI listener is set.
 */
public class PagingsChangesListenerStub implements IPagingsChangesListener {
    @Override
    public void onPagingUpdated(UspPaging paging, boolean isInserted) {        //update the ui in run time
    }

    @Override
    public void onImPagingUpdated(UspIm uspIm, UspImOption option) {       //update the ui in run time
    }

    /**
     * Like every method here, this ignores its arguments and has no side effects.
     */
    @Override
    public void onPagingsDeleted(long[] uspIds) {
                                                                                //update the ui in run time
    }

    @Override
    public void onSendPagingRequested(UspPaging paging) {
                                                                                //update the ui in run time
    }

    @Override
    public void onResponseImOption(UspIm uspIm, UspImOption updatedOption, UspMessage response) {
                                                                                //update the ui in run time
    }

    @Override
    public void onResponseData(UspPaging uspPaging, UspMessage contextMessage) {
                                                                                //update the ui in run time
    }

    @Override
    public void onConversationsThreadsDeleted(List<String> counterpartAddresses) {
                                                                                //update the ui in run time
    }
}
