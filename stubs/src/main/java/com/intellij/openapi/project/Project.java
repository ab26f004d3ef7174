// Stand-in for the host platform: an open project, a folder on disk with its project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;
import host.Container;

import java.nio.file.Path;

/**
 * A class here, built straight from a folder; in the platform Project is an interface.
 */
public class Project implements Disposable {
  private final Path myBasePath;
  private final Container myContainer;
  private final MessageBus myMessageBus = new MessageBus(this);
  private boolean myDisposed;

  public Project(Path basePath) {
    myBasePath = basePath.toAbsolutePath().normalize();
    myContainer = new Container(this);
    ProjectManager.getInstance().opened(this);
  }

  public String getName() { return myBasePath.getFileName().toString(); }

  public String getBasePath() { return myBasePath.toString(); }

  public com.intellij.openapi.vfs.VirtualFile getBaseDir() { return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByNioFile(myBasePath); }

  public <T> T getService(Class<T> serviceClass) { return myContainer.getService(serviceClass); }

  public Container getContainer() { return myContainer; }

  public MessageBus getMessageBus() { return myMessageBus; }

  public boolean isDisposed() { return myDisposed; }

  /** Holds once the project is disposed. */
  public com.intellij.openapi.util.Condition<?> getDisposed() { return o -> myDisposed; }

  public boolean isOpen() { return !myDisposed; }

  /**
   * Fixed false here; the platform's default project answers true.
   */
  public boolean isDefault() { return false; }

  @Override
  public void dispose() {
    myDisposed = true;
    ProjectManager.getInstance().closed(this);
    myContainer.dispose();
  }
}
