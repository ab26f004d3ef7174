// Stand-in for the host platform: an action that changes a file, and the copy of it that previews the change.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;

public interface FileModifier {
  default FileModifier getFileModifierForPreview(PsiFile target) { return this; }
}
