// Stand-in for the host platform: the kinds of process output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key<Object> STDOUT = new Key<>("stdout");
  public static final Key<Object> STDERR = new Key<>("stderr");
}
