// Stand-in for the host platform: the IDE log; warnings and errors go to standard error, the rest is dropped.
package com.intellij.openapi.diagnostic;

public final class Logger {
  private final String myCategory;

  private Logger(String category) { myCategory = category; }

  public static Logger getInstance(Class<?> cls) { return new Logger(cls.getName()); }

  public static Logger getInstance(String category) { return new Logger(category); }

  public boolean isDebugEnabled() { return false; }

  public boolean isTraceEnabled() { return false; }

  public void trace(String message) {}

  public void debug(String message) {}

  public void debug(String message, Throwable t) {}

  public void info(String message) {}

  public void info(String message, Throwable t) {}

  public void warn(String message) { System.err.println("WARN " + myCategory + ": " + message); }

  /**
   * Only the exception's string is printed, without the stack the platform logs.
   */
  public void warn(String message, Throwable t) { warn(message + ": " + t); }

  /** A warning with the exception's message; its stack belongs to the debug log, which is dropped. */
  public void warnWithDebug(String message, Throwable t) { warn(message + ": " + t); }

  public void warn(Throwable t) { warn(String.valueOf(t)); }

  public void error(String message) { System.err.println("ERROR " + myCategory + ": " + message); }

  public boolean assertTrue(boolean value) {
    if (!value) error("Assertion failed");
    return value;
  }

  public void error(Throwable t) { error(String.valueOf(t)); }

  public void error(String message, Throwable t) { error(message + ": " + t); }
}
