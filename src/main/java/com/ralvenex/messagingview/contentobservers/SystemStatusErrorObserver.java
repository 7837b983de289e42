/*
 * Process-wide java.util.Observable that broadcasts lists of SystemError through one eagerly
 * created instance.
 */
package com.ralvenex.messagingview.contentobservers;

import com.ralvenex.messagingview.utils.SystemError;

import java.util.List;
import java.util.Observable;

public class SystemStatusErrorObserver extends Observable {
    private static SystemStatusErrorObserver instance = new SystemStatusErrorObserver();

    public static SystemStatusErrorObserver getInstance() {
        return instance;
    }

    public void systemStatusErrorsModified(List<SystemError> errors) {
        synchronized (this) {
            // notifyObservers does nothing unless the changed flag is set first; observers then
            // run synchronously on the caller's thread with the list as argument.
            setChanged();
            this.notifyObservers(errors);
        }
    }

}
