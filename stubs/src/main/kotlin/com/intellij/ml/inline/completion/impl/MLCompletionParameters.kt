// Stand-in for the inline-completion plug-in: where completion is asked for, a file and the caret's offset in it.
package com.intellij.ml.inline.completion.impl

import com.intellij.psi.PsiFile

class MLCompletionParameters(val file: PsiFile, val offset: Int)
