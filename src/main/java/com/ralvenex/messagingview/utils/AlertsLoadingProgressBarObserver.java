/*
 * Process-wide Observable singleton that tells every registered Observer whether all alerts have
 * been downloaded.
 */
package com.ralvenex.messagingview.utils;

import java.util.Observable;

public class AlertsLoadingProgressBarObserver extends Observable {

    private static AlertsLoadingProgressBarObserver instance = new AlertsLoadingProgressBarObserver();

    public static AlertsLoadingProgressBarObserver getInstance() {
        return instance;
    }
    
    public void allAlertsDownloadedReceived(boolean allAlertsDownloaded) {
         synchronized(this) {
            // setChanged must come before notifyObservers, or the boolean would not be delivered.
            setChanged();
            notifyObservers(allAlertsDownloaded);
         }  
    }
    

}
