/*
 * Carries system errors as a SYSTEM_ERROR notification without setting a message or origin; send()
 * reads the errors from the database, not from this array.
 */
package com.ralvenex.unite.capability;

import com.ralvenex.messagingview.utils.SystemError;

/**
 * Class to notify regarding system errors.
 */

public class SystemErrorNotification extends Notification {

    private SystemError[] systemErrorsArray;

    public SystemErrorNotification(SystemError[] systemErrorsArray){
        this.systemErrorsArray = systemErrorsArray;
        setType(Type.SYSTEM_ERROR);
    }
}
