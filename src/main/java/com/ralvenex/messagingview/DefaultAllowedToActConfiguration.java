/*
 * Configuration that always denies acting and ignores any listener, so no change is ever reported.
 */
package com.ralvenex.messagingview;

public class DefaultAllowedToActConfiguration implements AllowedToActConfiguration {
    @Override
    public boolean isAllowedToAct() {
        return false;
    }

    @Override
    public void setListener(AllowedToActListener listener) {

    }
}
