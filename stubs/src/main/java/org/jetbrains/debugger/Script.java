// Stand-in for the script-debugger library: a script loaded in a VM.
package org.jetbrains.debugger;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.Url;
import org.jetbrains.debugger.sourcemap.SourceMap;

public interface Script extends UserDataHolder {
  Url getUrl();

  SourceMap getSourceMap();

  void setSourceMap(SourceMap sourceMap);

  int getLine();

  int getColumn();

  int getEndLine();

  Vm getVm();

  <T> T putUserDataIfAbsent(com.intellij.openapi.util.Key<T> key, T value);
}
