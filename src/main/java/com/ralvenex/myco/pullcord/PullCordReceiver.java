package com.ralvenex.myco.pullcord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Registering this class as a BroadcastReceiver with {@link PullCord#registerListener()} will
 * allow an application to receive broadcasts intents on pull-cord state change without the
 * application being in a RUNNING state.
 *
 * Within the application's AndroidManifest.xml the receiver must be added:
 * {@code <receiver android:name="com.ralvenex.myco.pullcord.PullCordReceiver"><intent-filter> <action android:name="com.ralvenex.myco.pullcord.action.ATTACHED"/><action android:name="com.ralvenex.myco.pullcord.action.DETACHED"/></intent-filter>
 * </receiver> }
 *
 * Additionally add pullcord listener info that will declare implementation of the {@link PullCordListener}.
 * {@code <application> <meta-data android:name="com.ralvenex.myco.pullcord.PULLCORD_LISTENER" android:value="class_name"/> </application> }
 *
 * Implementation class of the {@link PullCordListener} will be instantiated from this class and
 * will be used to get events delivered.
 *
 */
public class PullCordReceiver extends BroadcastReceiver {
    private static final String ACTION_PULLCORD_ATTACHED = "com.ralvenex.myco.pullcord.action.ATTACHED";
    private static final String ACTION_PULLCORD_DETACHED = "com.ralvenex.myco.pullcord.action.DETACHED";
    /**
     * Cached per receiver object. A manifest-declared receiver is usually a new object for each
     * broadcast, so the listener is typically recreated each time.
     */
    private PullCordListener mPullCordListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        boolean attached = (ACTION_PULLCORD_ATTACHED).equals(action);
        boolean detached = (ACTION_PULLCORD_DETACHED).equals(action);
        if (attached) {
            notifyListener(context, true);
        } else if (detached) {
            notifyListener(context, false);
        }
    }

    private void notifyListener (Context context, boolean attached){
        // Deliver connection state to listener.
        PullCordListener listener = getListener(context);
        if (null != listener) {
            // Callbacks run on the main thread after onReceive has returned, not inside it.
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> {
                try {
                    if (attached) listener.onAttached(context);
                    else listener.onDetached(context);
                } catch (Exception ex) {
                    // Caught so a throwing listener does not take down the main thread.
                    Log.e(PullCord.LOG_TAG, "Uncaught exception in listener callback.", ex);
                }
            });
        }
    }

    /**
     * Returns null when the meta-data is missing or the class cannot be created. notifyListener
     * then does nothing.
     */
    private PullCordListener getListener(Context context) {
        if (null == mPullCordListener) {
            mPullCordListener = PullCord.createPullCordListener(context);
        }
        return mPullCordListener;
    }
}
