package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionReference

/**
 * Actions of the project itself, referenced as `./path`: an `action.yml` (or `action.yaml`) in the folder, or the
 * workflow file the path names.
 */
interface LocalFilesProvider : FilesProvider {
  /**
   * @throws com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException when the project has no such file
   */
  fun resolveLocalFile(actionReference: GitHubActionReference): VirtualFile

  /** The `./path` reference of the project's action file at the URL. */
  fun constructFileReference(fileUrl: String): GitHubActionReference
}
