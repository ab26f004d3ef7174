// Stand-in for the host platform: a file held in memory only, with its text.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Holds a name, a file type and text in memory; the charset, the modification stamp and
 * setContent's event flag are ignored, where the platform class honours them.
 */
public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private volatile CharSequence myContent;

  public LightVirtualFile(String name, CharSequence content) {
    this(name, null, content, StandardCharsets.UTF_8, 0);
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content, Charset charset, long modificationStamp) {
    super(Path.of(name));
    myName = name;
    myFileType = fileType;
    myContent = content;
  }

  @Override
  public String getName() { return myName; }

  @Override
  public String getPath() { return "/" + myName; }

  @Override
  public String getUrl() { return "mock://" + getPath(); }

  @Override
  public FileType getFileType() { return myFileType == null ? super.getFileType() : myFileType; }

  @Override
  public boolean isDirectory() { return false; }

  @Override
  public boolean exists() { return true; }

  @Override
  public String contentsToString() { return myContent.toString(); }

  @Override
  public InputStream getInputStream() { return new ByteArrayInputStream(contentsToString().getBytes(StandardCharsets.UTF_8)); }

  public CharSequence getContent() { return myContent; }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) { myContent = content; }

  @Override
  public String toString() { return getUrl(); }
}
