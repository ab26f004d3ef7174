/*
 * Maps GitHub Actions references to files under the IDE system directory's github-actions/cache
 * folder, saving fetched remote action files there and returning their URLs. Local actions are
 * never cached: lookups resolve them through LocalFilesProvider, and deletion only clears their
 * PSI caches. Every cache path goes through resolveCacheFile, which rejects names that normalize
 * outside the cache directory. Saving runs on the IO dispatcher, while deletion finds the file URL
 * in GitHubActionsCache and removes it through the VFS under a write action.
 */
package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.util.PathUtil
import com.intellij.vcs.github.ultimate.features.cache.providers.LocalFilesProvider
import com.intellij.vcs.github.ultimate.features.cache.state.GitHubActionsCache
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException
import java.io.File
import java.io.IOException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.path.createParentDirectories
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.outputStream

/**
 * Messages of this file appear under GitHubActionLocalFileManager's name.
 */
private val LOG: Logger = Logger.getInstance(GitHubActionLocalFileManager::class.java)

@Service(Service.Level.PROJECT)
internal class GitHubActionLocalFileManager(private val project: Project) {

  // Root shared by every cached action; clearCache removes it whole, and saveFile recreates the
  // parent directories it needs.
  private val filesCacheDir: Path = Paths.get(PathManager.getSystemPath()).resolve("github-actions").resolve("cache")

  // Looked up on each access instead of being held in a field.
  private val stateService: GitHubActionsCache
    get() = project.service<GitHubActionsCache>()

  /**
   * Checks if an action's content was already fetched previously and is cached.
   * @return local cache file's URL if the file was fetched previously, null otherwise
   */
  @Throws(CancellationException::class, GithubStatusCodeException::class)
  fun tryGetLocalFile(actionReference: GitHubActionReference): String? {
    // Local actions bypass the cache and return the provider's file URL directly.
    if (isLocalAction(actionReference.value)) {
      val localFilesProvider = project.service<LocalFilesProvider>()
      val resultVFile = localFilesProvider.resolveLocalFile(actionReference)
      return resultVFile.url
    }
    val filePath = resolveCacheFile(actionReference) ?: return null

    // A missing file means it was never fetched or was deleted, so null tells the caller to fetch
    // it.
    if (!Files.exists(filePath)) {
      return null
    }
    // Invariant separators keep forward slashes in the URL on every platform.
    return VfsUtil.pathToUrl(filePath.invariantSeparatorsPathString)
  }

  suspend fun deleteFileFromCache(actionReference: GitHubActionReference) {
    // No state entry, whether signalled by the exception or by null, means there is nothing to
    // delete.
    val fileUrl = try {
      stateService.getActionFileUrl(actionReference)
    }
    catch (ignored: GitHubActionFileNotFoundException) {
      return
    } ?: return
    val file = VirtualFileManager.getInstance().findFileByUrl(fileUrl) ?: return
    deleteActionFile(actionReference, file)
  }

  fun clearCache() {
    NioFiles.deleteRecursively(filesCacheDir)
  }

  /** Saves fetched remote file to local filesystem cache and returns local url */
  internal suspend fun saveFileAndGetUrl(actionReference: GitHubActionReference, remoteFile: VirtualFile): String {
    // Precondition: the reference must map inside the cache directory, otherwise
    // IllegalArgumentException is thrown.
    val filePath = requireNotNull(resolveCacheFile(actionReference)) {
      "Action reference $actionReference does not map to a location inside the cache directory"
    }
    saveFile(remoteFile, filePath)
    return VfsUtil.pathToUrl(filePath.toAbsolutePath().toString())
  }

  private fun resolveCacheFile(actionReference: GitHubActionReference): Path? {
    val baseDir = filesCacheDir.toAbsolutePath().normalize()
    val filePath = baseDir.resolve(createLocalFileName(actionReference)).normalize()
    // A name that normalizes to "../x/action.yml" climbs out of baseDir and yields null, as does a
    // name that normalizes to baseDir itself.
    return if (filePath.startsWith(baseDir) && filePath != baseDir) filePath else null
  }

  private suspend fun saveFile(virtualFile: VirtualFile, filePath: Path) {
    withContext(Dispatchers.IO) {
      LOG.debug("Saving file $virtualFile to $filePath")
      try {
        virtualFile.inputStream.use { inputStream ->
          filePath.createParentDirectories()
          // createFile throws FileAlreadyExistsException if the file exists, so a cached file is
          // never overwritten; the catch below keeps it.
          Files.createFile(filePath)
          filePath.outputStream(StandardOpenOption.WRITE).use { outputStream ->
            inputStream.copyTo(outputStream)
          }
        }
      }
      catch (e: IOException) {
        LOG.warn("Failed to save file $filePath", e)
        // A partly written file would pass for a cached one and block the retry, so it is removed; a file that was
        // already there is kept.
        if (e !is FileAlreadyExistsException) Files.deleteIfExists(filePath)
        // Every IO failure, including an existing file, is reported as retriable.
        throw GitHubRetriableInternalException("fetchAndSaveActionFile(): Failed to write content to file stream", e)
      }
      LOG.debug("Finished saving $virtualFile to local filesystem cache $filePath")
    }
  }

  private suspend fun deleteActionFile(actionReference: GitHubActionReference, virtualFile: VirtualFile) {
    if (isLocalAction(actionReference.value)) {
      // Files of local actions belong to the project, so only their PSI caches are cleared and the
      // file stays on disk.
      readAction {
        LOG.debug("Invalidating file ${virtualFile.url} for action $actionReference")
        virtualFile.takeIf { it.isValid }
          ?.findPsiFile(project)
          ?.clearCaches()
      }
      return
    }
    // VFS deletion needs a write action on the EDT; isValid skips files that are already gone.
    edtWriteAction {
      LOG.debug("Deleting file ${virtualFile.url} for action $actionReference from filesystem cache")
      virtualFile.takeIf { it.isValid }?.delete(this@GitHubActionLocalFileManager)
    }
  }

  /**
   * Local cached file for an action looks like:
   *  {system-path}/github-actions/cache/{action}/{version}/action.yml
   * if the action references a file within the repository, then its parent path, the version and its file name are used instead
   */
  private fun createLocalFileName(actionReference: GitHubActionReference): String {
    // The reference is split into the action name and the ref after it.
    val (actionName, ref) = actionReference.split()
    if (isFileReference(actionName.value)) {
      // For name "a/b/wf.yml" with ref "v1", the result is "a/b/v1/wf.yml" using the platform
      // separator.
      val path = PathUtil.getParentPath(actionName.value)
      val fileName = PathUtil.getFileName(actionName.value)
      return PathUtil.makeFileName("$path${File.separator}${ref.value}${File.separator}$fileName", null)
    }
    // Every "@" becomes a separator, so "actions/checkout@v4" maps to
    // "actions/checkout/v4/action.yml".
    return PathUtil.makeFileName("${actionReference.value.replace("@", File.separator)}${File.separator}action", "yml")
  }
}
