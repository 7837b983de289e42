/*
 * Mutable pair of an IM option and an overflow flag, which both configurators read to choose a
 * button's text and click action.
 */
package com.ralvenex.messagingview.views;

import com.ralvenex.unitecommon.elements.usp.UspImOption;

final class ImViewButtonModel {

    private boolean mIsOverflow;
    /**
     * When null, the configurators record acknowledge type zero, and the remote view tags the
     * click intent with the options-overflow id.
     */
    private UspImOption mUspImOption;

    ImViewButtonModel(boolean isOverflow, UspImOption uspImOption) {
        mIsOverflow = isOverflow;
        mUspImOption = uspImOption;
    }

    public boolean isOverflow() {
        return mIsOverflow;
    }

    public void setIsOverflow(boolean isOverflow) {
        mIsOverflow = isOverflow;
    }

    public UspImOption getUspImOption() {
        return mUspImOption;
    }

    public void setUspImOption(UspImOption uspImOption) {
        mUspImOption = uspImOption;
    }

}
