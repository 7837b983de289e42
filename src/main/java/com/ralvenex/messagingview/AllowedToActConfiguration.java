/*
 * Supplies the allowed-to-act flag and a listener hook that reports changes to it.
 */
package com.ralvenex.messagingview;

public interface AllowedToActConfiguration {
    public boolean isAllowedToAct();
    public void setListener(AllowedToActListener listener);

    public interface AllowedToActListener {
        public void onAllowedToActChanged();
    }
}
