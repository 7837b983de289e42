/*
 * Callback contract for an alert view, combining option, confirmation, mark-as-read and call-setup
 * button callbacks with a click on a single paging.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.messagingview.views.CallSetupView;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface AlertViewInteractionListener extends OnOptionListener, OnConfirmationListener,
        OnMarkPagingsAsReadListener, CallSetupView.OnCallSetupButtonClickListener
{
    void onAlertViewClicked(UspPaging paging);
}
