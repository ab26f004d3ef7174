// Stand-in for the host platform: the documents of files, loaded from disk on first use and saved back.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new LinkedHashMap<>();
  private final Map<Document, Long> mySavedStamps = new java.util.IdentityHashMap<>();

  public static FileDocumentManager getInstance() { return ourInstance; }

  public synchronized Document getDocument(VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document == null && !file.isDirectory()) {
      try {
        document = new Document(file.exists() ? file.contentsToString() : "");
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      myDocuments.put(file, document);
      mySavedStamps.put(document, document.getModificationStamp());
    }
    return document;
  }

  public synchronized Document getCachedDocument(VirtualFile file) { return myDocuments.get(file); }

  public synchronized VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  public synchronized boolean isDocumentUnsaved(Document document) {
    return mySavedStamps.getOrDefault(document, -1L) != document.getModificationStamp();
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !file.exists() || !isDocumentUnsaved(document)) return;
    try {
      Files.writeString(file.toNioPath(), document.getText(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    mySavedStamps.put(document, document.getModificationStamp());
  }

  /** Sets the document's text to the file's content on disk. */
  public synchronized void reloadFromDisk(Document document) {
    try {
      document.setText(getFile(document).contentsToString());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    mySavedStamps.put(document, document.getModificationStamp());
  }

  public synchronized void saveAllDocuments() {
    for (Document document : myDocuments.values()) saveDocument(document);
  }
}
