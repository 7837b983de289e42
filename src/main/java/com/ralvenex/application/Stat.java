package com.ralvenex.application;

/** Application counter statistics. This implementation keeps no counters. */
public final class Stat {

  /**
   * Static methods only.
   */
  private Stat() {
    // prevent instantiation
  }

  /**
   * Increments a counter of the application. Does nothing.
   *
   * @param tag The specific counter name of the application.
   */
  public static void incrementCounter(String tag) {
  }

  /**
   * Sets the value of a counter of the application. Does nothing.
   *
   * @param tag The specific counter name of the application.
   * @param value The value of the counter.
   */
  public static void setCounter(String tag, int value) {
  }

  /** Resets a counter of the application. Does nothing. */
  public static void resetCounter(String tag) {
  }

  /**
   * Returns the value of a counter of the application.
   *
   * @param tag The name of the counter provided by the client.
   * @return Always 0.
   */
  public static int getCounter(String tag) {
    // No counters are kept, so every counter reads 0, whatever was set or incremented before.
    return 0;
  }
}
