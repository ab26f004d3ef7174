// Stand-in for the host platform: a thread (here, a VM) whose frames the debugger UI shows.
package com.intellij.xdebugger.frame;

import java.util.List;
import javax.swing.Icon;

public abstract class XExecutionStack {
  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(String displayName, Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  public String getDisplayName() { return myDisplayName; }

  public Icon getIcon() { return myIcon; }

  public abstract XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);
  }
}
