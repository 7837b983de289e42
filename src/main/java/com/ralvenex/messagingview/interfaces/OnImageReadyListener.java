/*
 * Callback that signals an image is ready.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnImageReadyListener {
    void onImageReady();
}
