/*
 * Visitor hooks for the Dockerfile elements that inspections handle. Each hook defaults to
 * visitElement, and those elements' accept methods call their hook when the visitor is a
 * DockerFileVisitor.
 */
package com.intellij.docker.dockerFile.parser.psi

import com.intellij.psi.PsiElementVisitor

open class DockerFileVisitor : PsiElementVisitor() {
  open fun visitRunCommand(o: DockerFileRunCommand) = visitElement(o)

  open fun visitAddOrCopyCommand(o: DockerFileAddOrCopyCommand) = visitElement(o)

  open fun visitEntrypointCommand(o: DockerFileEntrypointCommand) = visitElement(o)

  open fun visitFromStageDeclaration(o: DockerFileFromStageDeclaration) = visitElement(o)

  open fun visitParametersInJsonForm(o: DockerFileParametersInJsonForm) = visitElement(o)
}
