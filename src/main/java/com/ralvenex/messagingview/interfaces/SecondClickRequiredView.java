/*
 * Contract for a view that can be displayed and hidden.
 */
package com.ralvenex.messagingview.interfaces;

public interface SecondClickRequiredView
{
    void display();
    void hide();
}
