/*
 * Holds one process-wide MessagingManager, created on first use along with a started handler
 * thread whose looper backs the handler given to the manager.
 */
package com.ralvenex.unite.axess.dect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralvenex.myco.dect.messaging.MessagingManager;

public class DectMessagingManager {

    private static MessagingManager instance = null;
    private static Handler mHandler = null;
    private static HandlerThread mHandlerThread = null;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static MessagingManager getInstance(Context context) {
        if (instance == null) {
            mHandlerThread = new HandlerThread("dectThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            instance = MessagingManager.createInstance(context, mHandler);
        }

        return instance;
    }
}
