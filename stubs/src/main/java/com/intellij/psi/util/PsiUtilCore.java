// Stand-in for the host platform: syntax-tree helpers.
package com.intellij.psi.util;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public final class PsiUtilCore {
  /** The file on disk the element's file stands for, or null. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    // Only PsiFileBase files give a file here. The platform also answers for other files and for
    // directories.
    return element != null && element.getContainingFile() instanceof PsiFileBase file ? file.getViewProvider().getVirtualFile() : null;
  }
}
