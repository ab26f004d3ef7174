package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.vcs.github.ultimate.features.cache.metadata.GitHubActionMetadata
import com.intellij.vcs.github.ultimate.features.cache.state.GitHubActionsCache
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException
import org.yaml.snakeyaml.Yaml

/**
 * Resolves an action reference to its metadata, read from the action file the cache holds for it.
 */
@Service(Service.Level.PROJECT)
class GitHubActionMetadataResolver(private val project: Project) {
  private val stateService get() = project.service<GitHubActionsCache>()

  /**
   * @return the metadata, or null while the action's file is not loaded yet: the catalog then loads it in the
   * background, and the open GitHub Actions files are highlighted again once it is there
   * @throws GitHubActionFileNotFoundException when looking for the file failed before
   */
  @RequiresReadLock
  @Throws(GithubStatusCodeException::class)
  fun resolve(actionReference: GitHubActionReference): GitHubActionMetadata? {
    // A null URL means the file is not known yet. A background load is started, and null is
    // returned for now.
    val fileUrl = stateService.getActionFileUrl(actionReference)
    if (fileUrl == null) {
      project.service<GitHubActionsCatalog>().reloadActionDataAsync(actionReference)
      return null
    }
    // If a stored URL no longer finds a file, the result is null and no reload is started.
    val file = VirtualFileManager.getInstance().findFileByUrl(fileUrl) ?: return null
    return readMetadata(actionReference, file)
  }

  /**
   * Reads the name, description, inputs and outputs an action file declares; for a reusable workflow file, the inputs
   * and outputs of its `on.workflow_call`.
   */
  fun readMetadata(actionReference: GitHubActionReference, file: VirtualFile): GitHubActionMetadata {
    // The file is read as UTF-8. An empty file, or one whose root is not a mapping, reads as no
    // declarations, so the name, description, inputs and outputs come out empty.
    val root = Yaml().load<Any?>(file.inputStream.use { String(it.readAllBytes(), Charsets.UTF_8) }) as? Map<*, *> ?: emptyMap<Any, Any>()
    // A reference that names a workflow file takes its declarations from on.workflow_call; other
    // references take them from the top of the file.
    val declarations = if (isFileReference(actionReference.split().first.value)) {
      // YAML 1.1 reads the key "on" as the boolean true
      ((root["on"] ?: root[true]) as? Map<*, *>)?.get("workflow_call") as? Map<*, *> ?: emptyMap<Any, Any>()
    }
    else root
    // associate keeps the parsed map's order. An input that is not a mapping still appears, with
    // no description or default.
    val inputs = (declarations["inputs"] as? Map<*, *>).orEmpty().entries.associate { (key, value) ->
      val input = value as? Map<*, *> ?: emptyMap<Any, Any>()
      key.toString() to GitHubActionMetadata.Input(
        name = key.toString(),
        description = input["description"]?.toString(),
        required = input["required"]?.toString().toBoolean(),
        default = input["default"]?.toString(),
        deprecationMessage = input["deprecationMessage"]?.toString(),
      )
    }
    val outputs = (declarations["outputs"] as? Map<*, *>).orEmpty().entries.associate { (key, value) ->
      key.toString() to GitHubActionMetadata.Output(key.toString(), (value as? Map<*, *>)?.get("description")?.toString())
    }
    return GitHubActionMetadata(actionReference, file.url, root["name"]?.toString(), root["description"]?.toString(), inputs, outputs)
  }
}
