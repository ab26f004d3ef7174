/*
 * The Docker language's PSI file, whose top-level elements come from running DockerParser over the
 * file text.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.DockerParser
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement

class DockerPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, DockerLanguage) {
  override fun parse(text: CharSequence): List<PsiElement> = DockerParser(text).parse()
}
