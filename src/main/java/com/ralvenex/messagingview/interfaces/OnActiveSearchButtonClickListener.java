/*
 * Callback for the active search button, passing the name field value.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnActiveSearchButtonClickListener {
    void onClick(String nameField);
}
