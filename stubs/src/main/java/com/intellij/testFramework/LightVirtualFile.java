// Stand-in for the host platform: a file that lives only in memory, with its text.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import java.nio.charset.Charset;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private CharSequence myContent;

  public LightVirtualFile(String name, FileType fileType, CharSequence text, Charset charset, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myContent = text;
  }

  @Override public String getName() { return myName; }

  @Override public String getPath() { return myName; }

  @Override public FileType getFileType() { return myFileType; }

  @Override public boolean exists() { return true; }

  @Override public boolean isDirectory() { return false; }

  @Override public String contentsToString() { return myContent.toString(); }

  public CharSequence getContent() { return myContent; }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) { myContent = content; }

  @Override public String toString() { return "light://" + getPath(); }
}
