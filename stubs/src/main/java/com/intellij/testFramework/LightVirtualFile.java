// Stand-in for the host platform: a file held in memory only, with its text.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final String myContent;

  public LightVirtualFile(String name, CharSequence content) {
    super(Path.of(name));
    myName = name;
    myContent = content.toString();
  }

  @Override
  public String getName() { return myName; }

  @Override
  public String getPath() { return "/" + myName; }

  @Override
  public String getUrl() { return "mock://" + getPath(); }

  @Override
  public boolean isDirectory() { return false; }

  @Override
  public boolean exists() { return true; }

  @Override
  public String contentsToString() { return myContent; }

  @Override
  public InputStream getInputStream() { return new ByteArrayInputStream(myContent.getBytes(StandardCharsets.UTF_8)); }

  @Override
  public String toString() { return getUrl(); }
}
