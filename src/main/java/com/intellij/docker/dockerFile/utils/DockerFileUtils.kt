/*
 * Helpers for Dockerfile inspections and PSI matching: they register a problem with its quick
 * fixes, recognize Dockerfile names, and give patterns for Dockerfile elements. The image pattern
 * narrows the general Dockerfile pattern to a regular value whose grandparent is a FROM command.
 */
package com.intellij.docker.dockerFile.utils

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement

/**
 * The element is both the start and the end of the descriptor, so the whole element is
 * highlighted. Because onTheFly comes after the vararg, callers must pass it by name.
 */
fun ProblemsHolder.addProblem(element: PsiElement, message: String, vararg fixes: LocalQuickFix, onTheFly: Boolean) {
  registerProblem(manager.createProblemDescriptor(element, element, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, *fixes))
}

/**
 * `Dockerfile`, `name.Dockerfile` or `Dockerfile.name`, in any case: the names the Dockerfile type claims.
 */
fun isDockerFileName(name: String): Boolean =
  name.equals("Dockerfile", ignoreCase = true) || name.endsWith(".Dockerfile", ignoreCase = true) || name.startsWith("Dockerfile.", ignoreCase = true)

/** Any element of a Dockerfile. */
fun isDockerFilePsiElementPattern(): PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().withLanguage(DockerLanguage)

/** The image a FROM instruction starts from. */
fun isDockerImagePsiElementPattern(): PsiElementPattern.Capture<PsiElement> =
  isDockerFilePsiElementPattern().withParent(DockerFileRegularValue::class.java).withSuperParent(2, DockerFileFromCommand::class.java)
