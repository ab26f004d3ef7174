/*
 * Gives the platform a DockerPsiFile as the PSI root of each Dockerfile's view provider.
 */
package com.intellij.docker.dockerFile.parser

import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.lang.ParserDefinition
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

class DockerParserDefinition : ParserDefinition {
  override fun createFile(viewProvider: FileViewProvider): PsiFile = DockerPsiFile(viewProvider)
}
