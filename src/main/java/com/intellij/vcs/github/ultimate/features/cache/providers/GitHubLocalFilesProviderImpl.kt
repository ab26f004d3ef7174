/*
 * Provides the project's own GitHub Actions. It finds action files through the filename index and
 * reports each containing folder as a "./"-relative name. It also maps local references to files
 * and back. Every path is made relative to the normalized project base path by localPath, so
 * names, lookups and references agree.
 */
package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.vcs.github.ultimate.features.cache.DEFAULT_ACTION_VERSION
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionReference
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion
import com.intellij.vcs.github.ultimate.features.cache.isFileReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

/**
 * The order matters: resolveLocalFile tries action.yml before action.yaml.
 */
private val ACTION_FILE_NAMES = listOf("action.yml", "action.yaml")

/**
 * The project's own actions: every folder of the project with an `action.yml` or `action.yaml` is the action
 * `./folder`. Local actions have no versions: each has only [DEFAULT_ACTION_VERSION].
 */
class GitHubLocalFilesProviderImpl(private val project: Project) : LocalFilesProvider {
  // The path is normalized so that relativize and the startsWith check compare like forms.
  private val basePath: Path
    get() = Path.of(project.basePath).toAbsolutePath().normalize()

  override fun fetchFileNames(): Flow<GitHubActionName> = flow {
    // Index access needs a read lock, so the lookup runs in a read action.
    val files = readAction {
      ACTION_FILE_NAMES.flatMap { FilenameIndex.getVirtualFilesByName(it, GlobalSearchScope.projectScope(project)) }
    }
    // A folder holding both action.yml and action.yaml is emitted once.
    files.mapNotNull { it.toNioPath().parent }.distinct().forEach { folder ->
      emit(GitHubActionName(localPath(folder)))
    }
  }

  override fun fetchFileVersions(actionFullName: GitHubActionName): Flow<GitHubActionVersion> =
    flowOf(GitHubActionVersion(DEFAULT_ACTION_VERSION))

  override fun resolveLocalFile(actionReference: GitHubActionReference): VirtualFile {
    val (name, _) = actionReference.split()
    // For example, "./.github/actions/build" resolves to <base>/.github/actions/build. Normalizing
    // collapses any "..".
    val path = basePath.resolve(name.value.removePrefix("./")).normalize()
    // Where isFileReference holds for the name, the path itself is the file. Otherwise each action
    // file name is tried inside it.
    val candidates = if (isFileReference(name.value)) listOf(path) else ACTION_FILE_NAMES.map { path.resolve(it) }
    // Only files inside the project count: "./../x" does not reach out of it
    return candidates.filter { it.startsWith(basePath) }.firstNotNullOfOrNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
           ?: throw GitHubActionFileNotFoundException("No action file for '${actionReference.value}' in project ${project.name}")
  }

  override fun constructFileReference(fileUrl: String): GitHubActionReference {
    val path = Path.of(fileUrl.removePrefix("file://")).toAbsolutePath().normalize()
    val actionPath = if (path.fileName.toString() in ACTION_FILE_NAMES) path.parent else path
    return GitHubActionReference(localPath(actionPath))
  }

  private fun localPath(path: Path): String {
    val relative = basePath.relativize(path).invariantSeparatorsPathString
    // An action file at the project root gives ".".
    return if (relative.isEmpty()) "." else "./$relative"
  }
}
