/*
 * Runs subclass work from onRun and logs any Exception it throws through Trace, so the Exception
 * never escapes run.
 */
package com.ralvenex.application;

/** A Runnable implementation that catches exceptions. */
public abstract class SafeRunnable implements Runnable {

  @Override
  public final void run() {
    try {

      onRun();

    } catch (Exception exception) {

      // Only Exception is caught here, so an Error thrown by onRun still propagates to the caller.
      Trace.exception(exception, "Unexpected exception in Runnable callback");
    }
  }

  public abstract void onRun();
}
