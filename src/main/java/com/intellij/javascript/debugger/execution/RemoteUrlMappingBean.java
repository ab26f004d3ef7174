package com.intellij.javascript.debugger.execution;

/**
 * One mapping of a local file or folder to the remote URL it is served at.
 */
public final class RemoteUrlMappingBean {
  public String localFilePath;

  public String remoteUrl;

  /**
   * Leaves both fields null until they are set.
   */
  public RemoteUrlMappingBean() {
  }

  public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
    this.localFilePath = localFilePath;
    this.remoteUrl = remoteUrl;
  }

  public String getRemoteUrl() {
    return remoteUrl;
  }
}
