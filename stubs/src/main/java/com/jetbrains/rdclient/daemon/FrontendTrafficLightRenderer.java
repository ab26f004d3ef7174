// Stand-in for the remote-development client: the traffic light of a client editor, with the backend daemon's state.
package com.jetbrains.rdclient.daemon;

import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer;
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum;

public class FrontendTrafficLightRenderer extends TrafficLightRenderer {
  private volatile BackendDaemonStateEnum myDaemonState = BackendDaemonStateEnum.ANALYZING;

  public BackendDaemonStateEnum getDaemonState() { return myDaemonState; }

  public void setDaemonState(BackendDaemonStateEnum state) { myDaemonState = state; }
}
