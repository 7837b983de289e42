package com.ralvenex.application;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ralvenex.application.util.PlatformUtilities;

/**
 * AscomServiceHelper provides convenient functions for service implementations. It also extends
 * Service because many helper functions require a Context.
 */
public abstract class AscomServiceHelper extends Service implements Handler.Callback {
  /** Prevent the application from crashing due to an unexpected app bug. */
  @Override
  public final boolean handleMessage(Message message) {
    // Any Exception from a subclass is logged and the message is reported as unhandled, so it
    // never reaches the Looper thread. Errors are not caught.
    try {

      return onHandleMessage(message);

    } catch (Exception exception) {

      Trace.exception(exception, "Uncaught exception in handler");
    }

    return false;
  }

  /**
   * Return true if the message was handled. Exceptions thrown here are caught by handleMessage.
   */
  protected abstract boolean onHandleMessage(Message message);

  @Override
  public IBinder onBind(android.content.Intent intent) {
    // Returning null means clients cannot bind unless a subclass overrides this.
    return null;
  }

  public void safelyUnbindService(ServiceConnection connection) {
    if (connection == null) {
      return;
    }

    // unbindService throws IllegalArgumentException for a connection that is not bound, so
    // repeated or early calls do nothing.
    try {
      unbindService(connection);
    } catch (IllegalArgumentException exception) {
      // the service is not bound
    }
  }

  public void safelyUnregisterReceiver(BroadcastReceiver receiver) {
    if (receiver == null) {
      return;
    }

    // A receiver that is not registered throws IllegalArgumentException, which is ignored here.
    try {
      unregisterReceiver(receiver);
    } catch (IllegalArgumentException exception) {
      // the receiver is not registered
    }
  }

  /**
   * Create a Handler and the Thread that it runs on.
   *
   * @param threadName The name of the thread to start.
   * @return Handler to post messages on
   */
  public Handler startHandler(String threadName) {
    return startHandler(threadName, this);
  }

  /**
   * Create a Handler and the Thread that it runs on.
   *
   * @param threadName The name of the thread to start.
   * @param callback The callback to be invoked when a message is posted to the Handler.
   * @return Handler to post messages on
   */
  public Handler startHandler(String threadName, Handler.Callback callback) {
    // Background priority keeps this thread from competing with the UI thread.
    HandlerThread thread =
        new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    // getLooper waits until the started thread has created its Looper, so start() must come first.
    Looper looper = thread.getLooper();
    Handler handler = new Handler(looper, callback);
    return handler;
  }

  /** Quit the Looper of a Handler started with startHandler(). */
  public void quitHandlerThread(Handler handler) {
    if (handler == null) return;
    Looper looper = handler.getLooper();
    // Pending messages and callbacks are dropped so none run after the caller gives up the
    // handler.
    handler.removeCallbacksAndMessages(null);
    try {
      looper.quit();
      // Waits for the thread to end. If the wait is interrupted, the method returns while the
      // thread may still be running.
      looper.getThread().join();
    } catch (InterruptedException interruptException) {
      // Throw away the exception
    }
  }

  /**
   * Queries the system for whether the application can handle the given intent.
   *
   * @param intent The intent to query.
   * @return True iff the system contains an activity or service that can respond to the indicated
   *     intent. False if the system does not contain any responders that support the corresponding
   *     intent.
   */
  public boolean isIntentSafe(android.content.Intent intent) {
    // A null intent has no responder.
    if (intent == null) {
      return false;
    }
    return PlatformUtilities.isActivityIntentSafe(this, intent)
        || PlatformUtilities.isServiceIntentSafe(this, intent);
  }

}
