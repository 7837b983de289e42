/*
 * Lets a receiver of an ordered broadcast add a UspHandlerInfo to the list stored under
 * KEY_USP_HANDLER_LIST in the result extras.
 */
package com.ralvenex.unitecommon.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;

import java.util.ArrayList;

public abstract class UspHandlerRegisterReceiver extends BroadcastReceiver {
    protected void addUspHandler(ComponentName handlerService, String uspMessageClass) {
        UspHandlerInfo uspHandlerInfo = new UspHandlerInfo(handlerService, uspMessageClass);
        // The list is changed in place, so it must already be present; getResultExtras(true) only
        // supplies an empty Bundle.
        ArrayList<UspHandlerInfo> handlerInfoList = getResultExtras(true)
                .getParcelableArrayList(UniteServiceIntents.KEY_USP_HANDLER_LIST);
        handlerInfoList.add(uspHandlerInfo);
    }
}
