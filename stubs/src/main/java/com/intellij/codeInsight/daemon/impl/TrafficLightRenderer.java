// Stand-in for the host platform: the traffic light over an editor's error stripe, showing the daemon's status.
package com.intellij.codeInsight.daemon.impl;

public class TrafficLightRenderer {
  public record Status(String title) {
    public String getTitle() { return title; }
  }

  private volatile Status myStatus = new Status("Analyzing...");

  public Status getStatus() { return myStatus; }

  public void setStatus(Status status) { myStatus = status; }
}
