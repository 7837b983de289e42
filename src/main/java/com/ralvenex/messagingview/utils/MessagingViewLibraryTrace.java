/*
 * Abstract logging sink with one printf-style method per severity, plus one that also takes a
 * Throwable; subclasses decide where output goes.
 */
package com.ralvenex.messagingview.utils;

public abstract class MessagingViewLibraryTrace {
    public abstract void d(String format, Object... args);

    public abstract void e(String format, Object... args);

    public abstract void exception(Throwable t, String format, Object... args);

    public abstract void i(String format, Object... args);

    public abstract void v(String format, Object... args);

    public abstract void w(String format, Object... args);
}
