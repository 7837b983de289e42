package com.ralvenex.application;

/** Intent action and extra name constants. */
public final class Intent {

  /**
   * Holds constants only. The name matches android.content.Intent, so code in this package names
   * the platform class in full.
   */
  private Intent() {
  }

  /**
   * Sent on Home key press.
   * <p>Specify additional arguments with {@link #EXTRA_HOME_KEY_IS_VIRTUAL}.</p>
   */
  public static final String ACTION_HOME_KEY_PRESSED =
      "com.ralvenex.myco.intent.action.ACTION_HOME_KEY_PRESSED";

  /** Extra argument of {@link #ACTION_HOME_KEY_PRESSED} intent. Boolean: whether the key is virtual. */
  public static final String EXTRA_HOME_KEY_IS_VIRTUAL =
      "com.ralvenex.myco.intent.extra.HOME_KEY_IS_VIRTUAL";

  /**
   * Crash report action; the two extras below carry the crashed package name and its stack trace.
   */
  public static final String ACTION_REPORT_ASCOM_CRASH =
      "com.ralvenex.myco.supervisor.action.REPORT_ASCOM_CRASH";

  /* Extra Data */
  public static final String EXTRA_ASCOM_APP_CRASH_PACKAGE_NAME =
      "com.ralvenex.myco.supervisor.extra.ASCOM_APP_CRASH_PACKAGE_NAME";
  public static final String EXTRA_ASCOM_APP_CRASH_STACKTRACE =
      "com.ralvenex.myco.supervisor.extra.ASCOM_APP_CRASH_STACKTRACE";

  /** Broadcast when the system is ready. */
  public static final String ACTION_SYSTEM_READY =
      "com.ralvenex.myco.intent.action.SYSTEM_READY";

  /** Broadcast for a physical key event. */
  public static final String ACTION_PHYSICAL_KEY_EVENT =
      "com.ralvenex.myco.intent.action.PHYSICAL_KEY_EVENT";

}
