// Stand-in for the database plug-in: asynchronous-work helpers.
package com.intellij.database.util;

import java.util.concurrent.CancellationException;

public final class AsyncUtil {
  public static boolean isCancellation(Throwable t) {
    for (Throwable e = t; e != null; e = e.getCause()) if (e instanceof CancellationException) return true;
    return false;
  }
}
