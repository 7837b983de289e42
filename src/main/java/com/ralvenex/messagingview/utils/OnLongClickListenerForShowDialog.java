/*
 * Long-click listener that opens the viewer's dialog for the message captured at construction. It
 * returns true to consume the long click, so no regular click follows it.
 */
package com.ralvenex.messagingview.utils;

import android.view.View;

import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class OnLongClickListenerForShowDialog implements View.OnLongClickListener {

    private IMenuDialogViewer mDialogViewer;
    private UspPaging mUspPaging;

    public OnLongClickListenerForShowDialog(IMenuDialogViewer dialogViewer, UspPaging uspPaging) {
        super();
        mDialogViewer = dialogViewer;
        mUspPaging = uspPaging;
    }

    @Override
    public boolean onLongClick(View v) {
        mDialogViewer.showDialog(mUspPaging);
        return true;
    }

}
