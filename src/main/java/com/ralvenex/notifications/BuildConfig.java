package com.ralvenex.notifications;

/**
 * Build constants of the notifications library, which is built with the app's flavour.
 */
public final class BuildConfig {
  public static final String FLAVOR = "axess";
}
