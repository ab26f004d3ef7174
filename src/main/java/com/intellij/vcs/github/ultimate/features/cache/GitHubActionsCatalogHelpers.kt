package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.plugins.github.extensions.isGithubActionsFile

/**
 * Uses the catalog's logger category, so these messages appear under the same category as the
 * catalog's own.
 */
private val LOG = logger<GitHubActionsCatalog>()

/**
 * Normalizes a raw GitHub Action reference string by splitting it and rejoining.
 *
 * @param referenceString Raw reference string (e.g., "action@v1.0")
 * @return Normalized reference string
 */
fun normalizeReferenceString(referenceString: String): String {
  // Splitting and rejoining gives one "name@version" form, so equal references written differently
  // produce the same string.
  val (name, version) = GitHubActionReference(referenceString).split()
  return "${name.value}@${version.value}"
}

/**
 * Re-runs [DaemonCodeAnalyzer] for every opened GitHub Actions file to pick them up.
 */
@RequiresReadLock
suspend fun refreshOpenFiles() {
  // Takes a read action itself, so open files and their PSI are read under the lock even when the
  // caller holds none.
  readAction {
    val openGitHubFiles = getOpenGitHubFiles()
    LOG.debug("refreshOpenFiles(): call DaemonCodeAnalyzer.restart() for opened files: $openGitHubFiles")

    for (file in openGitHubFiles) {
      // Restarts highlighting per file so annotations computed before the metadata arrived are
      // recomputed.
      DaemonCodeAnalyzer.getInstance(file.project).restart(file, "metadata was fetched")
    }
  }
}

/**
 * Returns all opened GitHub Actions files across all open projects.
 */
@RequiresReadLock
private fun getOpenGitHubFiles(): Set<PsiFile> {
  // A Set, so a PSI file reached more than once is restarted only once; files without PSI are
  // dropped.
  return ProjectManager.getInstance().openProjects.asSequence().flatMap { project ->
    FileEditorManager.getInstance(project).openFiles.asSequence()
      .filter { it.isGithubActionsFile() }
      .mapNotNull { PsiManager.getInstance(project).findFile(it) }
  }.toSet()
}
