// Stand-in for the script-debugger library: a debugged VM (a Node.js process or a page) with its managers.
package org.jetbrains.debugger;

import com.intellij.openapi.util.UserDataHolder;

public interface Vm extends UserDataHolder {
  String getPresentableName();

  void setPresentableName(String name);

  ScriptManager getScriptManager();

  BreakpointManager getBreakpointManager();

  SuspendContextManager getSuspendContextManager();

  EvaluateContext getEvaluateContext();

  DebugEventListener getDebugListener();

  org.jetbrains.concurrency.Promise<?> setBreakOnException(ExceptionCatchMode catchMode);
}
