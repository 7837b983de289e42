/*
 * Image download contract that reports its outcome through callbacks, using the id and timestamp
 * passed in. On success ISuccessListener receives the Bitmap, and on failure IErrorListener
 * receives an error message string.
 */
package com.ralvenex.messagingview.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface IImageDownloader {

    void downloadImage(String id, long timestamp, ISuccessListener successListener, IErrorListener errorListener, Context context);

    public interface ISuccessListener {
        public void onImageDownloadSuccess(Bitmap bitmap);
    }

    public interface IErrorListener {
        public void onImageDownloadError(String msg);
    }
}
