// Stand-in for the host platform: a file of the local file system, one instance a path (see LocalFileSystem).
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final String PROP_NAME = "name";
  private Path myPath;

  protected VirtualFile(Path path) { myPath = path; }

  /** For files that are not on disk. */
  protected VirtualFile() { myPath = null; }

  public VirtualFileSystem getFileSystem() { return null; }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    if (myPath != null && Files.isRegularFile(myPath)) {
      // the registered detectors look at the file's first characters
      for (com.intellij.openapi.fileTypes.FileTypeRegistry.FileTypeDetector detector :
        host.PluginXml.INSTANCE.<com.intellij.openapi.fileTypes.FileTypeRegistry.FileTypeDetector>extensions("com.intellij.fileTypeDetector")) {
        try (java.io.InputStream in = Files.newInputStream(myPath)) {
          byte[] bytes = in.readNBytes(detector.getDesiredContentPrefixLength());
          com.intellij.openapi.fileTypes.FileType type =
            detector.detect(this, new com.intellij.openapi.util.io.ByteSequence(bytes), new String(bytes, StandardCharsets.UTF_8));
          if (type != null) return type;
        }
        catch (IOException ignored) {
        }
      }
    }
    com.intellij.openapi.fileTypes.FileType type = com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
    return type == null ? com.intellij.openapi.fileTypes.FileTypes.UNKNOWN : type;
  }

  public String getPath() { return myPath.toString().replace('\\', '/'); }

  public String getName() { return myPath.getFileName().toString(); }

  public CharSequence getNameSequence() { return getName(); }

  public VirtualFile getParent() {
    Path parent = myPath == null ? null : myPath.getParent();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByNioFile(parent);
  }

  public VirtualFile findChild(String name) { return findFileByRelativePath(name); }

  public VirtualFile findFileByRelativePath(String relativePath) {
    Path path = myPath == null ? null : myPath.resolve(relativePath).normalize();
    return path == null || !Files.exists(path) ? null : LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public boolean isDirectory() { return Files.isDirectory(myPath); }

  public boolean exists() { return Files.exists(myPath); }

  public boolean isValid() { return exists(); }

  public String getPresentableUrl() { return getPath(); }

  public String getUrl() { return VfsUtil.pathToUrl(getPath()); }

  public boolean isInLocalFileSystem() { return true; }



  public java.io.InputStream getInputStream() throws IOException { return Files.newInputStream(myPath); }

  /** Deletes the file on disk. */
  public void delete(Object requestor) throws IOException {
    Files.delete(myPath);
    LocalFileSystem.getInstance().deleted(myPath);
  }

  public Path toNioPath() { return myPath; }

  public String contentsToString() throws IOException { return Files.readString(myPath, StandardCharsets.UTF_8); }

  /** Renames the file on disk and tells the file listeners. */
  public void rename(Object requestor, String newName) throws IOException {
    String oldName = getName();
    Path newPath = Files.move(myPath, myPath.resolveSibling(newName));
    LocalFileSystem.getInstance().moved(this, myPath, newPath);
    myPath = newPath;
    VirtualFileManager.getInstance().fireEvents(
      java.util.List.of(new com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent(requestor, this, PROP_NAME, oldName, newName)));
  }

  @Override
  public String toString() { return "file://" + getPath(); }
}
