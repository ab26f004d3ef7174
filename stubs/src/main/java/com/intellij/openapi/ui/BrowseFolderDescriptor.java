// Stand-in for the host platform: a file chooser descriptor for a browse field, with how a chosen file shows as text.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.function.Function;

public final class BrowseFolderDescriptor {
  public static FileChooserDescriptor withFileToTextConvertor(FileChooserDescriptor descriptor, Function<? super VirtualFile, String> convertor) {
    return descriptor;
  }
}
