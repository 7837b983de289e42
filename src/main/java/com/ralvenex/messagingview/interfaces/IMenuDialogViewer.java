/*
 * Contract for showing a menu dialog for one given paging.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface IMenuDialogViewer {
    void showDialog(UspPaging paging);
}
