package com.ralvenex.application;

import android.app.Application;

/** Ascom application base class. */
public class AscomApplication extends Application {
  private Trace mTrace;

  @Override
  public void onCreate() {
    super.onCreate();

    // init trace system
    mTrace = Trace.getInstance(this);

    /* Init log service context in this process */
    Syslog.initLogServiceContext(this);
  }

  /**
   * Package-private. The crash is reported only by passing the throwable and reporter name to
   * Trace.exception.
   */
  void sendCrashReportToSupervisor(Throwable throwable, String crashReporterName) {
    Trace.exception(throwable, "App crash: %s", crashReporterName);
  }
}
