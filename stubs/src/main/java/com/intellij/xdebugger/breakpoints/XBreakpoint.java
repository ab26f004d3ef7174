// Stand-in for the host platform: a breakpoint with its properties, condition, log expression and suspend policy.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;

public interface XBreakpoint<P extends XBreakpointProperties> {
  P getProperties();

  XSourcePosition getSourcePosition();

  boolean isEnabled();

  SuspendPolicy getSuspendPolicy();

  XExpression getConditionExpression();

  XExpression getLogExpressionObject();

  XBreakpointType<?, ?> getType();
}
