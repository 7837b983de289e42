/*
 * Gives access to the IImageDownloader used for image downloads.
 */
package com.ralvenex.messagingview.interfaces;

public interface ImageDownloadDependencyProvider {
    IImageDownloader getImageDownloader();
}
